/*
 * One recorded track inside a graph. Name, unit, scale, offset, color, note and time shift are
 * attributes, and a samples wrapper holds one sample element per list entry, each read as
 * SoftScopeSampleData. The type is named track, the same word the graph uses for these elements.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.SoftScopeXML;

import eu.veltanix.xltp.ApplicationXML.SoftScopeXML.ISoftScopeSampleData;
import eu.veltanix.xltp.ApplicationXML.SoftScopeXML.ISoftScopeTrackData;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.NONE)
@XmlType(name = "track")
public class SoftScopeTrackData implements ISoftScopeTrackData
{
	
	private String name;
	
	private String um;
	
	/**
	 * Scale and offset are stored as given; this class applies neither of them to the sample
	 * values.
	 */
	private float scale;
	
	private float offset;
	
	private int color;
	
	private String note;
	
	private float timeShift;
	
	private List<ISoftScopeSampleData> samples; 

	@XmlAttribute ()
	public String getName() {
		return name;
	}

	public void setName(String newName){
		this.name=newName;
	}
	
	@XmlAttribute ()
	public String getUm() {
		return um;
	}

	public void setUm(String newUm){
		this.um=newUm;
	}

	@XmlAttribute ()
	public float getScale() {
		return scale;
	}

	public void setScale(float value){
		this.scale=value;
	}

	@XmlAttribute ()
	public float getOffset() {
		return offset;
	}

	public void setOffset(float value){
		this.offset=value;
	}

	@XmlAttribute()
	public int getColor() {
		return color;
	}

	public void setColor(int value){
		this.color=value;
	}

	@XmlAttribute ()
	public String getNote() {
		return note;
	}
	
	public void setNote(String note){
		this.note=note;
	}

	@XmlAttribute ()
	public float getTimeShift(){
		return timeShift;
	}

	public void setTimeShift(float newShift){
		this.timeShift=newShift;
	}
	
	/**
	 * Samples appear as <samples><sample time="t">v</sample>…</samples>. The list reference is
	 * stored as passed, so changes the caller makes to that list show up in the written XML.
	 */
	@XmlElementWrapper( name = "samples")
	@XmlElement(name = "sample", type = SoftScopeSampleData.class)
	public List<ISoftScopeSampleData> getSamples() {
		return samples;
	}

	@Override
	public void setSamples(List<ISoftScopeSampleData> newSamples) {
		this.samples=newSamples;
	}

}
