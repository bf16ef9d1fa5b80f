package eu.veltanix.xltp.DeviceCommunication.provider;

import eu.veltanix.xltp.DeviceCommunication.IWindowsRegistryAccess;

import java.util.logging.Logger;

import org.osgi.framework.ServiceReference;

/**
 * Base class for native library wrappers: it loads the wrapped library and its wrapper library from the folder
 * read from the Windows registry.
 */
public abstract class AbstractWrapper {

	protected Logger logger;

	private IDllManagement dllManagementService;
	private IWindowsRegistryAccess windowsRegistryAccess;

	protected abstract String getLibName();
	protected abstract String getWrappedLibName();

	/**
	 * Default constructor
	 */
	@SuppressWarnings("unchecked")
	public AbstractWrapper() {
		logger = Logger.getGlobal();
		ServiceReference<IDllManagement> ref = (ServiceReference<IDllManagement>)
				Activator.getContext().getServiceReference(IDllManagement.class.getName());
		dllManagementService = Activator.getContext().getService(ref);
		ServiceReference<IWindowsRegistryAccess> regref = (ServiceReference<IWindowsRegistryAccess>)
				Activator.getContext().getServiceReference(IWindowsRegistryAccess.class.getName());
		windowsRegistryAccess = Activator.getContext().getService(regref);
	}

	/**
	 * Loads the wrapped DLL module and, if that succeeds, the wrapper DLL module. Nothing is loaded in console mode.
	 */
	public void loadDll() {
		if (System.getProperty("eu.veltanix.xltp.consoleMode") == null) {
			try {
				String dllPathFromRegistry = windowsRegistryAccess.getXltpDllLoadFolder();
				if (dllManagementService.loadDll(dllPathFromRegistry, getWrappedLibName())) {
					dllManagementService.loadDll(dllPathFromRegistry, getLibName());
				}
			} catch (UnsatisfiedLinkError e) {
				logger.severe("Error loading " + getLibName() + ".dll lib not found." + e);
			}
		}
	}
}
