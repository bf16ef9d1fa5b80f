/*
 * Declares per-project parameter table file operations: resolving the link resource, writing the
 * XML table from a root node, opening it for reading, extracting data from source code, importing
 * from a cache, and removing the link or the file listener.
 */
package eu.veltanix.xltp.Project;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.CacheManagement.ParamTableSystemErrorException;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public interface IParamTableFilesService {

	IResource getLinkResource(IProject project);

	void createXMLParamTableFromRootData(IProject project, IXmlRootNode rootNode) throws CoreException;

	InputStream getXMLReadAccess(IProject project) throws CoreException;

	/**
	 * Declares four checked exceptions, among them XltpXmlConverterException, whose error list
	 * carries locations and line numbers.
	 */
	boolean extractXLTPDataFromSourceCode(IProject project, boolean forceRebuild) throws CoreException, InterruptedException, IOException, XltpXmlConverterException;

	void removeParamTableLink(IProject proj);

	void removeFileChangesListener();

	/**
	 * One overload takes an explicit location and declares no checked exceptions. The other
	 * declares I/O, core and parameter table errors.
	 */
	boolean importParamTableFromCache(IProject proj, String location);
	
	boolean importParamTableFromCache(IProject proj) throws IOException, CoreException, ParamTableSystemErrorException;
}
