/*
 * Visitor over the oscilloscope model that yields at most one channel as its result.
 */
package eu.veltanix.xltp.ApplicationXML.OscilloscopeVisitors;

import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeSelectableChannel;

public interface IOscilloscopeConfigModelChannelNameVisitor extends
		IOscilloscopeModelVisitor {
	IOscilloscopeSelectableChannel getVisitResult();
}
