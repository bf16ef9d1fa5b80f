/*
 * Declares export and import of parameter table data as an XPAR file: its extension, saving to a
 * folder given by a path, importing a file's content into a project, checking whether a file
 * exists, and reading the content as a stream.
 */
package eu.veltanix.xltp.Project;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public interface IXltpParamTableXPARFile {

	public String getExportedParamTableFileExtension();

	public boolean saveXPARDataFile(IProject project, IPath in_targetFolderRelativePath) throws CoreException, IOException;

	public void importXParFileContentToProject(IProject in_project, IPath in_xParFile) throws CoreException, IOException;

	public boolean existsXParFile(IPath in_targetFolderPath);

	InputStream getXParContentStream(String in_targetFolderRelativePath) throws CoreException, IOException;

}
