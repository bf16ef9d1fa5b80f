/*
 * Loads a named native library from a given folder and ends the application if the load fails. On
 * failure it first publishes an error message event through the injected EventAdmin so listeners
 * can show it, then exits the JVM.
 */
package eu.veltanix.xltp.DeviceCommunication.Services;

import eu.veltanix.xltp.DeviceCommunication.provider.IDllManagement;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

@Component
public class DllManagement implements IDllManagement {

	private EventAdmin eventAdmin;
	protected Logger logger;

	/**
	 * OSGI DS setters
	 */
	
	@Reference
	public synchronized void setEventAdmin(EventAdmin service) {
		this.eventAdmin = service;
	}

	public synchronized void unsetEventAdmin(EventAdmin service) {
		if(this.eventAdmin==service) this.eventAdmin = null;
	}

	/**
	 * OSGI Lifecycle
	 */

	@Activate
	public void activate() {
       this.logger = Logger.getGlobal();
	}

	@Override
	public boolean loadDll(String dllPathFromRegistry, String dllName) {
		
		// The process exits here on failure, so a caller only ever gets true back.
		boolean result = this.loadInstalledDll(dllPathFromRegistry, dllName);
		if (!result) {
			Map<String, Object> eventContent = new HashMap<String, Object>();
			String message = "Loading " + dllName + ".dll failed.\n\nFatal error, IDE will be closed.";
			eventContent.put("ERROR_MESSAGE", message);
			Event e = new Event("REMOTE_DEV_DATA_BROKER_TOPIC/ANS/ERROR_MESSAGE", eventContent);
			// sendEvent delivers synchronously, so handlers receive the message before System.exit
			// runs.
			this.eventAdmin.sendEvent(e);
			System.exit(0);
		}
		return result;
	}
	
	private boolean loadInstalledDll(String targetPath, String dllName) {

		boolean result = false;
		if(targetPath!=null) {
			// The path is built from folder, separator, name and .dll; for example, folder libs
			// and name decoder give libs/decoder.dll when the separator is /.
			String dllFullName = targetPath + File.separator + dllName + ".dll";
			File dllFile  = new File(dllFullName);
			// A null folder, a missing file, or a directory at that path all return false without
			// attempting a load.
			if(dllFile.exists() && dllFile.isFile()) {
				System.load(dllFile.toString());
				this.logger.info("Loading " + dllName + " from " + targetPath + " completed" );
				result = true;
			}
		}
		return result;
	}

}
