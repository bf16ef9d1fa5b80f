/*
 * Declares what a project nature provides. This includes its identifier, search keys, keywords and
 * preprocessor symbols, and checks on where an annotation may appear and whether it takes
 * parameters. It also covers adding or removing the nature on a project, creating a base project,
 * listing package files, and copying parameter table CSS and JavaScript into a project or a file
 * store.
 */
package eu.veltanix.xltp.Project;

import java.io.File;
import java.net.URI;
import java.util.List;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public interface IXltpNature {

	public List<String> getNatureSearchKeys();

	public List<String> getKeywords();

	public String getXltpNatureId();

	/**
	 * Each of the three placement checks takes an annotation name and answers for one syntactic
	 * position: declaration specifier, declarator or enum body.
	 */
	public boolean isAnnotationAllowedInDeclSpecifier(String annotation);

	public boolean isAnnotationAllowedInDeclarator(String annotation);

	public boolean isAnnotationAllowedInEnumBody(String annotation);

	public boolean isAnnotationWithParams(String annotation);

	public boolean isAnnotationFromThisNature(String in_name);

	void addNature(IProject in_project) throws CoreException;

	void removeNature(IProject in_project) throws CoreException;

	public IProject createBaseProject(String in_projectName, URI in_location);

	public List<String> getPrjFoldersList();

	public String computeHtmlFileName(IResource firstElement);

	public void copyParamTableCSSToProject(IProject in_location);

	public void copyParamTableJSToProject(IProject in_location);

	public List<File> getSourcePackageFilesList(IProject iProject);

	public List<File> getBinaryImagePackageFilesList(IProject iProject);
	
	public String computeMd5(String in_stringToHash);

	public List<String> getNaturePreprocessorSymbols();

	void copyParamTableJSToFileStore(IFileStore fileStore);
	void copyParamTableCSSToFileStore(IFileStore fileStore);

}
