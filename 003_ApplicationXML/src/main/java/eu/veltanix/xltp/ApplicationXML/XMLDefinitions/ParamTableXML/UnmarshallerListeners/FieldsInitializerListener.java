/*
 * Unmarshal listener that builds a dot-separated fully qualified name on enum definitions, enum
 * items and variable definitions as a parameter table is read. It also gives remote variables
 * without a setup value their default. Nested names are assembled in two steps: beforeUnmarshal
 * seeds a child with its parent's prefix, and afterUnmarshal appends the child's own part. The
 * first root-node parent seen is cached and passed to the validation service, which computes
 * variable display names.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML.UnmarshallerListeners;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXltpXMLNodeValidation;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEnumDefinition;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEnumItem;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.AbstractUnmarshallerListener;
import eu.veltanix.xltp.ApplicationXML.provider.Activator;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class FieldsInitializerListener extends AbstractUnmarshallerListener
{
	/**
	 * Stays null until a parent that is a root node is seen; after that it is never replaced.
	 */
	private IXmlRootNode rootRef;
	
	private IXltpXMLNodeValidation nodeValidationService;
	
	public FieldsInitializerListener()
	{
		BundleContext context = Activator.getContext();

		ServiceReference<IXltpXMLNodeValidation> ref = context.getServiceReference(IXltpXMLNodeValidation.class);
		this.nodeValidationService = context.getService(ref);
	}
	
	@Override
	public void beforeUnmarshal(Object target, Object parent)
	{
		// If root not already referenced
		if(this.rootRef == null && parent instanceof IXmlRootNode)
		{
			this.rootRef = (IXmlRootNode) parent;
		}
		
		initializeNodesFQNDBefore(target, parent);
		
		
		
	}
	

	@Override
	public void afterUnmarshal(Object target, Object parent)
	{		
		// Names are set before setup values, so both are in place once a node finishes.
		initializeNodesFQNDAfter(target, parent);
		
		//Initialize setup values
		initializeSetupValues(target, parent);
		
		
		
	}
	
	
	private void initializeSetupValues(Object target, Object parent)
	{
		if (target instanceof IXmlVariableDefinition)
		{
			IXmlVariableDefinition tmpVarDef = (IXmlVariableDefinition) target;
			
			// Only variables with a non-negative remote index are filled, an existing setup value
			// is kept, and a null default leaves the setup value null.
			if(tmpVarDef.getRemoteIndex() >= 0)
			{
				if(tmpVarDef.getSetupValue() == null)
				{
					String defaultValue = tmpVarDef.getXltpNote().getDefaultValue();
					tmpVarDef.setSetupValue(defaultValue);
				}
			}
		}
	}

	private void initializeNodesFQNDBefore(Object target, Object parent)
	{
		// Top-level nodes are skipped here because they receive their whole name in
		// initializeNodesFQNDAfter.
		if (!(parent instanceof IXmlRootNode))
		{
			if (parent instanceof IXmlEnumDefinition)
			{
				IXmlEnumDefinition tmpEnumDef = (IXmlEnumDefinition) parent;
				// The simple name is preferred, falling back to the type name.
				String fqdn = tmpEnumDef.getEnumSimpleName() != null ? tmpEnumDef.getEnumSimpleName()
						: tmpEnumDef.getEnumTypeName();
				tmpEnumDef.setNodeFullyQualifiedName(fqdn);
			}
			else if (parent instanceof IXmlVariableDefinition)
			{
				IXmlVariableDefinition tmpVarDef = (IXmlVariableDefinition) parent;
				// Example: a parent holding "A" with display name "b" gives the child "A.b"; a
				// parent with no name yet gives just "b".
				String fqdn = (tmpVarDef.getNodeFullyQualifiedName() != null
						? tmpVarDef.getNodeFullyQualifiedName() + "." : "");
				fqdn += nodeValidationService.computeNodeDisplayName(rootRef, tmpVarDef);

				if (target instanceof IXmlVariableDefinition)
				{
					IXmlVariableDefinition tmpVarTarget = (IXmlVariableDefinition) target;
					tmpVarTarget.setNodeFullyQualifiedName(fqdn);
				}

			}
		}
	}

	private void initializeNodesFQNDAfter(Object target, Object parent)
	{

		// A top-level node gets its complete name once fully read, replacing anything set earlier.
		if (parent instanceof IXmlRootNode)
		{
			if (target instanceof IXmlEnumDefinition)
			{
				IXmlEnumDefinition tmpEnumDef = (IXmlEnumDefinition) target;
				String fqdn = tmpEnumDef.getEnumSimpleName() != null ? tmpEnumDef.getEnumSimpleName()
						: tmpEnumDef.getEnumTypeName();
				tmpEnumDef.setNodeFullyQualifiedName(fqdn);
			}
			else if (target instanceof IXmlVariableDefinition)
			{
				IXmlVariableDefinition tmpVarDef = (IXmlVariableDefinition) target;
				String fqdn = nodeValidationService.computeNodeDisplayName(rootRef, tmpVarDef);
				tmpVarDef.setNodeFullyQualifiedName(fqdn);
			}
		}
		else if (parent instanceof IXmlEnumDefinition)
		{
			if (target instanceof IXmlEnumItem)
			{
				IXmlEnumDefinition tmpEnumDef = (IXmlEnumDefinition) parent;
				IXmlEnumItem tmpEnumItem = (IXmlEnumItem) target;

				String fqdn = tmpEnumDef.getNodeFullyQualifiedName();
				// Example: enum "E" and item "X" give "E.X"; if the enum name is still null, Java
				// string concatenation yields "null.X".
				fqdn += "." + tmpEnumItem.getEnumItemName();
				tmpEnumItem.setNodeFullyQualifiedName(fqdn);
			}
		}
		else if (parent instanceof IXmlVariableDefinition)
		{
			if (target instanceof IXmlVariableDefinition)
			{
				IXmlVariableDefinition tmpVarTarget = (IXmlVariableDefinition) target;

				// The target already holds the prefix from initializeNodesFQNDBefore, e.g. "A.b";
				// appending its own display name "c" gives "A.b.c".
				String fqdn = tmpVarTarget.getNodeFullyQualifiedName();
				fqdn += "." + nodeValidationService.computeNodeDisplayName(rootRef, tmpVarTarget);
				tmpVarTarget.setNodeFullyQualifiedName(fqdn);
			}
		}

	}

}
