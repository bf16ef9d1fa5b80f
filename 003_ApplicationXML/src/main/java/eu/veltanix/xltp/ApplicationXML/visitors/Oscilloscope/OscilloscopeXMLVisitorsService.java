/*
 * OSGi Declarative Services component that creates oscilloscope channel visitors on demand. Each
 * getter returns a new instance carrying its own search target and result state. A visitor is
 * therefore built per traversal and read through its own getter after the walk. The activate and
 * deactivate hooks do nothing.
 */
package eu.veltanix.xltp.ApplicationXML.visitors.Oscilloscope;

import eu.veltanix.xltp.ApplicationXML.OscilloscopeVisitors.IOscilloscopeConfigModelChannelNameVisitor;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeVisitors.IOscilloscopeConfigModelRemoteIndexVisitor;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeVisitors.IOscilloscopeConfigModelSelectedChannelVisitor;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeVisitors.IOscilloscopeConfigModelTriggerChannelVisitor;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeVisitors.IOscilloscopeXMLVisitorsService;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component
public class OscilloscopeXMLVisitorsService implements IOscilloscopeXMLVisitorsService{
	
	@Activate
	public synchronized void activate() {
		
	}
	
	@Deactivate
	public synchronized void deactivate() {
		
	}
	
	public IOscilloscopeConfigModelSelectedChannelVisitor getAcquisitionSelectedVisitor() {
		return new OscilloscopeConfigModelSelectedChannelVisitor();
	}
	
	public IOscilloscopeConfigModelTriggerChannelVisitor getTriggerSelectedVisitor() {
		return new OscilloscopeConfigModelTriggerChannelVisitor();
	}
	
	/**
	 * The requested index is compared only with leaves whose remote index is non-negative.
	 */
	public IOscilloscopeConfigModelRemoteIndexVisitor getRemoteIndexVisitor(int requestedIndex) {
		return new OscilloscopeConfigModelRemoteIndexVisitor(requestedIndex);
	}
	
	/**
	 * The target name must be non-null, since the visitor calls startsWith and equals on it.
	 */
	public IOscilloscopeConfigModelChannelNameVisitor getChannelNameFinderVisitor(String targetChannelName) {
		return new OscilloscopeConfigModelChannelNameVisitor(targetChannelName);
	}
	
}
