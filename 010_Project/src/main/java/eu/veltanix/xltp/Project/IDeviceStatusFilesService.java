/*
 * Declares per-project device status operations: resolving link and marker resources, building new
 * event and device info objects, reading status from a file, reading event definitions from the
 * parameter table, and updating the events file.
 */
package eu.veltanix.xltp.Project;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsEvent;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlDeviceInfo;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlProjectIdentifier;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.CacheManagement.ParamTableSystemErrorException;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public interface IDeviceStatusFilesService {

	IResource getLinkResource(IProject project);

	IResource getMarkersResource(IProject project);

	void removeFileChangesListener();

	IXmlAnnotationsEvent createSystemEvent();

	IXmlDeviceInfo getNewDeviceInfo();

	IXmlRootNode getInfoStatusFromFile(IProject project);

	/**
	 * Declares ParamTableSystemErrorException, so a caller must handle a failure tied to the
	 * parameter table. The same applies to the firmware check below.
	 */
	IXmlRootNode getEventsDefinitionsRootFromParamTable(IProject project) throws ParamTableSystemErrorException;

	/**
	 * Takes the device info, a list of events and a project identifier in one call, so one update
	 * can carry several events.
	 */
	void updateDeviceEventsFile(IProject project, IXmlDeviceInfo deviceInfo, List<IXmlAnnotationsEvent> latestEvent,
			IXmlProjectIdentifier projectIdentifier);

	boolean isRemoteFirmwareValid(IProject project) throws ParamTableSystemErrorException;
}
