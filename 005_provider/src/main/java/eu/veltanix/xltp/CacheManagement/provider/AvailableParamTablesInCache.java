/*
 * Holds a map from parameter-table identifiers to cached file names and returns the identifiers as
 * a set ordered by their concatenated description, version, timestamp and UUID.
 */
package eu.veltanix.xltp.CacheManagement.provider;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlProjectIdentifier;
import eu.veltanix.xltp.CacheManagement.IAvailableParamTablesInCache;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class AvailableParamTablesInCache implements IAvailableParamTablesInCache {
	
	private Map<IXmlProjectIdentifier, String> content;
	
	public AvailableParamTablesInCache() {
		content=new HashMap<>();
	}

	@Override
	public Set<IXmlProjectIdentifier> getAvailableDescriptions() {
		// Identifiers whose four concatenated fields compare equal when case is ignored collapse
		// into one set entry, even though both remain keys in the map.
		Comparator<IXmlProjectIdentifier> comparer=new Comparator<IXmlProjectIdentifier>() {

			@Override
			public int compare(IXmlProjectIdentifier o1, IXmlProjectIdentifier o2) {
				String first=o1.getProjectDescription();
				first+=o1.getProjectVersion();
				first+=o1.getProjectTimeStamp();
				first+=o1.getProjectUUID();
				String second=o2.getProjectDescription();
				second+=o2.getProjectVersion();
				second+=o2.getProjectTimeStamp();
				second+=o2.getProjectUUID();
				return first.compareToIgnoreCase(second);
			}
			
		};
		TreeSet<IXmlProjectIdentifier> set=new TreeSet<>(comparer);
		set.addAll(content.keySet());
		return set;
	}
	
	public void addItem(IXmlProjectIdentifier paramTableSpec,String name) {
		// A key equal to an existing one replaces that key's stored name.
		content.put(paramTableSpec,name);
	}

	@Override
	public String getParamTableName(IXmlProjectIdentifier key) {
		return content.get(key);
	}



	
}
