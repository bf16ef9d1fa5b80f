/*
 * Starts an external connection server executable once and keeps its Process in a static field
 * shared by every instance, so later start calls report success without launching again. The
 * executable path comes from the registry service bound through setWinRegService.
 * startXltpConnServer needs that service bound and activate called first, since it dereferences
 * both the service and the logger. stopServer destroys the process only when the framework lookup
 * of this class's services returns null.
 */
package eu.veltanix.xltp.DeviceCommunication.Services;

import eu.veltanix.xltp.DeviceCommunication.IWindowsRegistryAccess;
import eu.veltanix.xltp.DeviceCommunication.IXltpCommunicationServer;
import eu.veltanix.xltp.DeviceCommunication.provider.Activator;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * This class starts and stops the Xltp connection server process, whose executable path is read from the
 * Windows registry.
 */
@Component
public class XltpCommunicationServer implements IXltpCommunicationServer {

	/**
	 * Static, so one process is tracked across all component instances; null means never started
	 * or already stopped.
	 */
	private static Process XltpServer;
	private IWindowsRegistryAccess windowsRegistryAccess;

	@Reference
	public synchronized void setWinRegService(IWindowsRegistryAccess svc) {
		windowsRegistryAccess = svc;
	}

	/**
	 * Clears the field only when the departing service is the one held, so unbinding some other
	 * service leaves the current one in place.
	 */
	public synchronized void unsetWinRegService(IWindowsRegistryAccess svc) {
		if(windowsRegistryAccess==svc) {
			windowsRegistryAccess = null;
		}
	}

	protected Logger logger;

	public static Process getXltpConnServerInstance() {
		return XltpServer;
	}

	private ServiceReference<?>[] getRegisteredServices() throws InvalidSyntaxException {
		// The null filter matches every service registered under this class name; the framework
		// returns null, not an empty array, when none match, and stopServer relies on that.
		return Activator.getContext().getAllServiceReferences(XltpCommunicationServer.class.getName(), null);
	}

	/**
	 * Initializes the logger when the component is activated.
	 */
	@Activate
	public void activate() {
		logger = Logger.getGlobal();
	}

	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.DeviceCommunication.IXltpCommunicationServer#startXltpConnServer()
	 */
	@Override
	public boolean startXltpConnServer() {

		boolean result = false;
		String exePath = windowsRegistryAccess.getXltpServerPath();
		if (exePath != null) {
			try {
				// An existing process counts as success without checking whether it is still
				// alive.
				if (getXltpConnServerInstance() == null) {
					File serverExecutable = new File(exePath);
					// A missing, non-file or non-executable path leaves result false and leads to
					// the warning below.
					if (serverExecutable.exists() &&  serverExecutable.isFile() && serverExecutable.canExecute()) {
						logger.info("Starting Xltp server from: " + exePath);
						// Stderr is merged into stdout and all output is discarded, so the child
						// never blocks on a full pipe.
						XltpServer = new ProcessBuilder(serverExecutable.toString()).redirectErrorStream(true)
								.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
						result = true;
					}
				} else {
					// XltpServer Instance has already been set
					result = true;
				}
			} catch (IOException e) {
				logger.severe("Impossible to start Xltp server from " + exePath);
				IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
				ResourcesPlugin.getPlugin().getLog().log(status);
				Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
			}
		}

		if (!result) {
			logger.severe("\n\n\t\t!!! WARNING !!!\n\t\tXltp Connection Server Initialization failed!\n\n");
		}

		return result;
	}

	/**
	 * This method shall be called to destroy the XLTP server only if no other services are using it.
	 */
	public void stopServer() {
		try {
			// The process is destroyed only when no service is registered under this class name.
			if (getRegisteredServices() == null && XltpServer != null) {
				XltpServer.destroy();
				XltpServer = null;
			}
		} catch (InvalidSyntaxException e) {
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
	}

	public String getInfo() {

		return "OSGi XLTP Server ";
	}
}
