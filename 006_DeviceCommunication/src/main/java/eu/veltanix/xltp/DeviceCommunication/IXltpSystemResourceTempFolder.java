/*
 * Moves system resource data between a remote device and a temp location for a project, with an
 * upload overload that takes no stream.
 */
package eu.veltanix.xltp.DeviceCommunication;

import java.io.InputStream;

import org.eclipse.core.resources.IProject;

public interface IXltpSystemResourceTempFolder {
	public boolean getSysresFromRemote(IProject activeProject);
	public InputStream getSysresFromTemp(IProject activeProject);
	public boolean putSysresToRemote(IProject activeProject, InputStream inputStream);
	public boolean putSysresToRemote(IProject activeProject);
}
