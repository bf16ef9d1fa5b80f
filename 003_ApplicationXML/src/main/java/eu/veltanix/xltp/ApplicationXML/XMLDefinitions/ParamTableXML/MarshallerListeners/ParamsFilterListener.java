/*
 * Marshaller listener that leaves a remote variable's setup value out of the XML when it equals
 * the variable's stored default, then puts the default back once the node is written. It also
 * turns the param filter on and off on AST variable definitions around each node.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML.MarshallerListeners;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlASTVariableDefinition;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.AbstractMarshallerListener;

public class ParamsFilterListener extends AbstractMarshallerListener
{

	@Override
	public void beforeMarshal(Object source)
	{
		if (source instanceof IXmlASTVariableDefinition)
		{
			((IXmlASTVariableDefinition) source).enableParamFilter();
		}
		if (source instanceof IXmlVariableDefinition)
		{
			IXmlVariableDefinition var = (IXmlVariableDefinition) source;
			// only paramFilter remote variables
			if (var.getRemoteIndex() >= 0)
			{
				String defaultValue = var.getXltpNote().getDefaultValue();
				String setupValue = var.getSetupValue();
				// Unmap setup values from the xml when default value is the
				// same
				if (defaultValue != null && defaultValue.equals(setupValue))
				{
					var.setSetupValue(null);
				}
			}
		}

	}

	@Override
	public void afterMarshal(Object source)
	{
		if (source instanceof IXmlASTVariableDefinition)
		{
			((IXmlASTVariableDefinition) source).disableParamFilter();
		}
		if (source instanceof IXmlVariableDefinition)
		{
			IXmlVariableDefinition var = (IXmlVariableDefinition) source;
			// only paramFilter remote variables
			if (var.getRemoteIndex() >= 0)
			{

				String setupValue = var.getSetupValue();
				// Reset setupvalue with default value
				if (setupValue == null)
				{
					String defaultValue = var.getXltpNote().getDefaultValue();
					var.setSetupValue(defaultValue);
				}
			}
		}

	}

}
