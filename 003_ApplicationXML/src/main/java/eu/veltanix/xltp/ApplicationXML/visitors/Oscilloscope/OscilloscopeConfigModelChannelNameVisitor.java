/*
 * Searches an oscilloscope channel tree for the leaf channel whose full name equals a target
 * string. From the root it descends depth first, entering only channels whose full name is a
 * prefix of the target, and stops at the first exact match, which getVisitResult then returns. The
 * shared result flag carries the match outcome up through nested accept calls so that every loop
 * can break early.
 */
package eu.veltanix.xltp.ApplicationXML.visitors.Oscilloscope;

import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IAbstractOscilloscope;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeDAQConfiguration;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeModelIdentifier;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeRootConfiguration;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeSelectableChannel;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeVisitors.IOscilloscopeConfigModelChannelNameVisitor;

import java.util.List;

public class OscilloscopeConfigModelChannelNameVisitor implements IOscilloscopeConfigModelChannelNameVisitor {
			
	private String targetChannelName;
	
	private IOscilloscopeSelectableChannel foundItem;
	
	/**
	 * Set by leaf comparisons and read by each loop after accept; it is also what visit returns.
	 */
	private boolean result = false;
	
	public OscilloscopeConfigModelChannelNameVisitor(String targetChannelName) {
		this.targetChannelName = targetChannelName;
	}
	
	public IOscilloscopeSelectableChannel getVisitResult() {
		return foundItem;
	}

	@Override
	public <T extends IAbstractOscilloscope> boolean visit(T listNode) {
		if(listNode instanceof IOscilloscopeRootConfiguration) {
			List<IOscilloscopeSelectableChannel> visitChannelChilds = ((IOscilloscopeRootConfiguration)listNode).getAvailableChannels();
			for(IOscilloscopeSelectableChannel currentChannel : visitChannelChilds) {
				String currentChannelName = currentChannel.getChannelFullName();
				// Prefix pruning: for target "A/B", top-level channel "A" is entered and "C" is
				// skipped; a plain prefix test would also enter "A" for target "AB", leaving the
				// final decision to the exact leaf comparison.
				boolean iterateNode = targetChannelName.startsWith(currentChannelName);
				if(iterateNode) {
					currentChannel.accept(this);
					if(result) break;
				}
			}
		} else if(listNode instanceof IOscilloscopeSelectableChannel) {
			
			IOscilloscopeSelectableChannel currentConfigNode = (IOscilloscopeSelectableChannel)listNode;
			String currentChannelName = currentConfigNode.getChannelFullName();
			int currentRemoteIndex = currentConfigNode.getRemoteIndex();
			if(currentRemoteIndex >= 0) {
				// A non-negative remote index marks a leaf channel
				result = targetChannelName.equals(currentChannelName);
				if(result) {
					foundItem = currentConfigNode;
				}
			} else {
				// Iterate children if any ---> If no children, this is not the target
				if(targetChannelName.startsWith(currentChannelName)) {
					for(IOscilloscopeSelectableChannel childItem : currentConfigNode.getChildrenChannels()) {
						childItem.accept(this);
						if(result) {
							break;
						}
					}
				}
			}
		} else if(listNode instanceof IOscilloscopeModelIdentifier) {
			// Model identifier and DAQ configuration nodes make visit report true without any
			// channel match.
			result = true;
		} else if(listNode instanceof IOscilloscopeDAQConfiguration) {
			result = true;
		}
		return result;
	}

}
