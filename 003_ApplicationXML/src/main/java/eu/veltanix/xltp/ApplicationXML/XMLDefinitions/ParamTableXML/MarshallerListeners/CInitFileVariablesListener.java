/*
 * Marshal listener that toggles the C-init-file variable filter on AST variable definitions and
 * root nodes around their marshalling. Before a variable definition with a non-negative remote
 * index is written, it fills a missing default value for Param access mode. That value comes from
 * the node validation service, which is given the root node passed at construction as context.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML.MarshallerListeners;

import eu.veltanix.xltp.ApplicationXML.EAccessMode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXltpXMLNodeValidation;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlASTRootNode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlASTVariableDefinition;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsBase;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.AbstractMarshallerListener;
import eu.veltanix.xltp.ApplicationXML.provider.Activator;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class CInitFileVariablesListener extends AbstractMarshallerListener
{
	private IXltpXMLNodeValidation nodeValidationService;
	private IXmlRootNode dataToSave;

	public CInitFileVariablesListener(IXmlRootNode dataToSave)
	{
		this.dataToSave = dataToSave;
		BundleContext context = Activator.getContext();

		// The validation service is looked up once here from the bundle context and kept for the
		// listener's lifetime.
		ServiceReference<IXltpXMLNodeValidation> ref = context.getServiceReference(IXltpXMLNodeValidation.class);
		this.nodeValidationService = context.getService(ref);
	}

	@Override
	public void beforeMarshal(Object source)
	{
		if (source instanceof IXmlASTVariableDefinition)
		{
			((IXmlASTVariableDefinition) source).enableCInitFileVariableFilter();
		}
		else if (source instanceof IXmlASTRootNode)
		{
			((IXmlASTRootNode) source).enableCInitFileVariableFilter();
		}
		// Not an else branch: a source may be both an AST definition and a plain variable
		// definition, so it can get both the filter and the default-value step.
		if (source instanceof IXmlVariableDefinition)
		{
			IXmlVariableDefinition var = (IXmlVariableDefinition) source;
			// Variables with a negative remote index skip default filling.
			if (var.getRemoteIndex() >= 0)
			{
				IXmlAnnotationsBase notes =  var.getXltpNote();
				// The note is dereferenced without a check, so it must be non-null here; only a
				// missing default is filled, so an existing one is never overwritten.
				if(notes.getAccessMode().equals(EAccessMode.Param)&& notes.getDefaultValue() == null)
				{
					String defaultValue = nodeValidationService.getChildDefaultValue(dataToSave, var);				
					// This writes into the model itself, so the default stays after marshalling;
					// afterMarshal does not undo it.
					notes.setDefaultValue(defaultValue);
				}
			}
		}
	}

	@Override
	public void afterMarshal(Object source)
	{
		if (source instanceof IXmlASTVariableDefinition)
		{
			((IXmlASTVariableDefinition) source).disableCInitFileVariableFilter();
		}
		else if (source instanceof IXmlASTRootNode)
		{
			((IXmlASTRootNode) source).disableCInitFileVariableFilter();
		}
	}

}
