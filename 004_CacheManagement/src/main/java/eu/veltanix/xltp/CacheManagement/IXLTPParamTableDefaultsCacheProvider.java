/*
 * Declares a cache of parameter table defaults, which are read back per Eclipse project and added
 * as streams under an element name.
 */
package eu.veltanix.xltp.CacheManagement;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public interface IXLTPParamTableDefaultsCacheProvider
{	
	InputStream fetchParamTableDefaultsFromCache(IProject paramProject)
		throws CoreException, IOException;
	
	void pushElementToCache(String elementName, InputStream paramStream);
}
