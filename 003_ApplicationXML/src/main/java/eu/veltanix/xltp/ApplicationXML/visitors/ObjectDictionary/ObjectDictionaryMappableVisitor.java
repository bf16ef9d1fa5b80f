/*
 * Collects every mappable object node from an object dictionary tree. Visiting the root hands this
 * visitor to each object in the order getObjects returns them. Visiting an object appends it to a
 * shared result list when getIsMappable is true, and getSelectedNodes exposes that list. Every
 * branch of visit returns false.
 */
package eu.veltanix.xltp.ApplicationXML.visitors.ObjectDictionary;

import eu.veltanix.xltp.ApplicationXML.ObjectDictionary.IAbstractObjectDictionaryXMLNode;
import eu.veltanix.xltp.ApplicationXML.ObjectDictionary.IObjectDictionaryObjectXMLNode;
import eu.veltanix.xltp.ApplicationXML.ObjectDictionary.IObjectDictionaryRootXMLNode;
import eu.veltanix.xltp.ApplicationXML.ObjectDictionaryVisitors.IObjectDictionaryModelVisitor;

import java.util.ArrayList;
import java.util.List;

public class ObjectDictionaryMappableVisitor implements IObjectDictionaryModelVisitor {
	
	/**
	 * Filled in visit order and returned as is by getSelectedNodes, so callers see later additions
	 * and a reused instance keeps its earlier results.
	 */
	private  List<IAbstractObjectDictionaryXMLNode> visitResults;
	
	public ObjectDictionaryMappableVisitor() {
		visitResults = new ArrayList<>();
	}
	
	public List<IAbstractObjectDictionaryXMLNode> getSelectedNodes() {
		return this.visitResults;
	}

	@Override
	public <T extends IAbstractObjectDictionaryXMLNode> boolean visit(T listNode) {
		boolean continueVisit = false;
		if(listNode instanceof IObjectDictionaryRootXMLNode) {
			List<IObjectDictionaryObjectXMLNode> children = ((IObjectDictionaryRootXMLNode)listNode).getObjects();
			for(IObjectDictionaryObjectXMLNode childNode : children) {
				childNode.accept(this);
			}
			continueVisit = false;
		} else if(listNode instanceof IObjectDictionaryObjectXMLNode) {
			boolean addToResults = ((IObjectDictionaryObjectXMLNode) listNode).getIsMappable();
			if(addToResults) {
				visitResults.add((IObjectDictionaryObjectXMLNode)listNode);
			}
			continueVisit = false;
		}
		return continueVisit;
	}

}
