package eu.veltanix.xltp.DeviceCommunication.Services;

import eu.veltanix.xltp.ApplicationXML.ParamTableDefaultsXML.IXltpDefaultsXMLManager;
import eu.veltanix.xltp.ApplicationXML.ParamTableDefaultsXML.IXmlDefaultsRootNode;
import eu.veltanix.xltp.CacheManagement.IXLTPParamTableDefaultsCacheProvider;
import eu.veltanix.xltp.CacheManagement.IXltpParamTableCache;
import eu.veltanix.xltp.CacheManagement.ParamTableSystemErrorException;
import eu.veltanix.xltp.DeviceCommunication.IParamDefaultsService;
import eu.veltanix.xltp.DeviceCommunication.provider.ParamEncoderWrapper;
import eu.veltanix.xltp.DeviceCommunication.provider.WrapperException;

import java.io.ByteArrayInputStream;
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
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;

@Component
public class ParamDefaultsService implements IParamDefaultsService {
	private IXltpDefaultsXMLManager xmlDefaultsManager;
	private IXltpParamTableCache paramTableCacheService;
	private IXLTPParamTableDefaultsCacheProvider paramDefaultsCacheService;
	private ParamEncoderWrapper paramEncoderWrapper;

	@Reference
	public synchronized void setXmlDefaultsManager(IXltpDefaultsXMLManager service) {
		this.xmlDefaultsManager = service;
	}

	public synchronized void unsetXmlDefaultsManager(IXltpDefaultsXMLManager service) {
		if (xmlDefaultsManager == service) {
			xmlDefaultsManager = null;
		}
	}

	@Reference
	public synchronized void paramTableCacheService(IXltpParamTableCache service) {
		this.paramTableCacheService = service;
	}

	public synchronized void unsetParamDefaultsCacheService(IXltpParamTableCache service) {
		if (paramTableCacheService == service) {
			paramTableCacheService = null;
		}
	}

	@Reference
	public synchronized void setParamDefaultsCacheService(IXLTPParamTableDefaultsCacheProvider service) {
		this.paramDefaultsCacheService = service;
	}

	public synchronized void unsetParamDefaultsCacheService(IXLTPParamTableDefaultsCacheProvider service) {
		if (paramDefaultsCacheService == service) {
			paramDefaultsCacheService = null;
		}
	}

	@Activate
	public synchronized void activate() {
		paramEncoderWrapper = new ParamEncoderWrapper();
		paramEncoderWrapper.loadDll();
	}

	@Deactivate
	public synchronized void deactivate() {
		paramEncoderWrapper = null;
	}

	
	private InputStream convertBinaryParamDefaults(InputStream paramTableInput, InputStream binaryInput) {		
		String decodedData = null;
		
		try {
			decodedData = paramEncoderWrapper.getXmlDecodedData(paramTableInput.readAllBytes(), binaryInput.readAllBytes());
		}catch(WrapperException e) {
			Logger.getGlobal().severe(
					new StringBuilder("Exception in ").append(e.getSourceExceptionLibrary()).append(". Message is: ").append(e.getMessage()).toString());
		}catch(Exception e) {
			Logger.getGlobal().severe(
					new StringBuilder("Unexpected exception. Message is: ").append(e.getMessage()).toString());
		}

		return
				(decodedData!=null?new ByteArrayInputStream(decodedData.getBytes()) : null);
	}
	
	
	@Override
	public IXmlDefaultsRootNode getDefaultsForProject(IProject project) {
		IXmlDefaultsRootNode result = null;

		InputStream paramTableStream = null;
		InputStream defaultDataStream = null;
		InputStream decodedDataStream = null;
		
		try {
			//Get the binary parameter table defaults data.
			paramTableStream = paramTableCacheService.fetchParamTableFromCache(project);
			defaultDataStream = paramDefaultsCacheService.fetchParamTableDefaultsFromCache(project);
			
			if((paramTableStream!=null)&&(defaultDataStream!=null)) {
				//Decode the binary data.
				decodedDataStream = convertBinaryParamDefaults(paramTableStream, defaultDataStream);
				if(decodedDataStream!=null) {			
					result = xmlDefaultsManager.unmarshallDefaultsFromFile(decodedDataStream);
					decodedDataStream.close();
				}
			}
			
			//Close the inputs anyway.
			if(paramTableStream!=null)
				paramTableStream.close();
			if(defaultDataStream!=null)
				defaultDataStream.close();
			
		}catch(CoreException | IOException e){
			IStatus status=new Status(IStatus.ERROR, getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);		
			Logger.getGlobal().log(Level.SEVERE,e.getMessage(),e);
		} catch (ParamTableSystemErrorException e) {
			IStatus status=new Status(IStatus.ERROR, getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);		
			Logger.getGlobal().log(Level.SEVERE,e.getMessage(),e);
		}

		return result;

	}
}
