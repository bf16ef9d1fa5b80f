/*
 * Holds one oscilloscope's XML root configuration: its model identifier, acquisition settings,
 * selectable channels, defined cursors and the time stamps of acquired data sets. The named object
 * graphs let marshalling write a subset: settings and channels only, everything, or the model
 * identifier alone. Setting the model identifier or the acquisition settings notifies listeners
 * through the inherited pcs; the collection setters do not. The copy constructor copies each
 * nested object through its concrete class's copy constructor. Time stamps sit in a set ordered
 * newest first.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.OscilloscopeDAQConfigXML;

import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeCursor;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeDAQConfiguration;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeModelIdentifier;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeRootConfiguration;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeSelectableChannel;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.eclipse.persistence.oxm.annotations.XmlNamedAttributeNode;
import org.eclipse.persistence.oxm.annotations.XmlNamedObjectGraph;
import org.eclipse.persistence.oxm.annotations.XmlNamedObjectGraphs;

@XmlType(//
		name = "oscilloscopeRootConfiguration", //
		propOrder = { //
				"modelIdentifier", //
				"daqConfiguration", //
				"availableChannels", //
				"definedCursors", //
				"acquiredData" //
		}, //
		factoryClass = ObjectFactory.class, //
		factoryMethod = "createIOscilloscopeRootConfiguration" //
)
@XmlNamedObjectGraphs({
        // Leaves out cursors and acquired data, and passes the same graph name down to the
        // channels, so which channel fields appear depends on that class's graph of this name.
        @XmlNamedObjectGraph(
                name = "DAQConfigGraph",
                attributeNodes = {@XmlNamedAttributeNode("modelIdentifier"),
                @XmlNamedAttributeNode("daqConfiguration"),
                @XmlNamedAttributeNode(value = "availableChannels", subgraph = "DAQConfigGraph")},
            subclassSubgraphs = {}
        ),
        @XmlNamedObjectGraph(
                name = "DAQDataGraph",
                attributeNodes = {@XmlNamedAttributeNode("modelIdentifier"),
                    @XmlNamedAttributeNode("daqConfiguration"),
                    @XmlNamedAttributeNode(value = "availableChannels", subgraph = "DAQDataGraph"),
                    @XmlNamedAttributeNode("definedCursors"),
                    @XmlNamedAttributeNode("acquiredData")},
                subclassSubgraphs = {}
        ),
        @XmlNamedObjectGraph(
                name = "ModelInfo",
                attributeNodes = {@XmlNamedAttributeNode("modelIdentifier")},
                subclassSubgraphs = {}
        )
})
@XmlRootElement(name ="oscilloscopeRootConfiguration")
public class OscilloscopeRootConfiguration extends AbstractOscilloscope
        implements IOscilloscopeRootConfiguration {

    private IOscilloscopeModelIdentifier modelIdentifier;
    private IOscilloscopeDAQConfiguration daqConfiguration;
    private List<IOscilloscopeSelectableChannel> availableChannels;
    private Set<IOscilloscopeCursor> definedCursors;
    private Set<ZonedDateTime> acquiredData;
    // Shared by every instance so all time stamp sets sort the same way; for 10:00 and 09:00 in
    // one zone, compareTo is positive, the negation makes it negative, and 10:00 comes first.
    private static Comparator<ZonedDateTime> comparator = new Comparator<ZonedDateTime>() {
        @Override
        public int compare(ZonedDateTime o1, ZonedDateTime o2) {
            /* Descending order: newest time stamps first */
            return -o1.compareTo(o2);
        }
    };

    // Starts every member as an empty, non-null object so the getters and the add and remove
    // methods work at once; the two property-firing setters report null as the old value here.
    public OscilloscopeRootConfiguration() {
        setModelIdentifier(new OscilloscopeModelIdentifier());
        setDaqConfiguration(new OscilloscopeDAQConfiguration());
        setDefinedCursors(new HashSet<IOscilloscopeCursor>());
        setAvailableChannels(new ArrayList<IOscilloscopeSelectableChannel>());
        // Assigned directly, not through the setter, so the set gets the newest-first comparator.
        acquiredData = new TreeSet<>(comparator);
    }

    // Needs a non-null source whose collections are non-null, or the loops throw
    // NullPointerException.
    public OscilloscopeRootConfiguration(IOscilloscopeRootConfiguration source) {
        setModelIdentifier(new OscilloscopeModelIdentifier(source.getModelIdentifier()));
        setDaqConfiguration(new OscilloscopeDAQConfiguration(source.getDaqConfiguration()));
        setDefinedCursors(new HashSet<IOscilloscopeCursor>());
        for (IOscilloscopeCursor cursor : source.getDefinedCursors()) {
            IOscilloscopeCursor cloned = new OscilloscopeCursor(cursor);
            getDefinedCursors().add(cloned);
        }
        setAvailableChannels(new ArrayList<IOscilloscopeSelectableChannel>());
        for (IOscilloscopeSelectableChannel channel : source.getAvailableChannels()) {
            IOscilloscopeSelectableChannel cloned = new OscilloscopeSelectableChannel(channel);
            getAvailableChannels().add(cloned);
        }
        // Time stamps are added as they are, since ZonedDateTime is immutable, and are re-sorted
        // newest first whatever order the source set used.
        acquiredData = new TreeSet<>(comparator);
        for (ZonedDateTime item : source.getAcquiredData()) {
            acquiredData.add(item);
        }
    }

    public void setModelIdentifier(IOscilloscopeModelIdentifier modelIdentifier) {
        // Read before the assignment so listeners get the value being replaced.
        IOscilloscopeModelIdentifier oldValue = this.getModelIdentifier();
        this.modelIdentifier = modelIdentifier;
        this.pcs.firePropertyChange("modelIdentifier", oldValue, modelIdentifier);
    }

    public void setDaqConfiguration(IOscilloscopeDAQConfiguration daqConfiguration) {
        IOscilloscopeDAQConfiguration oldValue = this.getDaqConfiguration();
        this.daqConfiguration = daqConfiguration;
        this.pcs.firePropertyChange("daqConfiguration", oldValue, daqConfiguration);
    }

    @XmlElementWrapper(name = "availableChannels")
    @XmlElement(name = "channel", type = OscilloscopeSelectableChannel.class)
    @Override
    public List<IOscilloscopeSelectableChannel> getAvailableChannels() {
        return availableChannels;
    }

    @Override
    public void setAvailableChannels(List<IOscilloscopeSelectableChannel> availableChannels) {
        // Keeps the caller's list itself, so later changes to that list show here, and fires no
        // property change.
        this.availableChannels = availableChannels;
    }

    @XmlElement(type = OscilloscopeModelIdentifier.class)
    @Override
    public IOscilloscopeModelIdentifier getModelIdentifier() {
        return modelIdentifier;
    }

    @XmlElement(type = OscilloscopeDAQConfiguration.class)
    @Override
    public IOscilloscopeDAQConfiguration getDaqConfiguration() {
        return daqConfiguration;
    }


    public void setDefinedCursors(Set<IOscilloscopeCursor> newDefinedCursors) {
        // Like the channel setter, stores the given set and notifies no one.
        this.definedCursors = newDefinedCursors;
    }

    @XmlElementWrapper(name = "definedCursors")
    @XmlElement(name = "definedCursor", type = OscilloscopeCursor.class)
    @Override
    public Set<IOscilloscopeCursor> getDefinedCursors() {
        return definedCursors;
    }

    // Each time stamp is written as an acquiredData element converted by ZonedDateTimeAdapter.
    @XmlElement
    @XmlJavaTypeAdapter(ZonedDateTimeAdapter.class)
    @Override
    public Set<ZonedDateTime> getAcquiredData() {
    	return  acquiredData;
    }
    
    // Replaces the sorted set outright; a set built without the comparator loses the newest-first
    // order, and later adds and removes use whatever rules it has.
    public void setAcquiredData(Set<ZonedDateTime> acquiredData) {
    	this.acquiredData = acquiredData;
    }
    
    // Returns false and keeps the set unchanged when a time stamp that compares as equal is
    // already present.
    public boolean addDataReference(ZonedDateTime timeStamp) {
    	return acquiredData.add(timeStamp);
    }

    // Matches by the set's comparator, so the key must compare as equal to a stored stamp; returns
    // false when none does.
    public boolean removeDataReference(ZonedDateTime key) {
    	return acquiredData.remove(key);
    }
}
