/*
 * Opens external system resource files for a project as input streams, either the XML data file or
 * a named file at a path; both may throw IO or Eclipse core exceptions.
 */
package eu.veltanix.xltp.DeviceCommunication;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public interface IExternalSystemResourceService {
	public InputStream getExternalSystemResourcesXMLDataFile(IProject activeProject) throws IOException, CoreException;
	public InputStream getExternalSystemResourcesDataFile(
			IProject activeProject, String filename, String filePathCxc)
			throws IOException, CoreException;
}
