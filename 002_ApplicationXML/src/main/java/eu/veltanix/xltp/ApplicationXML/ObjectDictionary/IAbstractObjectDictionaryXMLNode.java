package eu.veltanix.xltp.ApplicationXML.ObjectDictionary;

import eu.veltanix.xltp.ApplicationXML.ObjectDictionaryVisitors.IObjectDictionaryModelVisitor;

import java.beans.PropertyChangeListener;

public interface IAbstractObjectDictionaryXMLNode
{

    /**
     * Add a listener to the current node.
     * @param propertyChangeListener listener to be added as a property change of the Object Dictionary node
     */
    public void addPropertyChangeListener( PropertyChangeListener propertyChangeListener );

    /**
     * Removes property change listener from the Object Dictionary Node invoking this method
     * @param propertyChangeListener listener reference
     */
    public void removePropertyChangeListener( PropertyChangeListener propertyChangeListener );

    /**
     * Accepts visitor and delegates its visiting to the objects which belong to the
     * particular tree node
     * @param visitor an object which will act on a particular object dictionary node. Delegation
     *                of responsibilities
     */
    public void accept( IObjectDictionaryModelVisitor visitor  );
}
