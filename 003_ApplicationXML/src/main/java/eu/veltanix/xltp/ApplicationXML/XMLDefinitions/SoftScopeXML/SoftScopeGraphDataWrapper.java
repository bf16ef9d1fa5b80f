/*
 * Holds one graph so that it appears as a graph child element inside the surrounding data element.
 * The type attribute tells JAXB to build SoftScopeGraphData when reading, since the property is
 * typed only by the interface.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.SoftScopeXML;

import eu.veltanix.xltp.ApplicationXML.SoftScopeXML.ISoftScopeGraphData;
import eu.veltanix.xltp.ApplicationXML.SoftScopeXML.ISoftScopeGraphDataWrapper;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.NONE)
public class SoftScopeGraphDataWrapper implements ISoftScopeGraphDataWrapper
{
	private ISoftScopeGraphData graph;

	  @XmlElement(type = SoftScopeGraphData.class)
	  public ISoftScopeGraphData getGraph()
	  {
	    return graph;
	  }

	@Override
	public void setGraph(ISoftScopeGraphData newGraph) {
		this.graph=newGraph;		
	}
	  
}
