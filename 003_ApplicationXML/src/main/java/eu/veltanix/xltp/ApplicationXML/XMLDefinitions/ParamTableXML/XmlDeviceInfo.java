/*
 * Holds the identity, firmware and signature strings reported for a device and binds them to XML
 * as sixteen child elements in the order fixed by propOrder. Only the annotated getters are
 * mapped, and instances come from the object factory's createIXmlDeviceInfo. Each setter publishes
 * a property change through the inherited pcs before returning, so listeners see every edit,
 * including values written through the setters while a document is unmarshalled.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlDeviceInfo;

import java.beans.PropertyChangeEvent;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Each propOrder name must equal a bean property derived from an annotated getter. A listed name
 * with no getter, or a mapped getter missing from the list, makes the JAXB context fail to build,
 * so add or rename an entry together with its getter, its setter and its event name string.
 */
@XmlType (
		propOrder = {
			"protocolsList",
		    "platformOptions",
		    "firmwareRunningTarget",
		    "firmwareSubTarget",
		    "firmwareVersion",
		    "firmwareVerbose",
		    "firmwareSignature",
		    "applicationInfoName",
		    "friendlyName",
		    "recoveryVersion",
		    "applicationUUID",
		    "applicationInfoVersion",
		    "paramTableSignature",
		    "paramTableDefaultsSignature",
		    "deviceName",
		    "deviceSerial"		}
		  ,
 		factoryClass=ObjectFactory.class,
		factoryMethod="createIXmlDeviceInfo"
		)

@XmlAccessorType(XmlAccessType.NONE)
public class XmlDeviceInfo extends XmlParamTablePropertyChange implements IXmlDeviceInfo {

    // Every field starts as null and stays null until its setter runs, and JAXB by default writes
    // no element for a null property.
    private String          protocolsList;
    private String 			platformOptions;
    private String 			firmwareRunningTarget;
    private String 			firmwareSubTarget;

    // Declaration order here has no effect on output; element order comes only from propOrder.
    private String firmwareVersion;
    
    private String          firmwareVerbose;
    private String firmwareSignature;

    private String applicationInfoName;
    private String friendlyName;
    private String recoveryVersion;
    private String applicationUUID;
    private String applicationInfoVersion;
    private String paramTableSignature;
    private String paramTableDefaultsSignature;
    private String deviceName;
    private String deviceSerial;
    
    // Getters hand back the stored string unchanged, with no defaulting, trimming or null
    // replacement.
    @XmlElement
    public String getProtocolsList() {
        return protocolsList;
    }

    @XmlElement
	public String getPlatformOptions() {
		return platformOptions;
	}
    
    @XmlElement
	public String getFirmwareRunningTarget() {
		return firmwareRunningTarget;
	}

	@XmlElement
	public String getFirmwareSubTarget() {
		return firmwareSubTarget;
	}

	@XmlElement
	public String getFirmwareVersion() {
		return firmwareVersion;
	}

    @XmlElement
	public String getFirmwareVerbose() {
		return firmwareVerbose;
	}

    @XmlElement
	public String getFirmwareSignature() {
		return firmwareSignature;
	}

    @XmlElement
	public String getApplicationInfoName() {
		return applicationInfoName;
	}

    @XmlElement
	public String getFriendlyName() {
		return friendlyName;
	}

    @XmlElement
	public String getRecoveryVersion() {
		return recoveryVersion;
	}

    // Kept as an opaque string: nothing here parses or checks its format.
    @XmlElement
	public String getApplicationUUID() {
		return applicationUUID;
	}

    @XmlElement
	public String getApplicationInfoVersion() {
		return applicationInfoVersion;
	}

    @XmlElement
	public String getParamTableSignature() {
		return paramTableSignature;
	}

    @XmlElement
	public String getParamTableDefaultsSignature() {
		return paramTableDefaultsSignature;
	}
    
    @XmlElement
    public String getDeviceName() {
        return deviceName;
    }
 
    @XmlElement
    public String getDeviceSerial() {
        return deviceSerial;
    }

    
	// The event is created before the field is overwritten so it captures the old value, and its
	// property name must match the bean property so that listeners filtering by name receive it.
	public void setProtocolsList(String protocolsList) {
        PropertyChangeEvent event = new PropertyChangeEvent(this, "protocolsList", this.protocolsList, protocolsList);
        this.protocolsList = protocolsList;
        pcs.firePropertyChange(event);
    }

	
	// Every setter repeats these three steps in this order; assigning first would make listeners
	// see the new value as both old and new.
	public void setPlatformOptions(String platformOptions) {
        PropertyChangeEvent event = new PropertyChangeEvent(this, "platformOptions", this.platformOptions, platformOptions);
        this.platformOptions = platformOptions;
        pcs.firePropertyChange(event);
    }

	
	public void setFirmwareRunningTarget(String firmwareRunningTarget) {
        PropertyChangeEvent event = new PropertyChangeEvent(this, "firmwareRunningTarget", this.firmwareRunningTarget, firmwareRunningTarget);
        this.firmwareRunningTarget = firmwareRunningTarget;
        pcs.firePropertyChange(event);
    }

	
	public void setFirmwareSubTarget(String firmwareSubTarget) {
        PropertyChangeEvent event = new PropertyChangeEvent(this, "firmwareSubTarget", this.firmwareSubTarget, firmwareSubTarget);
        this.firmwareSubTarget = firmwareSubTarget;
        pcs.firePropertyChange(event);
    }

	
	// Setting the current value again still builds an event, and whether that event reaches
	// listeners depends on the inherited pcs.
	public void setFirmwareVersion(String firmwareVersion) {
        PropertyChangeEvent event = new PropertyChangeEvent(this, "firmwareVersion", this.firmwareVersion, firmwareVersion);
        this.firmwareVersion = firmwareVersion;
        pcs.firePropertyChange(event);
    }

	
	public void setFirmwareVerbose(String firmwareVerbose) {
        PropertyChangeEvent event = new PropertyChangeEvent(this, "firmwareVerbose", this.firmwareVerbose, firmwareVerbose);
        this.firmwareVerbose = firmwareVerbose;
        pcs.firePropertyChange(event);
    }

	
	public void setFirmwareSignature(String firmwareSignature) {
        PropertyChangeEvent event = new PropertyChangeEvent(this, "firmwareSignature", this.firmwareSignature, firmwareSignature);
        this.firmwareSignature = firmwareSignature;
        pcs.firePropertyChange(event);
    }

	
	// Application fields follow the same capture, assign and fire pattern, so listeners can tell
	// which element changed from the event's property name.
	public void setApplicationInfoName(String applicationInfoName) {
        PropertyChangeEvent event = new PropertyChangeEvent(this, "applicationInfoName", this.applicationInfoName, applicationInfoName);
        this.applicationInfoName = applicationInfoName;
        pcs.firePropertyChange(event);
    }

	
	public void setFriendlyName(String friendlyName) {
        PropertyChangeEvent event = new PropertyChangeEvent(this, "friendlyName", this.friendlyName, friendlyName);
        this.friendlyName = friendlyName;
        pcs.firePropertyChange(event);
    }

	
	public void setRecoveryVersion(String recoveryVersion) {
        PropertyChangeEvent event = new PropertyChangeEvent(this, "recoveryVersion", this.recoveryVersion, recoveryVersion);
        this.recoveryVersion = recoveryVersion;
        pcs.firePropertyChange(event);
    }

	
	public void setApplicationUUID(String applicationUUID) {
        PropertyChangeEvent event = new PropertyChangeEvent(this, "applicationUUID", this.applicationUUID, applicationUUID);
        this.applicationUUID = applicationUUID;
        pcs.firePropertyChange(event);
    }

	
	public void setApplicationInfoVersion(String applicationInfoVersion) {
        PropertyChangeEvent event = new PropertyChangeEvent(this, "applicationInfoVersion", this.applicationInfoVersion, applicationInfoVersion);
        this.applicationInfoVersion = applicationInfoVersion;
        pcs.firePropertyChange(event);
    }

	
	// Signatures are stored and reported exactly as given, with no comparison against other fields
	// and no validation on set.
	public void setParamTableSignature(String paramTableSignature) {
        PropertyChangeEvent event = new PropertyChangeEvent(this, "paramTableSignature", this.paramTableSignature, paramTableSignature);
        this.paramTableSignature = paramTableSignature;
        pcs.firePropertyChange(event);
    }

	
	public void setParamTableDefaultsSignature(String paramTableDefaultsSignature) {
        PropertyChangeEvent event = new PropertyChangeEvent(this, "paramTableDefaultsSignature", this.paramTableDefaultsSignature, paramTableDefaultsSignature);
        this.paramTableDefaultsSignature = paramTableDefaultsSignature;
        pcs.firePropertyChange(event);
    }

	
	// When editing these setters, keep the property-name string, propOrder entry and getter name
	// identical, or listeners and the XML mapping drift apart.
	public void setDeviceName(String deviceName) {
		PropertyChangeEvent event = new PropertyChangeEvent(this, "deviceName", this.deviceName, deviceName);
		this.deviceName = deviceName;
		pcs.firePropertyChange(event);
	}

		
	// Unmarshalling a document that contains a deviceSerial element writes through this setter, so
	// listeners see the load as a change from null.
	public void setDeviceSerial(String deviceSerial) {
		PropertyChangeEvent event = new PropertyChangeEvent(this, "deviceSerial", this.deviceSerial, deviceSerial);
		this.deviceSerial = deviceSerial;
		pcs.firePropertyChange(event);
	}


}
