/*
 * Declares the lookup of cached parameter tables: which project identifiers are available, and the
 * table name for each.
 */
package eu.veltanix.xltp.CacheManagement;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlProjectIdentifier;

import java.util.Set;

public interface IAvailableParamTablesInCache
{
	
    public Set<IXmlProjectIdentifier> getAvailableDescriptions();
    
    public String getParamTableName(IXmlProjectIdentifier description);
}
