/*
 * Binds one graph of captured data as scale and triggerpos attributes, followed by a tracks
 * wrapper element. The wrapper holds one track element per list entry, each read as
 * SoftScopeTrackData.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.SoftScopeXML;

import eu.veltanix.xltp.ApplicationXML.SoftScopeXML.ISoftScopeGraphData;
import eu.veltanix.xltp.ApplicationXML.SoftScopeXML.ISoftScopeTrackData;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

@XmlAccessorType(XmlAccessType.NONE)
public class SoftScopeGraphData implements ISoftScopeGraphData
{
	private float scale;
	
	private float triggerPos;
	
	private List<ISoftScopeTrackData> tracks;

	@XmlAttribute()
	public float getScale() {
		return scale;
	}

	public void setScale(float scaleValue){
		this.scale=scaleValue;
	}

	@XmlAttribute()
	public float getTriggerpos() {
		return triggerPos;
	}

	public void setTriggerpos(float newTriggerPos){
		this.triggerPos = newTriggerPos;
	}

	/**
	 * The wrapper produces <tracks><track/>…</tracks> instead of bare repeated track elements. The
	 * setter stores the list reference as passed, so the caller and this bean share one list
	 * object.
	 */
	@XmlElementWrapper( name = "tracks" )
	@XmlElement(name = "track", type = SoftScopeTrackData.class)
	public List<ISoftScopeTrackData> getTrack() {
		return tracks;
	}

	@Override
	public void setTrack(List<ISoftScopeTrackData> newTrackData) {
		this.tracks=newTrackData;
	}
	
}
