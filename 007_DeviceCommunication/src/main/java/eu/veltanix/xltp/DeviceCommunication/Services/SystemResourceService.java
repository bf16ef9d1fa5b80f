/*
 * Provides parsed system-resource data for each Eclipse project as an OSGi component. The external
 * service supplies an XML stream, the XML manager unmarshals it into a root object, and that root
 * is cached in a map keyed by project. Both collaborators arrive through the reference setters,
 * and activate must run before any lookup because it creates the cache. The power-state and
 * severity lookups read through that cache, and invalidateSysresData makes the next lookup fetch
 * again.
 */
package eu.veltanix.xltp.DeviceCommunication.Services;

import eu.veltanix.xltp.ApplicationXML.SystemResourceXML.ISystemResourcePowerState;
import eu.veltanix.xltp.ApplicationXML.SystemResourceXML.ISystemResourceRoot;
import eu.veltanix.xltp.ApplicationXML.SystemResourceXML.ISystemResourceSeverityCode;
import eu.veltanix.xltp.ApplicationXML.SystemResourceXML.ISystemResourceXMLManager;
import eu.veltanix.xltp.DeviceCommunication.IExternalSystemResourceService;
import eu.veltanix.xltp.DeviceCommunication.ISystemResourceService;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * SystemResourceService component is in charge of unserializing device system resources XML data provided by
 * the external system resource service. It also instantiates a local map for storing remote devices system resources
 * data; the data are stored for reusability and the external service will be called only in the first access; other
 * accesses will get the system resource root from local map.
 *
 */
@Component
public class SystemResourceService implements ISystemResourceService {

	private IExternalSystemResourceService externalSystemResourceService;
	@Reference
	public synchronized void setExternalSystemResourceService(IExternalSystemResourceService service)
	{
		externalSystemResourceService = service;
	}
	/**
	 * Clears the field only if the departing service is the one currently held, so a replacement
	 * bound before the old one is unbound is kept.
	 */
	public synchronized void unsetExternalSystemResourceService(IExternalSystemResourceService service)
	{
		if(externalSystemResourceService==service)
		{
			externalSystemResourceService = null;
		}
	}

	private ISystemResourceXMLManager sysresXmlManagerService;
	@Reference
	public synchronized void setSysresXmlManagerService(ISystemResourceXMLManager service) {
		sysresXmlManagerService = service;
	}
	public synchronized void unsetSysresXmlManagerService(ISystemResourceXMLManager service) {
		if (sysresXmlManagerService == service) {
			sysresXmlManagerService = null;
		}
	}

	/**
	 * Cache of unmarshalled roots per project; if unmarshalling returns null, that null is stored
	 * too, so containsKey stays true and later calls return null without fetching.
	 */
	private Map<IProject, ISystemResourceRoot> remoteSysresMap;

	@Activate
	public synchronized void activate()
	{
		remoteSysresMap = new HashMap<IProject, ISystemResourceRoot>();
	}

	public synchronized ISystemResourceRoot getSystemResorceXMLData(IProject project) {
		ISystemResourceRoot result = null;

		if (!remoteSysresMap.containsKey(project)) {
			try {
				InputStream sysresXmlStream = externalSystemResourceService.getExternalSystemResourcesXMLDataFile(project);
				// A null stream caches nothing, so the next call asks the external service again.
				if (sysresXmlStream != null) {
					result = sysresXmlManagerService.unmarshalSystemResourceRoot(sysresXmlStream);
					remoteSysresMap.put(project, result);
				}
			} catch (IOException | CoreException e) {
				// On failure the error goes to both the Eclipse plugin log and the global Java
				// logger; nothing is cached and null is returned, so a later call retries.
				IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
				ResourcesPlugin.getPlugin().getLog().log(status);
				Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
			}
		} else {
			result = remoteSysresMap.get(project);
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see eu.veltanix.xltp.DeviceCommunication.ISystemResourceService#invalidateSysresData(org.eclipse.core.resources.IProject)
	 */
	@Override
	public synchronized void invalidateSysresData(IProject p) {
		// Removing the entry also drops a cached null, so the next getSystemResorceXMLData call
		// goes back to the external service.
		remoteSysresMap.remove(p);
	}

	public synchronized InputStream getSystemResourceDataFileStream(IProject project, String folderName, String fileName) throws IOException, CoreException {
		// Delegates straight to the external service without using or filling the cache.
		return externalSystemResourceService.getExternalSystemResourcesDataFile(project,folderName, fileName);
	}

	public ISystemResourcePowerState findPowerStateNode(IProject project, int stateValue) throws CoreException {
		ISystemResourcePowerState result = null;
		// Goes through the cached lookup, so the first call for a project may trigger the external
		// fetch.
		ISystemResourceRoot xmlroot = this.getSystemResorceXMLData(project);
		if (xmlroot == null) {
			return result;
		}

		for(ISystemResourcePowerState xmlItem : xmlroot.getPowerStates()) {
			// Drops the first character of the bitmask text and parses the rest as hexadecimal.
			int bitMaskValue = Integer.parseInt(xmlItem.getBitmask().substring(1), 16);
			// A zero mask matches only state 0; otherwise the state must share a bit with the mask
			// and exceed it by no more than the mask itself: mask 0x04 matches state 0x06 (6-4=2)
			// but not 0x0C (12-4=8), and the first matching power state wins.
			if ((bitMaskValue == 0x0 && bitMaskValue == stateValue) || // in case bitmask is 0, take only that value
				(((bitMaskValue & stateValue) != 0x00 &&
					(stateValue - bitMaskValue) <= bitMaskValue))) {
				result = xmlItem;
				break;
			}
		}
		return result;
	}

	public ISystemResourceSeverityCode findAlarmSeverityNode(IProject project, String alarmSeverity) throws CoreException {
		ISystemResourceSeverityCode result = null;
		ISystemResourceRoot xmlroot = this.getSystemResorceXMLData(project);
		// Each level of the events path is checked for null, so a missing section yields null
		// rather than an exception.
		if (xmlroot != null && xmlroot.getEvents() != null && xmlroot.getEvents().getSeverityCodes() != null) {
			for(ISystemResourceSeverityCode xmlItem : xmlroot.getEvents().getSeverityCodes()) {
				String severityCode = xmlItem.getName();
				// Exact, case-sensitive name comparison; the first matching severity code is
				// returned, or null when none matches.
				if (severityCode.equals(alarmSeverity)) {
					result = xmlItem;
					break;
				}
			}
		}
		return result;
	}

}
