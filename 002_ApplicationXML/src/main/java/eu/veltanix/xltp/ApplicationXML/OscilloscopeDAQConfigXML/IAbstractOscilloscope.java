package eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML;

import eu.veltanix.xltp.ApplicationXML.OscilloscopeVisitors.IOscilloscopeModelVisitor;

import java.beans.PropertyChangeListener;

public interface IAbstractOscilloscope
{
    /**
     * Method for adding a listener to the Oscilloscope Configuration components of the data model
     * of the oscilloscope. The property change support handles updates in the existing
     * configuration for DAQ. Each model aggregate which inherits from this interface
     * possesses an implementation of property change support.
     *
     * @param propertyChangeListener listener to be added to the Oscilloscope module
     */
    public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener);

    /**
     * Removes a listener from the Oscilloscope Configuration. The property change
     * support handles  updates in the existing configuration for DAQ for each
     * configuration item which inherits from this interface
     *
     * @param propertyChangeListener to be removed form the Property change listeners
     */
    public void removePropertyChangeListener(PropertyChangeListener propertyChangeListener);

    /**
     * Accepts the {@link IOscilloscopeModelVisitor} for evaluating state of the data to be
     * carried by the synchronization elements of the Oscilloscope
     *
     * @param oscilloscopeModelVisitor delegated visitor for visiting the object at run-time
     */
    public void accept( IOscilloscopeModelVisitor oscilloscopeModelVisitor );
}
