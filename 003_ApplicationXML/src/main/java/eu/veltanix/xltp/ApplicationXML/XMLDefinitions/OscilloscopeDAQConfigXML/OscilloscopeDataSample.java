/*
 * One time/value point of channel data, bound to the dataSample XML type with time written before
 * value.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.OscilloscopeDAQConfigXML;

import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeDataSample;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.NONE)
@XmlType(name = "dataSample", propOrder = { "time", "value" }, factoryClass = ObjectFactory.class, factoryMethod = "createIOscilloscopeDataSample")
public class OscilloscopeDataSample implements IOscilloscopeDataSample {

	// Declared as Number so any numeric type can be stored; both fields stay null until a setter
	// or the copy constructor assigns them.
	private Number time;
	private Number value;
	
	public OscilloscopeDataSample() {
		
	}
	
	// Copies the two Number references from any IOscilloscopeDataSample implementation into this
	// JAXB-mapped class.
	public OscilloscopeDataSample(IOscilloscopeDataSample sample) {
		this.time = sample.getTime();
		this.value = sample.getValue();
	}

	@XmlElement
	@Override
	public Number getTime() {
		return time;
	}

	@Override
	public void setTime(Number time) {
		this.time = time;
	}

	@XmlElement
	@Override
	public Number getValue() {
		return value;
	}

	@Override
	public void setValue(Number value) {
		this.value = value;
	}

}
