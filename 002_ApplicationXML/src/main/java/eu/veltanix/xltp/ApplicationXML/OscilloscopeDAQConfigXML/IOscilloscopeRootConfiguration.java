/*
 * Describes the root of an oscilloscope configuration model, which is itself an
 * IAbstractOscilloscope node and gathers the channel list, a model identifier, a DAQ
 * configuration, a set of cursors and a set of ZonedDateTime data references.
 */
package eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.Set;

public interface IOscilloscopeRootConfiguration extends
		IAbstractOscilloscope {
	public List<IOscilloscopeSelectableChannel> getAvailableChannels();
	public void setAvailableChannels(
			List<IOscilloscopeSelectableChannel> channels);
	public IOscilloscopeModelIdentifier getModelIdentifier();
	public IOscilloscopeDAQConfiguration getDaqConfiguration();
	public void setModelIdentifier(IOscilloscopeModelIdentifier identifier);
	public void setDaqConfiguration(IOscilloscopeDAQConfiguration identifier);
	Set<IOscilloscopeCursor> getDefinedCursors();
	void setDefinedCursors(
			Set<IOscilloscopeCursor> definedCursors);	
	void setAcquiredData(Set<ZonedDateTime> data);
	Set<ZonedDateTime> getAcquiredData();	
	/**
	 * Adding and removing a single reference both return a boolean; what that result signals is
	 * left to the implementing class.
	 */
	public boolean addDataReference(ZonedDateTime time);
	public boolean removeDataReference(ZonedDateTime time);
}
