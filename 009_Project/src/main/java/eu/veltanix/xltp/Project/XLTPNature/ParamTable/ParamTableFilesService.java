package eu.veltanix.xltp.Project.XLTPNature.ParamTable;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.CacheManagement.ParamTableSystemErrorException;
import eu.veltanix.xltp.Project.IParamTableFilesService;
import eu.veltanix.xltp.Project.XltpXmlConverterException;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;

/**
 * The ParamTableFilesService allows to manipulate param table links and data, delegating to the parameter table
 * XML file service. It registers a workspace listener for changes on the parameter table files while active.
 */
@Component
public class ParamTableFilesService implements IParamTableFilesService {
	private IXltpParamTableXMLFile paramTableXMLFileService;
	private ParamTableFilesListener listener;
	
	@Activate
	public synchronized void activate() {
		listener=new ParamTableFilesListener();
		ResourcesPlugin.getWorkspace().addResourceChangeListener(listener);
	}
	@Deactivate
	public synchronized void deactivate() {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(listener);
		listener=null;
	}
	@Reference
	public synchronized void setParamTableXMLFileService(IXltpParamTableXMLFile service) {
		this.paramTableXMLFileService = service;
	}

	public synchronized void unsetParamTableXMLFileService(IXltpParamTableXMLFile service) {
		if (this.paramTableXMLFileService == service) {
			this.paramTableXMLFileService = null;
		}
	}
	
	/**
	 * It returns the parameter table link resource related to the project.
	 * @param project the project containing the link
	 * @return the parameter table link resource related to the project.
	 */
	public IResource getLinkResource(IProject project) {
		return this.paramTableXMLFileService.getLinkResource(project);
	}
	
	/**
	 * It creates the xml parameter table of the project from the provided root data.
	 * @param project the project to which the parameter table belongs to
	 * @param events the root node from which the parameter table data are read
	 * @throws CoreException if a project operation fails
	 */
	public void createXMLParamTableFromRootData(IProject project, IXmlRootNode events) throws CoreException {
		this.paramTableXMLFileService.createXMLParamTableFromRootData(project,events);
	}
	

	/**
	 * It imports the parameter table registered under the given id from the cache into the project.
	 * @param project the project to which the parameter table belongs to
	 * @param id the parameter table id
	 */
	public boolean importParamTableFromCache(IProject project, String id) {
		return this.paramTableXMLFileService.importParamTableFromCache(project,id);
	}
	public boolean importParamTableFromCache(IProject project) throws IOException, CoreException, ParamTableSystemErrorException {
		return this.paramTableXMLFileService.importParamTableFromCache(project);
	}
	
	/**
	 * Returns a stream for reading the project's xml parameter table.
	 * @param project the project owning the parameter table
	 * @return the stream to the xml parameter table
	 * @throws CoreException if the file cannot be read
	 */
	public InputStream getXMLReadAccess(IProject project) throws CoreException {
		return this.paramTableXMLFileService.getReadAccess(project);
	}
	/**
	 * It extracts the parameter table data declared in the project's source code.
	 * @param project the project to which retrieve events
	 */
	public boolean extractXLTPDataFromSourceCode(IProject project, boolean override) throws CoreException, InterruptedException, IOException, XltpXmlConverterException { 
		return this.paramTableXMLFileService.extractXLTPDataFromSourceCode(project,override);
		}
	
	/**
	 * Removes the parameter table link of the project.
	 * @param project the project where to delete the link
	 */
	public void removeParamTableLink(IProject project) {
		this.paramTableXMLFileService.removeParamTableLink(project);
	}
	public void removeFileChangesListener() {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(listener);
	}

}
