/*
 * Manages oscilloscope configuration files in an Eclipse workspace project, and the data-file
 * archives that each hold a configuration model plus time-stamped acquisition records. As an OSGi
 * component it receives its collaborators through the set/unset reference methods. activate
 * registers a workspace resource listener and creates the cache of data-file managers. Data-file
 * calls look up or create a cached manager per URI, load and cache its configuration model, and
 * write that model back whenever a data reference is added or removed. Storing or showing an
 * acquisition merges it on a background thread, which then imports it into the configuration
 * manager and posts a reload-waveforms event.
 */
package eu.veltanix.xltp.Project.XLTPNature.OscilloscopeConfig;

import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeXMLManager;
import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigitalScopeRoot;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeModelIdentifier;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeRootConfiguration;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeXMLManager;
import eu.veltanix.xltp.Oscilloscope.configuration.IOscilloscopeConfigurationManager;
import eu.veltanix.xltp.Project.IOscilloscopeConfigFilesService;
import eu.veltanix.xltp.Project.IOscilloscopeDataFileManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.concurrent.Task;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

@Component
public class OscilloscopeConfigFilesService implements IOscilloscopeConfigFilesService {

	
	/**
	 * Registered with the workspace in activate and removed again in deactivate.
	 */
	private OscilloscopeConfigFilesListener listener;
	private IXltpOscilloscopeConfigXMLFile oscilloscopeConfigXmlFileService;
	/**
	 * Keyed by URI.toString(), filled lazily by getDataFileManager and emptied only by
	 * disposeDataManager. It is created in activate, so data-file calls must not run before
	 * activation.
	 */
	private Map<String,IOscilloscopeDataFileManager> dataFileManagerMap;
	private EventAdmin eventAdmin;
	private IOscilloscopeXMLManager oscilloscopeXmlManager;
	private IOscilloscopeConfigurationManager configManager;
	private IDigScopeXMLManager dataFileManager;
	
	@Reference
	public synchronized void setEventAdminService(EventAdmin service) {
		this.eventAdmin=service;
	}
	
	/**
	 * Clears the field only when the instance being unbound is the one held, so a late unbind of
	 * an old service does not drop a newer one.
	 */
	public synchronized void unsetEventAdminService(EventAdmin service) {
		if (this.eventAdmin==service) {
			this.eventAdmin=null;
		}
	}
	
	@Reference
	public synchronized void setDeviceStatusXMLFileService(IXltpOscilloscopeConfigXMLFile service) {
		this.oscilloscopeConfigXmlFileService=service;
	}
	
	public synchronized void unsetDeviceStatusXMLFileService(IXltpOscilloscopeConfigXMLFile service) {
		if (this.oscilloscopeConfigXmlFileService==service) {
			this.oscilloscopeConfigXmlFileService=null;
		}
	}
	
	@Reference
	public synchronized void setxmlManager(IOscilloscopeXMLManager service) {
		this.oscilloscopeXmlManager=service;
	}
	
	public synchronized void unsetxmlManager(IOscilloscopeXMLManager service) {
		if (this.oscilloscopeXmlManager==service) {
			this.oscilloscopeXmlManager=null;
		}
	}
	
	@Reference
	public synchronized void setconfigManager(IOscilloscopeConfigurationManager service) {
		this.configManager=service;
	}
	
	public synchronized void unsetconfigManager(IOscilloscopeConfigurationManager service) {
		if (this.configManager==service) {
			this.configManager=null;
		}
	}
	
	@Reference
	public synchronized void setDataFileManager(IDigScopeXMLManager service) {
		this.dataFileManager=service;
	}
	
	public synchronized void unsetDataFileManager(IDigScopeXMLManager service) {
		if (this.dataFileManager==service) {
			this.dataFileManager=null;
		}
	}
	
	@Activate
	public synchronized void activate() {
		listener = new OscilloscopeConfigFilesListener();
		ResourcesPlugin.getWorkspace().addResourceChangeListener(listener);
		dataFileManagerMap=new HashMap<>();
	}
	
	@Deactivate
	public synchronized void deactivate() {
		// Only the listener is dropped; the map and its cached managers and models stay as they
		// are.
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(listener);
		listener=null;
	}
			
	
	@Override
	public String getConfigFileExtension() {
		return oscilloscopeConfigXmlFileService.getConfigFileExtension();
	}
	
	@Override
	public String getConfigFileLinkExtension() {
		return oscilloscopeConfigXmlFileService.getConfigFileLinkExtension();
	}
	
	@Override
	public IFile generateOscilloscopeConfigFile(IOscilloscopeRootConfiguration xmlData,IProject project) {
		
		// A save time is stamped before the name is computed so that the name carries it. An
		// existing file with that name is returned as is and is not rewritten.
		IOscilloscopeModelIdentifier identifier=xmlData.getModelIdentifier();
		if (identifier.getConfigSaveTime()==null) {
			ZonedDateTime time=ZonedDateTime.now();
			identifier.setConfigSaveTime(time);
		}
		String fileName=this.computeConfigurationFileName(identifier);
		IFile result=this.oscilloscopeConfigXmlFileService.getConfigurationFile(project, fileName);
		if (!result.exists()) {
			try {
				result=this.oscilloscopeConfigXmlFileService.generateOscilloscopeConfigFile(xmlData, project, fileName);
			} catch (CoreException | IOException e) {
				IStatus status = new Status(IStatus.ERROR,this.getClass().getPackageName(), e.getMessage(), e);
				ResourcesPlugin.getPlugin().getLog().log(status);
				Logger.getGlobal().log(Level.SEVERE,e.getMessage(),e);
			}
		}
		return result;
	}
	
	/**
	 * Creates at most one manager per URI string, so every caller shares that manager's semaphore
	 * and cached model.
	 */
	private IOscilloscopeDataFileManager getDataFileManager(URI input) {
		String key=input.toString();
		if (!this.dataFileManagerMap.containsKey(key)) {
			OscilloscopeDataFileManager manager=new OscilloscopeDataFileManager(input);
			this.dataFileManagerMap.put(key, manager);
		}
		return this.dataFileManagerMap.get(key);
	}
	
	@Override
	public void saveModelToDataFile(URI fileURI) {
		IOscilloscopeDataFileManager manager = this.getDataFileManager(fileURI);
		this.saveModelToDataFile(manager);
	}
	
	
	
	private void saveModelToDataFile(IOscilloscopeDataFileManager manager) {
		// Marshals a clone of the model cached in the manager. That cache is filled by
		// getConfigurationFromDataFile or by the merge task in openDataInWaveformEditor.
		IOscilloscopeRootConfiguration dataModel =this.oscilloscopeXmlManager.cloneDataModel(manager.getConfigModel());
		
		InputStream modelStream=this.oscilloscopeConfigXmlFileService.marshalDAQConfig(dataModel);
		manager.writeConfigDataToFile(modelStream);
	}
	
	/**
	 * Returns null when the manager yields no stream, which happens when the time-stamped entry is
	 * missing or cannot be read.
	 */
	private IDigitalScopeRoot getAcquisitionDataFromFile(URI fileURI,ZonedDateTime timeStamp) throws IOException  {
		IDigitalScopeRoot result=null;
		IOscilloscopeDataFileManager manager = this.getDataFileManager(fileURI);
		InputStream dataFileStream = manager.getDataFile(timeStamp);
		if (dataFileStream!=null) {
			result=this.dataFileManager.deserializeStream(dataFileStream);
			dataFileStream.close();
		}
		return result;
	}
	
	@Override
	public void saveAcquisitionDataToDataFile(IProject project, IOscilloscopeRootConfiguration xmlData,
			IDigitalScopeRoot dataRoot) {
		// The entry key is the current time, while the archive name comes from the identifier's
		// acquisition time. Axes are not rescaled.
		ZonedDateTime timeStamp=ZonedDateTime.now();
		IOscilloscopeModelIdentifier identifier=xmlData.getModelIdentifier();
		String fileName=this.computeDataFileName(identifier);
		IFile dataStore=this.oscilloscopeConfigXmlFileService.getConfigDataFile(project, fileName);
		this.openDataInWaveformEditor(dataStore.getLocationURI(), xmlData, timeStamp, dataRoot,false);
		
	}

	@Override
	public IOscilloscopeRootConfiguration getConfigurationFromDataFile(URI fileURI) {
		IOscilloscopeDataFileManager manager = this.getDataFileManager(fileURI);
		return this.getConfigurationFromDataFile(manager);
	}
	
	
	private IOscilloscopeRootConfiguration getConfigurationFromDataFile(IOscilloscopeDataFileManager manager) {
		// A cache hit skips the archive. Otherwise model.cfg is parsed and cached, and null is
		// returned if the archive holds no model.
		IOscilloscopeRootConfiguration result=manager.getConfigModel();
		if (result==null) {
		
			InputStream stream = manager.getConfigData();
			if (stream!=null) {
				result=this.oscilloscopeXmlManager.unmarshallConfigAndDataFromFile(stream);
				manager.setConfigModel(result);
			}
		}
		return result;
	}

	@Override
	public void disposeDataManager(URI input) {
		String key=input.toString();
		if (this.dataFileManagerMap.containsKey(key)) {
			// The next access builds a fresh manager, which rereads the model from the archive.
			this.dataFileManagerMap.remove(key);
		}
		
	}

	@Override
	public boolean showData(URI fileURI, IOscilloscopeRootConfiguration xmlData,ZonedDateTime timeStamp) {
		// Returns true when no acquisition could be read for the time stamp. In that case the
		// stale reference is removed from xmlData. The write that follows saves the model cached
		// in the manager for fileURI, not xmlData itself.
		boolean result=false;
		try {
			IDigitalScopeRoot dataRoot = this.getAcquisitionDataFromFile(fileURI, timeStamp);
			result=dataRoot==null;
			if (!result) {
				this.openDataInWaveformEditor(fileURI, xmlData,timeStamp, dataRoot,false);
			}
			else {
				if (xmlData.removeDataReference(timeStamp)) {
					this.saveModelToDataFile(fileURI);
				}
			}
		} catch (IOException e) {
			IStatus status = new Status(IStatus.ERROR,this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE,e.getMessage(),e);
		}
		return result;
		
	}

	@Override
	public void removeAcquisitionData(URI fileURI, IOscilloscopeRootConfiguration xmlData, ZonedDateTime timeStamp) {
		IOscilloscopeDataFileManager manager = this.getDataFileManager(fileURI);
		// The entry is deleted first. The model is rewritten only if dropping the reference
		// changed it.
		manager.removeDataFile(timeStamp);
		if (xmlData.removeDataReference(timeStamp)) {
			this.saveModelToDataFile(manager);
		}
		
	}
	
	private void openDataInWaveformEditor(URI fileURI, IOscilloscopeRootConfiguration dataModel, 
			ZonedDateTime timeStamp, IDigitalScopeRoot dataRoot,boolean rescaleAxes) {
		// Runs a JavaFX Task on a plain new thread, so the caller returns at once. Exceptions
		// thrown in call are captured by the Task and not logged here.
		Task<Void> mergeDataTask=new Task<Void>() {

			@Override
			protected Void call() throws Exception {
				IOscilloscopeDataFileManager manager = OscilloscopeConfigFilesService.this.getDataFileManager(fileURI);
				IOscilloscopeRootConfiguration modelInUse = OscilloscopeConfigFilesService.this.getConfigurationFromDataFile(manager);				
				// When the archive has no model yet, the caller's model is cloned, so later edits
				// to dataModel do not reach the cached copy.
				if (modelInUse==null) {
					modelInUse=OscilloscopeConfigFilesService.this.oscilloscopeXmlManager.cloneDataModel(dataModel);
					manager.setConfigModel(modelInUse);
				}
				manager.addDataFile(timeStamp, dataRoot);
				
				// The acquisition entry is written even when addDataReference returns false; only
				// the model rewrite is skipped.
				if (modelInUse.addDataReference(timeStamp)) {
					OscilloscopeConfigFilesService.this.saveModelToDataFile(manager);
				}
				
				OscilloscopeConfigFilesService.this.configManager.importAcquiredData(modelInUse,dataRoot);
				Map<String,Object> eventContent=new HashMap<>();
				eventContent.put("INPUT_FILE",fileURI);
				eventContent.put("RESCALE_AXES", rescaleAxes);
				// Listeners get the archive URI under INPUT_FILE and the rescale flag under
				// RESCALE_AXES. postEvent delivers asynchronously.
				Event event=new Event("REMOTE_DEV_OSCI_CFG_DATA_MAIN_TOPIC/RELOAD_WAVEFORMS",eventContent);
				OscilloscopeConfigFilesService.this.eventAdmin.postEvent(event);
				return null;
			}
			
		};
		Thread mergeDataTaskThread=new Thread(mergeDataTask);
		mergeDataTaskThread.start();
	}
	
	
	@Override
	public IOscilloscopeRootConfiguration getConfigurationFromFile(IFile file) {
		IOscilloscopeRootConfiguration result=null;
		try {
			if (file.exists()) {
				// The base name is cut just before the extension's dot. For example, "Bench.cfg"
				// with extension "cfg" gives index 6, minus 1 is 5, and the result is "Bench". The
				// method returns null when the file is missing or reading fails.
				InputStream stream = this.oscilloscopeConfigXmlFileService.getReadAccess(file.getProject(), file.getName().substring(0, file.getName().indexOf(file.getFileExtension())-1));
				result=this.oscilloscopeXmlManager.unmarshallConfigFromFile(stream);
				stream.close();
			}
		} catch (CoreException | IOException e) {
			IStatus status = new Status(IStatus.ERROR,this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE,e.getMessage(),e);
		}
		return result;
		
	}

	@Override
	public IOscilloscopeRootConfiguration createNewOscilloscopeConfiguration(IProject project) {
		IOscilloscopeRootConfiguration newConfig = this.oscilloscopeXmlManager.createNewConfiguration(project);
		if (newConfig!=null) {
			// A new configuration is named after the project.
			newConfig.getModelIdentifier().setConfigurationName(project.getName());
		}
		return newConfig;
	}

	@Override
	public IOscilloscopeModelIdentifier[] getRecentConfigIdentifiers(IProject project) {
		IFile[] configFiles = this.oscilloscopeConfigXmlFileService.getConfigFilesInProject(project);
		List<IOscilloscopeModelIdentifier> identifiers=new ArrayList<>();
		for (IFile file:configFiles) {
			try {
				// Files whose contents cannot be read are logged and left out of the result.
				identifiers.add(this.oscilloscopeXmlManager.unmarshallModelIdentifierFromFile(file.getContents()));
			} catch (CoreException e) {
				IStatus status = new Status(IStatus.ERROR,this.getClass().getPackageName(), e.getMessage(), e);
				ResourcesPlugin.getPlugin().getLog().log(status);
				Logger.getGlobal().log(Level.SEVERE,e.getMessage(),e);
			}
		}
		// Sorts newest first by comparing e2 to e1, which requires every identifier to carry a
		// save time.
		identifiers.sort((e1,e2)->(e2.getConfigSaveTime().compareTo(e1.getConfigSaveTime())));
		return identifiers.toArray(new IOscilloscopeModelIdentifier[identifiers.size()]);
	}
	
	/**
	 * Also stores the name on the identifier, so the lookup and delete methods that call this
	 * overwrite its file name. A configuration "Bench" gives "Bench-" followed by eight date
	 * digits, a dash and six time digits, 21 characters in all. Without a save time the name ends
	 * in the dash.
	 */
	private String computeConfigurationFileName(IOscilloscopeModelIdentifier identifier) {
		String result="";
		result=identifier.getConfigurationName();
		result+="-";
		if (identifier.getConfigSaveTime()!=null) {
			result+=DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss").format(identifier.getConfigSaveTime());
		}
		identifier.setFileName(result);
		return result;
	}
	
	/**
	 * Same scheme as computeConfigurationFileName, but built from the acquisition time.
	 */
	private String computeDataFileName(IOscilloscopeModelIdentifier identifier) {
		String result=null;
		if (result==null) {
			result=identifier.getConfigurationName();
			result+="-";
			if (identifier.getAcquisitionTime()!=null) {
				result+=DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss").format(identifier.getAcquisitionTime());
			}
			identifier.setFileName(result);
		}
		return result;
	}

	@Override
	public IFile getOscilloscopeConfigurationFile(IProject project,
			IOscilloscopeModelIdentifier oscilloscopeModelIdentifier) {
		IFile result=null;
		String fileName=this.computeConfigurationFileName(oscilloscopeModelIdentifier);
		IResource res=this.oscilloscopeConfigXmlFileService.getResource(project, fileName);
		// Returns null when the resource is missing or is not a file, for example a folder.
		if (res.exists() && res instanceof IFile) {
			result=(IFile)res;
		}
		return result;
	}

	@Override
	public void deleteConfigurationFile(IOscilloscopeModelIdentifier oscilloscopeModelIdentifier, IProject project) {
		String fileName=this.computeConfigurationFileName(oscilloscopeModelIdentifier);
		this.oscilloscopeConfigXmlFileService.deleteConfigFile(project,fileName);
		
		
	}

	@Override
	public IFile getConFigLinkFile(IFile configFile) {
		// Strips the dot and extension as getConfigurationFromFile does, and looks up the link
		// file with that base name in the same project.
		String fileName=configFile.getName().substring(0, configFile.getName().indexOf(configFile.getFileExtension())-1);
		return this.oscilloscopeConfigXmlFileService.getConfigLinkFile(configFile.getProject(),fileName);
	}

	
	
}
