package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ObjectDictionary;

import eu.veltanix.xltp.ApplicationXML.ObjectDictionary.IAbstractObjectDictionaryXMLNode;
import eu.veltanix.xltp.ApplicationXML.ObjectDictionary.IObjectDictionaryObjectXMLNode;
import eu.veltanix.xltp.ApplicationXML.ObjectDictionary.IObjectDictionaryRootXMLNode;
import eu.veltanix.xltp.ApplicationXML.ObjectDictionaryVisitors.IObjectDictionaryModelVisitor;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Serves as the shared base for object dictionary nodes, giving each node its own
 * PropertyChangeSupport and visitor entry point. Adding a listener to a root node, or removing one
 * from it, repeats the same call on each of the root's current objects. One registration on the
 * root therefore also hears the events its entries fire.
 */
public abstract class AbstractObjectDictionaryXMLNode implements IAbstractObjectDictionaryXMLNode {

	/**
	 * Protected so subclass setters can fire through it; the event source is the node itself.
	 */
	protected PropertyChangeSupport pcs = new PropertyChangeSupport(this);
	
	public void accept(IObjectDictionaryModelVisitor visitor) {
		visitor.visit(this);		
	}
	
	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
		// Only objects present now receive the listener, so entries added to the list later get
		// none until it is registered again; a null list is skipped.
		if(this instanceof IObjectDictionaryRootXMLNode && ((IObjectDictionaryRootXMLNode) this).getObjects() != null) {
			for (IObjectDictionaryObjectXMLNode item : ((IObjectDictionaryRootXMLNode) this).getObjects()) {
				item.addPropertyChangeListener(listener);				
			}
		}
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(listener);
		if(this instanceof IObjectDictionaryRootXMLNode && ((IObjectDictionaryRootXMLNode) this).getObjects() != null) {
			for (IObjectDictionaryObjectXMLNode item : ((IObjectDictionaryRootXMLNode) this).getObjects()) {
				item.removePropertyChangeListener(listener);				
			}
		}
	}
	
}
