/*
 * Lets callers attach and detach java.beans PropertyChangeListener objects that are told about
 * property changes on a node.
 */
package eu.veltanix.xltp.ApplicationXML.ParamTableXML;

import java.beans.PropertyChangeListener;

public interface IXmlParamTablePropertyChange
{
    void addPropertyChangeListener(PropertyChangeListener paramTablePropertyChangeListener);

    void removePropertyChangeListener(PropertyChangeListener paramTablePropertyChangeListener);
}
