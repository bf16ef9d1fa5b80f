/*
 * Produces the merge result that combines a parameter table with saved parameter values for an
 * Eclipse project, by choosing two input streams and passing them to the merge service.
 * retargetDevice takes its streams either from a caller-supplied values stream or from the project
 * match level reported by the core communication service. getInitializedXmlDataStructure merges
 * the project's table, or the cached one, with the saved values. Both paths end in the merge
 * service, and the streams merged are closed afterwards. The collaborating services are injected
 * through the set/unset pairs and held in plain fields.
 */
package eu.veltanix.xltp.RemoteDevice.provider;

import eu.veltanix.xltp.ApplicationXML.EMergeMatchLevel;
import eu.veltanix.xltp.ApplicationXML.IXltpMergeParamTables;
import eu.veltanix.xltp.ApplicationXML.IXltpMergeResult;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXltpXMLNodeValidation;
import eu.veltanix.xltp.CacheManagement.IXltpParamTableCache;
import eu.veltanix.xltp.CacheManagement.ParamTableSystemErrorException;
import eu.veltanix.xltp.DeviceCommunication.ICoreCommunication;
import eu.veltanix.xltp.Project.IParamTableFilesService;
import eu.veltanix.xltp.Project.IXltpParamValuesXMLFile;
import eu.veltanix.xltp.Project.IXltpProjectPreferences;
import eu.veltanix.xltp.RemoteDevice.IXltpRetargetDevice;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.event.EventAdmin;

/**
 * This component directly interacts with Merge Service component to merge the parameter table data
 * for a remote device. It hands a parameter table stream and a parameter values stream to the merge
 * service, which returns the merge result.
 */
@Component
public class XltpRetargetDevice implements IXltpRetargetDevice {
	
	private ICoreCommunication coreCommService;
	private IXltpProjectPreferences projectPreferenceService;
	private IParamTableFilesService paramTableFilesService;
	private IXltpParamValuesXMLFile paramTableValuesXmlFileService;
	private IXltpMergeParamTables paramTablesMergeService;
	private IXltpParamTableCache paramTableCacheService;
	private EventAdmin eventAdmin;
	private IXltpXMLNodeValidation nodeValidationService;
	
	@Reference
    public synchronized void setcoreCommService(ICoreCommunication service){
    	this.coreCommService = service;
    }
    
    public synchronized void unsetcoreCommService(ICoreCommunication service){
    	// Each unset method clears its field only when passed the instance it holds, so unbinding
    	// an old service cannot wipe a replacement that was already bound.
    	if(this.coreCommService == service) {
    		this.coreCommService = null;
    	}
    }
	
    
    @Reference
    public synchronized void setprojectPreferenceService(IXltpProjectPreferences service){
    	this.projectPreferenceService = service;
    }
    
    public synchronized void unsetprojectPreferenceService(IXltpProjectPreferences service){
    	if(this.projectPreferenceService == service) {
    		this.projectPreferenceService = null;
    	}
    }

    @Reference
    public synchronized void setParamTableXmlFileService(IParamTableFilesService service){
    	this.paramTableFilesService = service;
    }
    
    public synchronized void unsetParamTableXmlFileService(IParamTableFilesService service){
    	if(this.paramTableFilesService == service) {
    		this.paramTableFilesService = null;
    	}
    }

    @Reference
    public synchronized void setParamTableValuesService(IXltpParamValuesXMLFile service){
    	this.paramTableValuesXmlFileService = service;
    }
    
    public synchronized void unsetParamTableValuesService(IXltpParamValuesXMLFile service){
    	if(this.paramTableValuesXmlFileService == service) {
    		this.paramTableValuesXmlFileService = null;
    	}
    }
    
    @Reference
    public synchronized void setParamTableMergeService(IXltpMergeParamTables service){
    	this.paramTablesMergeService = service;
    }
    
    public synchronized void unsetParamTableMergeService(IXltpMergeParamTables service){
    	if(this.paramTablesMergeService == service) {
    		this.paramTablesMergeService = null;
    	}
    }
    
    @Reference
    public synchronized void setParamTableCacheService(IXltpParamTableCache service){
    	this.paramTableCacheService = service;
    }
    
    public synchronized void unsetParamTableCacheService(IXltpParamTableCache service){
    	if(this.paramTableCacheService == service) {
    		this.paramTableCacheService = null;
    	}
    }
    
    @Reference
    public synchronized void setEventAdmin(EventAdmin service){
    	this.eventAdmin = service;
    }
    
    public synchronized void unsetEventAdmin(EventAdmin service){
    	if(this.eventAdmin == service) {
    		this.eventAdmin = null;
    	}
    }

    @Reference
    public synchronized void setNodeValidationService(IXltpXMLNodeValidation service){
    	this.nodeValidationService = service;
    }
    
    public synchronized void unsetNodeValidationService(IXltpXMLNodeValidation service){
    	if(this.nodeValidationService == service) {
    		this.nodeValidationService = null;
    	}
    }

    @Activate
    public void activate() {
    }

    /**
     * Returns null when no table stream is found or a CoreException or IOException occurs. A
     * ParamTableSystemErrorException instead becomes a fresh result marked SYSTEM_ERROR.
     */
    @Override
	public IXltpMergeResult retargetDevice(IProject project, InputStream mergeDataSource) {
    	IXltpMergeResult mergeResult = null;
    	InputStream targetParamTableDataStream = null;
    	InputStream sourceParamTableDataStream = mergeDataSource;
    	try {
    		// A caller-supplied stream is merged as the values source against the project's own
    		// table, without asking the device for a match level. When a table stream is found,
    		// mergeStreams closes the supplied stream too.
    		if (sourceParamTableDataStream != null) {
    			targetParamTableDataStream = paramTableFilesService.getXMLReadAccess(project);
    		} else {
    			// With no supplied stream, the device's match level decides where the table comes
    			// from. In the three merging cases, the values come from the project's saved
    			// values file.
    			EMergeMatchLevel projectMatchLevel = coreCommService.checkXltpProjectMatch(project);
    			switch (projectMatchLevel) {
    				case PROJECT_FULL_MATCH :
    					targetParamTableDataStream = paramTableFilesService.getXMLReadAccess(project);
    					sourceParamTableDataStream = paramTableValuesXmlFileService.getReadAccess(project);
    					break;
    				// On a table ID mismatch, the cached table replaces the project's XML file and
    				// the saved values stay the same.
    				case PARAM_TABLE_ID_MISMATCH :
    					targetParamTableDataStream = paramTableCacheService.fetchParamTableFromCache(project);
    					sourceParamTableDataStream = paramTableValuesXmlFileService.getReadAccess(project);
    					break;
    				// INVALID_REMOTE_ID is merged exactly like a full match.
    				case INVALID_REMOTE_ID :
    					targetParamTableDataStream = paramTableFilesService.getXMLReadAccess(project);
    					sourceParamTableDataStream = paramTableValuesXmlFileService.getReadAccess(project);
    					break;
    				// Any other level skips the merge: the target stream stays null, so the empty
    				// result carrying that level is returned as it is.
    				default :
    					mergeResult = paramTablesMergeService.getNewMergeResult();
    					mergeResult.setMergeMatchLevel(projectMatchLevel);
    					Logger.getGlobal().warning("Merge operation return this result: " + projectMatchLevel.name());
    					break;
    			}
    		}
    		// A null table stream skips the merge and leaves mergeResult as set above, which is
    		// null on the merging paths.
    		if (targetParamTableDataStream != null) {
    			mergeResult = mergeStreams(targetParamTableDataStream, sourceParamTableDataStream);
    		}
    	} catch (CoreException | IOException e) {
			// The exception is only logged, so null is returned; even an IOException thrown while
			// closing inside mergeStreams discards the result it had computed.
			Logger.getGlobal().warning("Exception occurred while merging data: " + e.getMessage());
		} catch (ParamTableSystemErrorException e) {
			// System errors come back as a result marked SYSTEM_ERROR rather than null, which
			// keeps them distinct from the I/O failures above.
			mergeResult = paramTablesMergeService.getNewMergeResult();
			mergeResult.setMergeMatchLevel(EMergeMatchLevel.SYSTEM_ERROR);
		}
    	return mergeResult;
	}
	

	/**
	 * Starts from a result marked INVALID_PARAM_TABLE_DATA_SOURCE. That result is returned
	 * unchanged when neither the project file nor the cache yields a table.
	 */
	public IXltpMergeResult getInitializedXmlDataStructure(IProject project) {
		IXltpMergeResult result = paramTablesMergeService.getNewMergeResult();
		result.setMergeMatchLevel(EMergeMatchLevel.INVALID_PARAM_TABLE_DATA_SOURCE);
		try {
			InputStream paramTableStream = getProjectParamTable(project);
			if (paramTableStream != null) {
				// The saved values stream may be null; it is passed on as it is and closed only
				// when present.
				InputStream savedParamsStream = paramTableValuesXmlFileService.getReadAccess(project);
				result = paramTablesMergeService.mergeParamTables(paramTableStream, savedParamsStream);
				// Closing happens after result is reassigned, so an IOException from close still
				// returns the merged result.
				paramTableStream.close();
				if (savedParamsStream != null) {
					savedParamsStream.close();
				}
				
			}
		} catch (ParamTableSystemErrorException e) {
			// Marks the current result with SYSTEM_ERROR. When the table lookup throws, this is
			// the initial result.
			result.setMergeMatchLevel(EMergeMatchLevel.SYSTEM_ERROR);
		} catch (CoreException e) {
			// Core and I/O failures are logged both to the Eclipse resources plugin log and to the
			// global Java logger. The result keeps whatever level it had.
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), (Throwable)e);			
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), (Throwable)e);
		} catch (IOException e) {
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), (Throwable)e);			
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), (Throwable)e);			

		}
		return result;
	}

	/**
	 * Returns null only when both the project's parameter table file and the cache give null.
	 */
	private InputStream getProjectParamTable(IProject project) throws CoreException, IOException, ParamTableSystemErrorException {
		InputStream paramTableStream = paramTableFilesService.getXMLReadAccess(project);
		if (paramTableStream == null) {
			// Fall back to the cached parameter table
			paramTableStream = paramTableCacheService.fetchParamTableFromCache(project);
		}
		return paramTableStream;
	}
	
	/**
	 * Closes the table stream after every merge, and the values stream only when it is present.
	 * For example, if getReadAccess returns null on a full match, a merge reporting
	 * INVALID_MERGE_DATA_SOURCE comes back as PARAM_TABLE_ID_MISMATCH.
	 */
	private IXltpMergeResult mergeStreams(InputStream remoteParamTable, InputStream projectParamTableValues) throws IOException {
		IXltpMergeResult mergeResult = paramTablesMergeService.mergeParamTables(remoteParamTable, projectParamTableValues);
		remoteParamTable.close();
		if (projectParamTableValues != null) {
			projectParamTableValues.close();
		} else if (mergeResult.getMatchLevel() == EMergeMatchLevel.INVALID_MERGE_DATA_SOURCE) {
			// Without a values stream, a missing merge source is reported as a param table ID mismatch
			mergeResult.setMergeMatchLevel(EMergeMatchLevel.PARAM_TABLE_ID_MISMATCH);
		}
		return mergeResult;
	}


}
