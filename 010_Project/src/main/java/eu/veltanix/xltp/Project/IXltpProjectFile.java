/*
 * Declares the base contract of a project file: a stream to read it and a method to write it from
 * a stream.
 */
package eu.veltanix.xltp.Project;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public interface IXltpProjectFile {
	public InputStream getReadAccess(IProject project) throws CoreException;
	public void writeData(IProject project, InputStream inputStream) throws CoreException, IOException;
}
