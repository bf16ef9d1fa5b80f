package eu.veltanix.xltp.ApplicationXML.visitors.ParamTable;

import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.EXltpXmlVisitorModes;
import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.IXltpXmlVisitor;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlCommonInterface;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEnumDefinition;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEnumItem;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML.XmlEnumDefinition;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML.XmlEnumItem;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML.XmlRootNode;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML.XmlVariableDefinition;

import java.util.List;

/**
 * Visitor that finds variables with defined remote index.
 * It is using a remote index as a search key.
 */

public class XltpXmlRemoteIndexVisitor extends XltpXmlAbstractVisitor implements IXltpXmlVisitor {
	
	private boolean foundResult = false;	//Keeps track of end of search.
	
	/**
	 * Returns the single novel result
	 */

	public IXmlCommonInterface getVisitResult() {
		return this.visitResults.size() > 0 ? this.visitResults.get(0) : null;
	}
	
	/**
	 * Returns list of novel results
	 */
	
	public List<IXmlCommonInterface> getSelectedNodes(){
		return this.visitResults;
	}

	/**
	 * Constructs the visitor with a filled search key.
	 * @param keyValue Remote index value of the seeked variable.
	 */
	
	public XltpXmlRemoteIndexVisitor(int keyValue) {
		super();
		// set search mode variable
		this.searchMode = EXltpXmlVisitorModes.mode_FindByRemoteIndex;
		this.searchKey = keyValue;
	}
	
	/**
	 * Method to help re-usability of code. Checks if one particular node has the seeked remote index
	 * @param node Node to be checked.
	 * @return True if matching remote index was found.
	 */
	
	private boolean checkNodeContent(IXmlCommonInterface node){
		boolean result = false;
		if((int)this.searchKey == node.getRemoteIndex()){
			result = true;	//Once node with hit is found simply "stop" / "finish" search
			this.visitResults.add(node);
		}
		return result;
	}
	
	/**
	 * Deep-Dives in Root-Node
	 */
	
	public void visit(IXmlRootNode node) {
		List<IXmlVariableDefinition> childVariables = node.getDefinedVariables();
		if (childVariables != null) {
			for (IXmlVariableDefinition varNode : childVariables) {
				if(this.foundResult){
					return;	//Once node with hit is found simply "stop" / "finish" search
				} else {
					this.visit(varNode);
				}
			}
		}
	}

	/**
	 * Visits variable found in Root-Node
	 */
	
	public void visit(IXmlVariableDefinition node) {
		this.foundResult = checkNodeContent(node);
		if(this.foundResult == false){
			List<IXmlVariableDefinition> childVariables = node.getDefinedVariables();
			if (childVariables != null) {
				for (IXmlVariableDefinition varNode : childVariables) {
					if(this.foundResult){
						return;	//Once node with hit is found simply "stop" / "finish" search
					} else {
						this.visit(varNode);
					}
				}
			}
		}
	}

	/**
	 * EnumDefs cannot be in a possible number range
	 */
	
	public void visit(IXmlEnumDefinition node) {
		return;
	}

	/**
	 * EnumItems cannot be in a possible number range
	 */
	
	public void visit(IXmlEnumItem node) {
			return;
	}
	/**
	 * Stores novel result, which was forced from elsewhere to this visitor.
	 */

	@Override
	public void forceVisitorResult(IXmlCommonInterface node) {
		this.visitResults.add(0, node);
		
	}
	
	/**
	 * Dispatches the node to the visit method matching its type.
	 * @param node
	 */
	
	public void visit(IXmlCommonInterface node) {
		if(node instanceof XmlRootNode){
			XmlRootNode localRootNode = (XmlRootNode)node;
			this.visit((IXmlRootNode)localRootNode);
		} else if(node instanceof XmlVariableDefinition) {
			XmlVariableDefinition localVarDef = (XmlVariableDefinition)node;
			this.visit((IXmlVariableDefinition)localVarDef);
		} else if(node instanceof XmlEnumDefinition) {
			XmlEnumDefinition localEnumDef = (XmlEnumDefinition)node;
			this.visit((IXmlEnumDefinition)localEnumDef);
		} else if(node instanceof XmlEnumItem) {
			XmlEnumItem localEnumItem = (XmlEnumItem)node;
			this.visit((IXmlEnumItem)localEnumItem);
		}
		
	}
}
