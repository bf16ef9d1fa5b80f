/*
 * Stores a project's saved parameter values at .settings/paramvalues.xml. Saving marshals a root
 * node with the XML manager and writes it through the project management service; loading reads
 * the file and unmarshals it. XltpParamTableXPARFile calls getReadAccess when exporting and
 * saveParamDataToFile when importing an xpar.
 */
package eu.veltanix.xltp.Project.XLTPNature.ParamTable;

import eu.veltanix.xltp.ApplicationXML.IXltpXMLManager;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.Project.IXltpParamValuesXMLFile;
import eu.veltanix.xltp.Project.IXltpProjectManagement;
import eu.veltanix.xltp.Project.XLTPNature.XltpProjectFileHandling;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component
public class XltpParamValuesXMLFile extends XltpProjectFileHandling implements IXltpParamValuesXMLFile {

	// ###### Start Service Reference handling #########
	
	// Get Manager
	private IXltpXMLManager xltpXMLService;

	@Reference
	public synchronized void setManager(IXltpXMLManager service) {
	    this.xltpXMLService = service;
	}

	public synchronized void unsetManager(IXltpXMLManager service) {
	    if (this.xltpXMLService == service) {
	    	this.xltpXMLService = null;
	    }
	}
	
	// Get project management service
	private IXltpProjectManagement projectManagementService;

	@Reference
	public synchronized void setProjectManagementService(IXltpProjectManagement service) {
	    this.projectManagementService = service;
	}
	
	public synchronized void unsetProjectManagementService(IXltpProjectManagement service) {
	    if (this.projectManagementService == service) {
	    	this.projectManagementService = null;
	    }
	}

	// ###### End Service Reference handling #########
	
	private final String paramTableValuesFileName = "paramvalues.xml";
	/**
	 * Project-relative path, stored under the project's .settings folder beside appParam.xml's
	 * .portable counterpart.
	 */
	private final String paramTableValuesFileFullPath = ".settings/" + paramTableValuesFileName;
	
	@Override
	public InputStream getReadAccess(IProject project) throws CoreException {
		return this.getReadAccess(project, paramTableValuesFileFullPath);		
	}
	
	public void writeData(IProject project, InputStream data) throws CoreException, IOException {
		// Creates or replaces the file through the project management service.
		this.projectManagementService.createFileInProject(project, data, paramTableValuesFileFullPath);
	}

	@Override
	public boolean saveParamDataToFile(IProject project, IXmlRootNode rootNode) throws CoreException, IOException {

		boolean result = false;
		
		// When the marshaller returns no stream, nothing is written and the method returns false.
		InputStream dataStream = this.xltpXMLService.marshallParamTableSaveStream(rootNode);
		
		if (dataStream != null) {
			
			this.writeData(project, dataStream);
			// Closed after the project management service has consumed it.
			dataStream.close();
			
			result = true;
			
		}
		
		return result;
	}

	public IXmlRootNode loadParamDataFromFile(IProject project) throws CoreException {
		
		// The read stream goes straight to the unmarshaller.
		return this.xltpXMLService.unmarshallParamTableSaveDataStream(this.getReadAccess(project));
	}

}
