/*
 * Visitor over the oscilloscope model whose result is a set of channels, so a channel appears at
 * most once.
 */
package eu.veltanix.xltp.ApplicationXML.OscilloscopeVisitors;

import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeSelectableChannel;

import java.util.Set;

public interface IOscilloscopeConfigModelSelectedChannelVisitor
	extends IOscilloscopeModelVisitor {
	Set<IOscilloscopeSelectableChannel> getVisitResult();
}
