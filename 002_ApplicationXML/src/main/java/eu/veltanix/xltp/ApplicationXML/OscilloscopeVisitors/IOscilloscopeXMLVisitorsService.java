/*
 * Hands out the oscilloscope model visitors; two take no argument, while the other two take an int
 * index or a String name as their search key.
 */
package eu.veltanix.xltp.ApplicationXML.OscilloscopeVisitors;

public interface IOscilloscopeXMLVisitorsService {
	public IOscilloscopeConfigModelSelectedChannelVisitor
			getAcquisitionSelectedVisitor();
	public IOscilloscopeConfigModelTriggerChannelVisitor
			getTriggerSelectedVisitor();
	public IOscilloscopeConfigModelRemoteIndexVisitor
			getRemoteIndexVisitor(int remoteIndex);
	public IOscilloscopeConfigModelChannelNameVisitor
			getChannelNameFinderVisitor(String searchName);
}
