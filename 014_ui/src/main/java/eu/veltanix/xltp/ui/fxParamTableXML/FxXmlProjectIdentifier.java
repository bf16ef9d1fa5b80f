/*
 * Exposes the identifying fields of a parameter-table project as JavaFX string properties over the
 * model bean: description, UUID, version, time stamp, table id and application id. The constructor
 * builds writable JavaBean adapters, but every accessor returns them typed as
 * ReadOnlyStringProperty. Through these methods, callers can bind to the values but cannot set
 * them.
 */
package eu.veltanix.xltp.ui.fxParamTableXML;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlProjectIdentifier;

import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.property.adapter.JavaBeanStringPropertyBuilder;

public class FxXmlProjectIdentifier {

    private StringProperty projectDescription;
    private StringProperty projectUUID;
    private StringProperty projectVersion;
    private StringProperty projectTimeStamp;
    private StringProperty paramTableId;
    private StringProperty applicationId;

    /**
     * Because the adapters are writable, each one needs both a getter and a setter for its name on
     * the bean's class, even though this class hands them out read-only. Without either, the
     * constructor throws NoSuchMethodException.
     */
    public FxXmlProjectIdentifier(IXmlProjectIdentifier xmlProjectIdentifier) throws NoSuchMethodException {
        projectDescription = JavaBeanStringPropertyBuilder.create().bean(xmlProjectIdentifier).name("projectDescription").build();
        projectUUID = JavaBeanStringPropertyBuilder.create().bean(xmlProjectIdentifier).name("projectUUID").build();
        projectVersion = JavaBeanStringPropertyBuilder.create().bean(xmlProjectIdentifier).name("projectVersion").build();
        projectTimeStamp = JavaBeanStringPropertyBuilder.create().bean(xmlProjectIdentifier).name("projectTimeStamp").build();
        paramTableId = JavaBeanStringPropertyBuilder.create().bean(xmlProjectIdentifier).name("paramTableId").build();
        applicationId = JavaBeanStringPropertyBuilder.create().bean(xmlProjectIdentifier).name("applicationId").build();
    }

    /**
     * Only the declared return type is narrowed; the object returned is still the writable adapter
     * stored in the field.
     */
    public ReadOnlyStringProperty projectUUIDProperty() {
        return projectUUID;
    }

    public ReadOnlyStringProperty projectDescriptionProperty() {
        return projectDescription;
    }

    public ReadOnlyStringProperty projectVersionProperty() {
        return projectVersion;
    }

    public ReadOnlyStringProperty projectTimeStampProperty() {
        return projectTimeStamp;
    }
    
    public ReadOnlyStringProperty paramTableIdProperty() {
        return paramTableId;
    }

    public ReadOnlyStringProperty applicationIdProperty() {
        return applicationId;
    }
}
