/*
 * Holds the acquired samples of one oscilloscope channel as an ordered list, which JAXB writes as
 * a samples wrapper element with one sample child per entry.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.OscilloscopeDAQConfigXML;

import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeChannelRealData;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeDataSample;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

/**
 * NONE access maps only annotated members, so the samples list is bound solely through the
 * annotated getter.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(name="oscilloscopeChannelRealData", propOrder = {"samples"}, factoryClass = ObjectFactory.class, factoryMethod = "createIOscilloscopeChannelRealData")
public class OscilloscopeChannelRealData implements IOscilloscopeChannelRealData {

	private List<IOscilloscopeDataSample> samples;
	
	public OscilloscopeChannelRealData() {
		samples = new ArrayList<IOscilloscopeDataSample>();
	}
	
	// Copies every sample into a new OscilloscopeDataSample, so the copy's sample objects are
	// separate from the source's, while the time and value objects inside them are shared.
	public OscilloscopeChannelRealData(IOscilloscopeChannelRealData acquisitionData) {
		this();
		for(IOscilloscopeDataSample sample : acquisitionData.getSamples()) {
			this.addSample(new OscilloscopeDataSample(sample));
		}
	}
	
	@XmlElementWrapper(name = "samples")
	@XmlElement(name = "sample", type= OscilloscopeDataSample.class)
	@Override
	public List<IOscilloscopeDataSample> getSamples() {
		return samples;
	}
	
	// Stores the given list itself, so later addSample calls write into the caller's list.
	public void setSamples(List<IOscilloscopeDataSample> samples) {
		this.samples = samples;
	}
	
	@Override
	public void addSample(IOscilloscopeDataSample sample) {
		samples.add(sample);
	}

}
