package eu.veltanix.xltp.Project.XLTPNature.ParamTable;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.CacheManagement.ParamTableSystemErrorException;
import eu.veltanix.xltp.Project.IXltpProjectFile;
import eu.veltanix.xltp.Project.XltpXmlConverterException;

import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Exports functions for managing the xml parameter table file on disk and the structures used to communicate the data contained.
 * It also handles the parameter table's representation in the Project View.
 */
public interface IXltpParamTableXMLFile extends IXltpProjectFile {
	
	/**
	 * Retrieves the parameter table (registered under its id) from the relative cache in use and imports it into the project
	 * as a .pt xml file. 
	 * @param project, project to export the data.
	 * @param id the parameter table id.
	 * @return true,iff the parameter table exists in the cache defined, returning the executable object that is registered under the provided id.
	 */
	public boolean importParamTableFromCache(IProject project, String id);
	/**
	 * Creates the xml parameter table (.pt) file and folder for the provided data and links it to the server side folder, defined by the output folder settings.
	 * @param project, project to the where xml data will be created.
	 * @param data, root xml node data.
	 * @throws CoreException, if some of the project operations performed has failed.
	 */
	public void createXMLParamTableFromRootData(IProject project, IXmlRootNode data) throws CoreException;
	
	/**
	 * Returns the resource for the parameter table, residing on the server side folder.
	 * @param project, project to the where xml data will be created.
	 * @return the resource for the parameter table, residing on the server side folder.
	 */
	public IResource getResource(IProject project);
	/**
	 * Defines the parameter table data using the xml parameter table file and the relative declared xltp command parameters, found in the source code.
	 * @param project, project to where xml data are extracted.
	 * @param overwrite, indicates prior overwrite of existing data.
	 * @return true if there is redefinition of the parameter table data extracted from source code, otherwise false.
	 * @throws CoreException, if there are some errors in the project file management.
	 * @throws InterruptedException, if some exception is raised during execution.
	 * @throws IOException, if there are some errors in the I/O operations performed.
	 * @throws XltpXmlConverterException, if there are some errors in marshalling/unmarshalling the xml file that holds the parameteter table definition.
	 */
	public boolean extractXLTPDataFromSourceCode(IProject project, boolean overwrite) throws CoreException, InterruptedException, IOException, XltpXmlConverterException;
	
	/**
	 * Defines the filtered parameter table, declaring the data contained in the xml parameter table file.
	 * @param project, project to where xml data are extracted.
	 * @return a filtered parameter table, defined from the xml data.
	 *  @throws CoreException, if there are some errors in the project file management.
	 * @throws IOException, if there are some errors in the I/O operations performed. 
	 */
	public IXmlRootNode getDefinedEvents(IProject project) throws CoreException, IOException;
	
	/**
	 * Returns the linked resource for the parameter table link to the parameter table server side folder.
	 * @param project, project to where the linked xml data are created.
	 * @return the linked resource for the parameter table link to the parameter table server side folder.
	 */
	public IResource getLinkResource(IProject project);
	
	/**
	 * Creates the parameter table link to the parameter table server side folder.
	 * @param project, project to where the linked xml data are created.
	 */
	public void createParamTableLink(IProject project);
	
	/**
	 * Removes the parameter table link, if exists, from the parameter table server side folder.
	 * @param project, project to as reference on the server side.
	 */
	public void removeParamTableLink(IProject project);
	
	/**
	 * Retrieves the parameter table from the relative cache in use and imports it into the project
	 * as a .pt xml file. 
	 * @param project, project to export the data
	 * @return true if the parameter table imported from file exists, otherwise false.
	 * @throws ParamTableSystemErrorException  if an error occurred during the retrieval of the parameter table from the cache.
	 * @throws CoreException  if this method fails
	 * @throws IOException if there are some errors in the I/O operations performed.
	 */
	public boolean importParamTableFromCache(IProject project) throws IOException, CoreException, ParamTableSystemErrorException;
}
