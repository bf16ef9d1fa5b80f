/*
 * Gathers every leaf channel marked as trigger-selected from an oscilloscope channel tree. The
 * root passes this visitor to each top-level channel, and groups with a negative remote index pass
 * it to all their children. Leaves with a non-negative index are added to a set when
 * getTriggerSelected is true. The whole tree is walked with no early exit.
 */
package eu.veltanix.xltp.ApplicationXML.visitors.Oscilloscope;

import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IAbstractOscilloscope;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeDAQConfiguration;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeModelIdentifier;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeRootConfiguration;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeSelectableChannel;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeVisitors.IOscilloscopeConfigModelTriggerChannelVisitor;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OscilloscopeConfigModelTriggerChannelVisitor implements IOscilloscopeConfigModelTriggerChannelVisitor {
			
	/**
	 * A HashSet, so the result has no defined order and a channel equal to one already held is
	 * kept once.
	 */
	private Set<IOscilloscopeSelectableChannel> visitResult;
	
	public OscilloscopeConfigModelTriggerChannelVisitor() {
		visitResult = new HashSet<IOscilloscopeSelectableChannel>();
	}
	
	public Set<IOscilloscopeSelectableChannel> getVisitResult() {
		return visitResult;
	}

	@Override
	public <T extends IAbstractOscilloscope> boolean visit(T listNode) {
		boolean result = false;
		if(listNode instanceof IOscilloscopeRootConfiguration) {
			List<IOscilloscopeSelectableChannel> visitChannelChilds = ((IOscilloscopeRootConfiguration)listNode).getAvailableChannels();
			for(IOscilloscopeSelectableChannel currentChannel : visitChannelChilds) {
				currentChannel.accept(this);
			}
		} else if(listNode instanceof IOscilloscopeSelectableChannel) {
			IOscilloscopeSelectableChannel currentConfigNode = (IOscilloscopeSelectableChannel)listNode;
			int currentRemoteIndex = currentConfigNode.getRemoteIndex();
			if(currentRemoteIndex < 0) {
				for(IOscilloscopeSelectableChannel childItem : currentConfigNode.getChildrenChannels()) {
					childItem.accept(this);
				}
			} else {
				if(currentConfigNode.getTriggerSelected()) {
					visitResult.add(currentConfigNode);
				}
			}
		} else if(listNode instanceof IOscilloscopeModelIdentifier) {
			
		} else if(listNode instanceof IOscilloscopeDAQConfiguration) {
			
			
		}
		// Always false, since nothing sets result, so the outcome is read from getVisitResult;
		// model identifier and DAQ configuration nodes contribute nothing.
		return result;
	}

}
