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

public class XltpXmlVisitor extends XltpXmlAbstractVisitor implements IXltpXmlVisitor
{
	private boolean visitVariables = true;
	private boolean visitEnumDef = true;
	private boolean visitEnumItem = true;
	
	/**
	 * Every visit overload shares this flag and overwrites it on each check. Once a UID match sets
	 * it, each enclosing loop breaks on its next step.
	 */
	private boolean foundResult = false;
		
	/**
	 * Returns null in every other mode, including mode_XltpUID, even though visitResults is filled
	 * there too.
	 */
	@Override
	public List<IXmlCommonInterface>  getSelectedNodes()
	{
		if((searchMode == EXltpXmlVisitorModes.mode_FindRemoteVars) || (searchMode == EXltpXmlVisitorModes.mode_FindByName))
		{
			return visitResults;
		}
		else
		{
			return null;
		}
	}

	/**
	 * In mode_FindRemoteVars enum definitions are skipped whole, so their items are never reached
	 * either.
	 */
	public XltpXmlVisitor(EXltpXmlVisitorModes selectedVisitMode, String keyValue)
	{
		searchMode = selectedVisitMode;
		searchKey = keyValue;

		if(searchMode == EXltpXmlVisitorModes.mode_XltpUID)
		{
			// No further options required
		}
		else
		if(searchMode == EXltpXmlVisitorModes.mode_FindRemoteVars)
		{
			// No enums and no enum items in selected nodes
			visitEnumDef = false;
			visitEnumItem = false;
		}
	}
	
	/**
	 * Adds a matching node to visitResults and returns whether the walk should stop. Only a
	 * mode_XltpUID match returns true, so only that mode ends at the first hit.
	 */
	private boolean checkNodeContent(IXmlCommonInterface node)
	{
		boolean result = false;
		
		switch(searchMode)
		{
		case mode_XltpUID:
			// searchKey must be a non-null String here. A node with a null UID just does not
			// match.
			result = (((String)searchKey).equals(node.getXltpUID()));
			
			break;
			
		case mode_FindRemoteVars:
			// Only variables to be listed, enums are excluded in this case
			result = (node instanceof XmlVariableDefinition);
	
			break;
			
		case mode_FindByName:
			if((node instanceof XmlVariableDefinition) || (node instanceof XmlEnumDefinition) || (node instanceof XmlEnumItem))
			{
				result = ((String)searchKey).equalsIgnoreCase(node.getName()); 			
			}
			
			break;

		// Other modes match nothing, so the whole tree is walked without results.
		default:
			
			break;
		}

		if(result)
		{
			// Now add this node to the list of selected result nodes
			this.visitResults.add(node);
		}
		
		// searching by name or for remote variables collects every match: keep visiting
		return result && (searchMode != EXltpXmlVisitorModes.mode_FindByName)
				&& (searchMode != EXltpXmlVisitorModes.mode_FindRemoteVars);
	}
	
	/**
	 * The root is checked first, then its variables, then its enums. In UID mode this order
	 * decides which match is found.
	 */
	@Override
	public void visit(IXmlRootNode node)
	{
		foundResult = checkNodeContent(node);

		if(!foundResult)
		{
			// If the result was not found yet, try to find a variable that 
			// happens to be with the specified name
			
			List<IXmlVariableDefinition> childVariables = node.getDefinedVariables();
			
			if(childVariables != null)
			{
				for(IXmlVariableDefinition varNode : childVariables)
				{
					if(!foundResult)
					{
						visit(varNode);
					}
					else
					{
						break;
					}
				}
			}
		}
		
		if(!foundResult)
		{
			// If the result was not found yet, try to find an enum definition that 
			// happens to be with the specified name
			
			List<IXmlEnumDefinition> enumDefs = node.getDefinedEnums();
			
			if(enumDefs != null)
			{
				for(IXmlEnumDefinition enumNode : enumDefs)
				{
					if(foundResult)
					{
						break;
					}
					
					visit(enumNode);
				}
			}
		}
	}

	@Override
	public void visit(IXmlVariableDefinition node)
	{
		if(visitVariables)
		{
			foundResult = checkNodeContent(node);
			
			if(!foundResult)
			{
				// If the variable itself is not of interest or does not correspond to the search,
				// check if there is an array or other variables therein
				List<IXmlVariableDefinition> childVariables = node.getDefinedVariables();
				
				if(childVariables != null)
				{
					for(IXmlVariableDefinition varNode : childVariables)
					{
						if(foundResult)
						{
							break;
						}
						
						visit(varNode);
					}
				}
			}
		}
	}

	@Override
	public void visit(IXmlEnumDefinition node)
	{
		if(visitEnumDef)
		{
			foundResult = checkNodeContent(node);
			
			if(!foundResult)
			{
				// If the variable itself is not of interest or does not correspond to the search,
				// check if there are any enum items defined
				List<IXmlEnumItem> enumItems = node.getEnumItems();
				
				if(enumItems != null)
				{
					for(IXmlEnumItem enumItemNode : enumItems)
					{
						if(foundResult)
						{
							break;
						}
						
						visit(enumItemNode);
					}
				}
			}
		}
	}

	@Override
	public void visit(IXmlEnumItem node)
	{
		if(visitEnumItem)
		{
			foundResult = checkNodeContent(node);
		}
	}
	
	/**
	 * Dispatches on the concrete XML classes; other implementations of the interface are ignored.
	 */
	public void visit(IXmlCommonInterface node)
	{
		if(node instanceof XmlRootNode)
		{
			visit((IXmlRootNode)node);
		}
		else if(node instanceof XmlVariableDefinition)
		{
			visit((IXmlVariableDefinition)node);
		}
		else if(node instanceof XmlEnumDefinition)
		{
			visit((IXmlEnumDefinition)node);
		}
		else if(node instanceof XmlEnumItem)
		{
			visit((IXmlEnumItem)node);
		}
		
		return;
	}
	
	@Override
	public void forceVisitorResult(IXmlCommonInterface node)
	{
		// Inserting at index 0 makes getVisitResult return this node ahead of any collected match.
		this.visitResults.add(0, node);
		
		return;
	}
	
	/**
	 * Returns null when nothing matched.
	 */
	@Override
	public IXmlCommonInterface getVisitResult()
	{
		return visitResults.size()>0 ? visitResults.get(0) : null;
	}
}
