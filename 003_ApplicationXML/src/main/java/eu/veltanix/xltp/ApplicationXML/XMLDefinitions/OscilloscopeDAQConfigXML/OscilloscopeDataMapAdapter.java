/*
 * Converts a time-ordered map of digital scope roots to and from a flat list of entries for XML
 * binding with EclipseLink MOXy. marshal walks the map in ascending timestamp order and copies
 * each pair into an AdaptedEntry. unmarshal puts the entries back into a fresh TreeMap.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.OscilloscopeDAQConfigXML;

import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigitalScopeRoot;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.bind.annotation.adapters.HexBinaryAdapter;
import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.eclipse.persistence.oxm.annotations.XmlVariableNode;

public class OscilloscopeDataMapAdapter extends XmlAdapter<OscilloscopeDataMapAdapter.AdaptedMap, TreeMap<ZonedDateTime, IDigitalScopeRoot>> {

	public static class AdaptedMap {
	    /**
	     * MOXy names each entry's element after that entry's key field instead of using a fixed
	     * element name.
	     */
	    @XmlVariableNode("key")
	    List<AdaptedEntry> entries = new ArrayList<AdaptedEntry>();
	}

	public static class AdaptedEntry {
	    /**
	     * Transient so the key appears only as the element name chosen by the variable node, not
	     * also as child content.
	     */
	    @XmlTransient
	    @XmlJavaTypeAdapter(ZonedDateTimeAdapter.class)
	    public ZonedDateTime key;

	    @XmlValue
	    @XmlJavaTypeAdapter(HexBinaryAdapter.class)
	    public IDigitalScopeRoot value;
	}
	
    @Override
    public AdaptedMap marshal(TreeMap<ZonedDateTime, IDigitalScopeRoot> map) throws Exception {
    	AdaptedMap result = new AdaptedMap();
        AdaptedEntry adaptedEntry;
        // TreeMap iteration is sorted by key, so the entries come out oldest timestamp first; an
        // empty map gives an empty entry list.
        for (Map.Entry<ZonedDateTime, IDigitalScopeRoot> item : map.entrySet()) {
        	adaptedEntry = new AdaptedEntry();
            adaptedEntry.key = item.getKey();
            adaptedEntry.value = item.getValue();
            result.entries.add(adaptedEntry);
        }
        return(result);
    }
    
	@Override
	public TreeMap<ZonedDateTime, IDigitalScopeRoot> unmarshal(AdaptedMap adaptedMap) throws Exception {
        List<AdaptedEntry> adaptedEntries = adaptedMap.entries;
		TreeMap<ZonedDateTime, IDigitalScopeRoot> map = new TreeMap<ZonedDateTime, IDigitalScopeRoot>();
        // Input order does not matter because the TreeMap re-sorts; if two entries share a key,
        // the later one overwrites the earlier.
        for(AdaptedEntry adaptedEntry : adaptedEntries) {
            map.put(adaptedEntry.key, adaptedEntry.value);
        }
        return map;
	}

}
