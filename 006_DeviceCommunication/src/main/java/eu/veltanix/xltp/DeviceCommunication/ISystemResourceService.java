/*
 * Gives per-project access to system resource data: invalidating it, reading the parsed root,
 * opening a named data file at a path as a stream, and looking up the alarm severity node for an
 * error cell or the power state node for a power state number.
 */
package eu.veltanix.xltp.DeviceCommunication;

import eu.veltanix.xltp.ApplicationXML.SystemResourceXML.ISystemResourcePowerState;
import eu.veltanix.xltp.ApplicationXML.SystemResourceXML.ISystemResourceRoot;
import eu.veltanix.xltp.ApplicationXML.SystemResourceXML.ISystemResourceSeverityCode;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public interface ISystemResourceService {

	public void invalidateSysresData(IProject activeProject);

	/**
	 * The lookups and the file stream declare CoreException, the stream also IOException, while
	 * invalidation and the root read declare none.
	 */
	public ISystemResourceSeverityCode findAlarmSeverityNode(
			IProject activeProject, String errorCell) throws CoreException;

	public InputStream getSystemResourceDataFileStream(
			IProject activeProject, String fileName, String filePath)
			throws IOException, CoreException;

	public ISystemResourceRoot getSystemResorceXMLData(IProject activeProject);

	public ISystemResourcePowerState findPowerStateNode(IProject activeProject,
			int powerState) throws CoreException;

}
