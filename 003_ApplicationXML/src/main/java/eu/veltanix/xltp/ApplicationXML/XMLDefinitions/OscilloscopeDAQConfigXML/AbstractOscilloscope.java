/*
 * Base class for the oscilloscope configuration model elements. JAXB does not map it as a type of
 * its own (@XmlTransient), and it gives each subclass a PropertyChangeSupport and a visitor entry
 * point. Adding or removing a listener on an element also applies it down the element tree. A root
 * configuration forwards it to its model identifier, its DAQ configuration and every available
 * channel, and a selectable channel forwards it to its child channels. Forwarding happens once, at
 * call time, so elements attached to the tree later do not get listeners that were registered
 * earlier.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.OscilloscopeDAQConfigXML;

import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IAbstractOscilloscope;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeRootConfiguration;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeSelectableChannel;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeVisitors.IOscilloscopeModelVisitor;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.xml.bind.annotation.XmlTransient;

@XmlTransient
public abstract class AbstractOscilloscope implements IAbstractOscilloscope{


	/**
	 * Protected so subclasses fire their own change events through it; each instance owns one,
	 * with itself as the event source.
	 */
	protected PropertyChangeSupport pcs;
	
	public AbstractOscilloscope() {
		this.pcs = new PropertyChangeSupport(this);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
		// root configuration
		if(this instanceof OscilloscopeRootConfiguration) {
			IOscilloscopeRootConfiguration config = (IOscilloscopeRootConfiguration)this;
			config.getModelIdentifier().addPropertyChangeListener(listener);
			config.getDaqConfiguration().addPropertyChangeListener(listener);
			for(IOscilloscopeSelectableChannel item : config.getAvailableChannels()) {
				item.addPropertyChangeListener(listener);
			}
		}
		else if(this instanceof OscilloscopeModelIdentifier) {
			// no nested elements to register on
		}
		else if(this instanceof OscilloscopeDAQConfiguration) {
			// no nested elements to register on
		}
		else if(this instanceof OscilloscopeSelectableChannel) {
			IOscilloscopeSelectableChannel selectableChannel = (IOscilloscopeSelectableChannel)this;
			if(selectableChannel.getChildrenChannels() != null) {
				// Each child's own add method runs, so for children that inherit this one the
				// listener reaches every nested level.
				for(IOscilloscopeSelectableChannel item : selectableChannel.getChildrenChannels()) {
					item.addPropertyChangeListener(listener);
				}
			}
		}
	}
	
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		// Mirrors addPropertyChangeListener branch for branch, so a listener is removed from the
		// same elements it was forwarded to, as long as the tree has not changed in between.
		pcs.removePropertyChangeListener(listener);
		// root configuration
		if(this instanceof OscilloscopeRootConfiguration) {
			IOscilloscopeRootConfiguration config = (IOscilloscopeRootConfiguration)this;
			config.getModelIdentifier().removePropertyChangeListener(listener);
			config.getDaqConfiguration().removePropertyChangeListener(listener);
			for(IOscilloscopeSelectableChannel item : config.getAvailableChannels()) {
				item.removePropertyChangeListener(listener);
			}
		}
		else if(this instanceof OscilloscopeModelIdentifier) {
			// no nested elements to unregister from
		}
		else if(this instanceof OscilloscopeDAQConfiguration) {
			// no nested elements to unregister from
		}
		else if(this instanceof OscilloscopeSelectableChannel) {
			IOscilloscopeSelectableChannel selectableChannel = (IOscilloscopeSelectableChannel)this;
			if(selectableChannel.getChildrenChannels() != null) {
				for(IOscilloscopeSelectableChannel item : selectableChannel.getChildrenChannels()) {
					item.removePropertyChangeListener(listener);
				}
			}
		}
	}
	

	public void accept(IOscilloscopeModelVisitor visitor) {
		// The visit overload is chosen at compile time from this abstract type, not from the
		// runtime subclass.
		visitor.visit(this);
	}
}
