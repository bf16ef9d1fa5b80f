/*
 * Declares the parameter table cache: XML streams read by description, a listing of cached tables,
 * per-project fetches and pushes of named streams.
 */
package eu.veltanix.xltp.CacheManagement;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public interface IXltpParamTableCache {
	
	InputStream getXmlParamFileStream(String description);
	
	IAvailableParamTablesInCache getAvailableParamTablesList();
	
	/**
	 * Callers must also handle the firmware system error, not only I/O and Eclipse failures.
	 */
	InputStream fetchParamTableFromCache(IProject paramProject)
		throws IOException, CoreException, ParamTableSystemErrorException;
	
	void pushElementToCache(String elementName, InputStream paramStream);
}
