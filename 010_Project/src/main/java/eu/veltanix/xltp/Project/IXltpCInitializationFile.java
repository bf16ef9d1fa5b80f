/*
 * Adds two things to the project file contract: generating an initialization file from a stream,
 * and deleting that file.
 */
package eu.veltanix.xltp.Project;

import java.io.InputStream;

import org.eclipse.core.resources.IProject;

public interface IXltpCInitializationFile extends IXltpProjectFile{

	void generateInitializationFile(IProject proj, InputStream inputStream);


	void deleteFile(IProject proj);
}
