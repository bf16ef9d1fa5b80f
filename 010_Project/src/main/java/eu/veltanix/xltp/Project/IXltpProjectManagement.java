/*
 * Declares project management operations. Natures can be added and removed by identifier or
 * through dedicated methods for three specific natures. It also covers creating a base project,
 * creating folders, files and links inside a project, deleting a resource, and getting a resource
 * change listener for a resource.
 */
package eu.veltanix.xltp.Project;

import java.io.InputStream;
import java.net.URI;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public interface IXltpProjectManagement {

	void addNature(IProject in_project, String in_natureId) throws CoreException;

	void removeNature(IProject in_project, String in_natureId) throws CoreException;

	IProject createBaseProject(String in_projectName, URI location);

	String getInfo();

	void addXltpNature(IProject in_project) throws CoreException;
	void addXltpCNature(IProject in_project) throws CoreException;
	void addXltpCANOpenNature(IProject in_project) throws CoreException;

	void removeXltpNature(IProject in_project) throws CoreException;
	void removeXltpCNature(IProject in_project) throws CoreException;
	void removeXltpCANOpenNature(IProject in_project) throws CoreException;

	String getXLTPNatureId();

	/**
	 * Takes a path and a derived flag. Unlike the nature methods, it declares no checked
	 * exception.
	 */
	void createFolderInProject(IProject project, IPath path, boolean derived);

	void createFileInProject(IProject project, InputStream inputStream, String name);

	void deleteProjectResource(IResource linkResource);

	void createLinkInProject(IProject project, IFile paramTableCacheFile, IPath path);

	IResourceChangeListener getResourceChangeListener(IResource forProject);

}
