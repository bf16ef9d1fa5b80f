/*
 * Marshal listener that switches a node's accessible-variable filter on just before an AST
 * variable definition or AST root node is marshalled and off right after it, so the filter is
 * active only while that node is written.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML.MarshallerListeners;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlASTRootNode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlASTVariableDefinition;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.AbstractMarshallerListener;

public class AccessibleVariablesListener extends AbstractMarshallerListener
{

	@Override
	public void beforeMarshal(Object source)
	{
		if (source instanceof IXmlASTVariableDefinition)
		{
			((IXmlASTVariableDefinition) source).enableAccessibleVariableFilter();
		}
		else if (source instanceof IXmlASTRootNode)
		{
			((IXmlASTRootNode) source).enableAccessibleVariableFilter();
		}
	}

	@Override
	public void afterMarshal(Object source)
	{
		// Mirrors beforeMarshal so each enable is paired with a disable; objects of any other type
		// pass through untouched.
		if (source instanceof IXmlASTVariableDefinition)
		{
			((IXmlASTVariableDefinition) source).disableAccessibleVariableFilter();
		}
		else if (source instanceof IXmlASTRootNode)
		{
			((IXmlASTRootNode) source).disableAccessibleVariableFilter();
		}
	}

}
