/*
 * Declares a cache of firmware resources keyed by a description string. Each description has one
 * XML file, read or stored as a stream.
 */
package eu.veltanix.xltp.CacheManagement;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.CoreException;

public interface IXLTPFwResourcesCacheProvider
{
    InputStream getSysresXmlFileStream(String description);
    
    void storeNewSysresXML(String description, InputStream paramStream) throws CoreException, IOException;
    
    String getXMLFileName();
    
    InputStream getDataFileStream(String description, String name, String extension);
    
    /**
     * Data files are addressed by description, name and extension together, matching the three
     * arguments used when reading them.
     */
    void storeNewDataFile(String description, String name, String extension, InputStream paramStream)
    	throws CoreException, IOException;
}
