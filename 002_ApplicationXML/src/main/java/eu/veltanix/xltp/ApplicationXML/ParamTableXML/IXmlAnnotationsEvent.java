/*
 * Holds the event annotation fields: name, severity, description and tag as text, an integer
 * index, an active flag and a list of parameter references.
 */
package eu.veltanix.xltp.ApplicationXML.ParamTableXML;

import java.util.List;

public interface IXmlAnnotationsEvent
{
    String getEventName();

    void setEventName(String eventName);

    String getEventSeverity();

    void setEventSeverity(String eventSeverity);

    String getEventDescription();

    void setEventDescription(String eventDescription);

    /**
     * Each parameter is held as an IXmlEventParamReference, which names the parameter and carries
     * two integer indexes.
     */
    List<IXmlEventParamReference> getEventParams();

    void setEventParams(List<IXmlEventParamReference> eventParams);

    int getEventIndex();

    void setEventIndex(int remoteIndex);

    void setEventTag(String eventTag);

    String getEventTag();

    boolean getActive();

    void setActive(boolean active);
}
