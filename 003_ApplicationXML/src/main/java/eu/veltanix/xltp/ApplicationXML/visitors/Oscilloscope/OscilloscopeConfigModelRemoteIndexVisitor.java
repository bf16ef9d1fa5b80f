/*
 * Finds the first leaf channel in an oscilloscope channel tree whose remote index equals a
 * requested value. Unlike the name search there is no pruning: starting at the root, every channel
 * group is descended depth first until a leaf matches. After that the shared result flag makes
 * each enclosing loop break, and getVisitResult returns the match.
 */
package eu.veltanix.xltp.ApplicationXML.visitors.Oscilloscope;

import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IAbstractOscilloscope;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeDAQConfiguration;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeModelIdentifier;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeRootConfiguration;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeSelectableChannel;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeVisitors.IOscilloscopeConfigModelRemoteIndexVisitor;

import java.util.List;

public class OscilloscopeConfigModelRemoteIndexVisitor implements IOscilloscopeConfigModelRemoteIndexVisitor {
		
	private int requestedIndex;
	
	private IOscilloscopeSelectableChannel foundItem;
	
	/**
	 * Overwritten at each leaf, so after a full miss it holds the last leaf's false.
	 */
	private boolean result = false;
	
	public OscilloscopeConfigModelRemoteIndexVisitor(int requestedIndex) {
		this.requestedIndex = requestedIndex;
	}
	
	public IOscilloscopeSelectableChannel getVisitResult() {
		return foundItem;
	}

	@Override
	public <T extends IAbstractOscilloscope> boolean visit(T listNode) {
		if(listNode instanceof IOscilloscopeRootConfiguration) {
			List<IOscilloscopeSelectableChannel> visitChannelChilds = ((IOscilloscopeRootConfiguration)listNode).getAvailableChannels();
			for(IOscilloscopeSelectableChannel currentChannel : visitChannelChilds) {
				currentChannel.accept(this);
				if(result) break;
			}
		} else if(listNode instanceof IOscilloscopeSelectableChannel) {
			IOscilloscopeSelectableChannel currentConfigNode = (IOscilloscopeSelectableChannel)listNode;
			int currentRemoteIndex = currentConfigNode.getRemoteIndex();
			// Only leaves are compared, so a negative requested index never matches. For requested
			// 3 and leaves 1 then 3, the first leaf sets result false and the second sets it true
			// and records itself.
			if(currentRemoteIndex >= 0) {
				// A non-negative remote index marks a leaf channel
				result = requestedIndex == currentRemoteIndex;
				if(result)	{
					foundItem = currentConfigNode;
				}
			} else {
				for(IOscilloscopeSelectableChannel childItem : currentConfigNode.getChildrenChannels()) {
					childItem.accept(this);
					if(result) {
						break;
					}
				}
			}
		} else if(listNode instanceof IOscilloscopeModelIdentifier) {
			result = true;
		} else if(listNode instanceof IOscilloscopeDAQConfiguration) {
			result = true;
		}
		return result;
	}

}
