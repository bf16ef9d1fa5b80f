/*
 * Visits any IAbstractOscilloscope node and returns a boolean for each visited node.
 */
package eu.veltanix.xltp.ApplicationXML.OscilloscopeVisitors;

import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IAbstractOscilloscope;

public interface IOscilloscopeModelVisitor {
	<T extends IAbstractOscilloscope> boolean visit(T object);
}
