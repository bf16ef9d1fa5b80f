/*
 * Holds the identity of an oscilloscope configuration (name, hash, parameter-table identifier,
 * acquisition and save times) and maps it to and from XML with JAXB. Because the access type is
 * NONE, only the getters marked with XmlElement become XML elements, and they are written in the
 * propOrder sequence. Setters store the new value and then notify listeners through the inherited
 * pcs, so a UI or model can track edits. The file name is kept in memory but never written to or
 * read from the XML.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.OscilloscopeDAQConfigXML;

import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeModelIdentifier;

import java.time.ZonedDateTime;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * When unmarshalling, JAXB creates instances through
 * ObjectFactory.createIOscilloscopeModelIdentifier instead of calling the constructor directly.
 * The propOrder fixes the order of the child elements.
 */
@XmlType(//
		name = "modelIdentifier", //
		propOrder = { //
				"configurationName", //
				"configurationHash", //
				"paramTableIdentifier", //
				"acquisitionTime", //
				"configSaveTime" }, //
		factoryClass = ObjectFactory.class, //
		factoryMethod = "createIOscilloscopeModelIdentifier" //
)
@XmlAccessorType(XmlAccessType.NONE)
public class OscilloscopeModelIdentifier extends AbstractOscilloscope implements IOscilloscopeModelIdentifier {

	// Excluded from the XML: its getter is XmlTransient and the field is not in propOrder.
	private String fileName;
	private String configurationName;
	private String configurationHash;
	private String paramTableIdentifier;
	private ZonedDateTime acquisitionTime;
	private ZonedDateTime configSaveTime;

	public OscilloscopeModelIdentifier() {

	}

	// Assigns fields directly rather than through the setters, so no property change events fire
	// during the copy. A null argument throws NullPointerException.
	public OscilloscopeModelIdentifier(IOscilloscopeModelIdentifier modelIdentifier) {
		this.configurationName = modelIdentifier.getConfigurationName();
		this.configurationHash = modelIdentifier.getConfigurationHash();
		this.paramTableIdentifier = modelIdentifier.getParamTableIdentifier();
		this.acquisitionTime = modelIdentifier.getAcquisitionTime();
		this.configSaveTime = modelIdentifier.getConfigSaveTime();
		this.fileName = modelIdentifier.getFileName();
	}

	public void setConfigurationName(String configurationName) {
		// The old value is read before the field is overwritten so listeners receive both the
		// previous and the new value.
		String oldValue = this.getConfigurationName(); 
		this.configurationName = configurationName;
		pcs.firePropertyChange("configurationName", oldValue, configurationName);
	}

	@Override
	public void setParamTableIdentifier(String paramTableIdentifier) {
		String oldValue = this.getParamTableIdentifier();
		this.paramTableIdentifier = paramTableIdentifier;
		pcs.firePropertyChange("paramTableIdentifier", oldValue, paramTableIdentifier);
	}

	public void setAcquisitionTime(ZonedDateTime acquisitionTime) {
		ZonedDateTime oldValue = this.getAcquisitionTime();
		this.acquisitionTime = acquisitionTime;
		pcs.firePropertyChange("acquisitionTime", oldValue, acquisitionTime);
	}

	public void setConfigSaveTime(ZonedDateTime configSaveTime) {
		ZonedDateTime oldValue = this.getConfigSaveTime();
		this.configSaveTime = configSaveTime;
		pcs.firePropertyChange("configSaveTime", oldValue, configSaveTime);
	}

	public void setConfigurationHash(String configurationHash) {
		String oldValue = this.getConfigurationHash();
		this.configurationHash = configurationHash;
		pcs.firePropertyChange("configurationHash", oldValue, configurationHash);
	}

	// Unlike the other setters, this one fires no property change event.
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@XmlTransient
	@Override
	public String getFileName() {
		return fileName;
	}

	@XmlElement
	@Override
	public String getConfigurationName() {
		return configurationName;
	}

	@XmlElement
	@Override
	public String getParamTableIdentifier() {
		return paramTableIdentifier;
	}

	// ZonedDateTimeAdapter converts the time to and from its XML text form in both directions.
	@XmlElement
	@XmlJavaTypeAdapter(ZonedDateTimeAdapter.class)
	@Override
	public ZonedDateTime getAcquisitionTime() {
		return acquisitionTime;
	}

	@XmlElement
	@XmlJavaTypeAdapter(ZonedDateTimeAdapter.class)
	@Override
	public ZonedDateTime getConfigSaveTime() {
		return configSaveTime;
	}

	@XmlElement
	@Override
	public String getConfigurationHash() {
		return configurationHash;
	}
}
