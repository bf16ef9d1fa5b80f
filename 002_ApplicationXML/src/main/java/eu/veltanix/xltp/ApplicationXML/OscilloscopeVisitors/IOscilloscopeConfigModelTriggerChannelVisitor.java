/*
 * Visitor over the oscilloscope model that also returns a set of channels, each counted once.
 */
package eu.veltanix.xltp.ApplicationXML.OscilloscopeVisitors;

import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeSelectableChannel;

import java.util.Set;

public interface IOscilloscopeConfigModelTriggerChannelVisitor
	extends IOscilloscopeModelVisitor {
	Set<IOscilloscopeSelectableChannel> getVisitResult();
}
