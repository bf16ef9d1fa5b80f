/*
 * Passes listener registration and removal down a tree of parameter-table nodes so that one
 * listener added at the root hears property changes from every node under it. Each call first
 * updates the node's own PropertyChangeSupport. It then picks a branch by the first node interface
 * that matches and forwards the same call to that node's children. The root reaches its notes,
 * events, enum definitions and variables. Events reach their parameter references, enums reach
 * their items and notes, and variables recurse into nested variables. Annotations, device info,
 * event parameter references and project identifiers go no further.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsBase;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsCANOpen;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsEvent;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlDeviceInfo;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEnumDefinition;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEnumItem;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEventParamReference;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlParamTablePropertyChange;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlProjectIdentifier;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class XmlParamTablePropertyChange implements
		IXmlParamTablePropertyChange
{
	/**
	 * Each node's own listener list; subclasses fire their change events through this field.
	 */
	protected PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	/**
	 * Registers on this node, then forwards the same listener to the node's children as they exist
	 * at call time, so a node attached later is not bound by an earlier call.
	 */
	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		pcs.addPropertyChangeListener(listener);
		// The tests run in order and the first match returns, so a class that implements several
		// of these interfaces takes only the earliest branch.
		if (this instanceof IXmlAnnotationsBase
				|| this instanceof IXmlAnnotationsCANOpen)
		{
			return;
		}

		if (this instanceof IXmlAnnotationsEvent)
		{
			// Every child is cast to IXmlParamTablePropertyChange, so each must implement it or a
			// ClassCastException is thrown.
			for (IXmlEventParamReference evtParam : ((IXmlAnnotationsEvent) this).getEventParams())
			{
				((IXmlParamTablePropertyChange) evtParam).addPropertyChangeListener(listener);
			}
			return;
		}

		// Device info gets only its own registration here.
		if (this instanceof IXmlDeviceInfo)
		{
			return;
		}

		// An enum definition binds its items and both optional notes; a null note is skipped.
		if (this instanceof IXmlEnumDefinition)
		{
			// Bind to all Enum Items
			for (IXmlEnumItem enumItem : ((IXmlEnumDefinition) this).getEnumItems())
			{
				((IXmlParamTablePropertyChange) enumItem).addPropertyChangeListener(listener);
			}

			IXmlAnnotationsBase xltpNote = ((IXmlEnumDefinition) this).getXltpNote();
			if (xltpNote != null)
			{
				((IXmlParamTablePropertyChange) xltpNote).addPropertyChangeListener(listener);
			}

			IXmlAnnotationsCANOpen xltpCANOpenNote = ((IXmlEnumDefinition) this).getXltpCANOpenNote();
			if (xltpCANOpenNote != null)
			{
				((IXmlParamTablePropertyChange) xltpCANOpenNote).addPropertyChangeListener(listener);
			}
			return;
		}

		// An enum item binds only its two optional notes.
		if (this instanceof IXmlEnumItem)
		{
			IXmlAnnotationsBase xltpNote = ((IXmlEnumItem) this).getXltpNote();
			if (xltpNote != null)
			{
				((IXmlParamTablePropertyChange) xltpNote).addPropertyChangeListener(listener);
			}

			IXmlAnnotationsCANOpen xltpCANOpenNote = ((IXmlEnumItem) this).getXltpCANOpenNote();
			if (xltpCANOpenNote != null)
			{
				((IXmlParamTablePropertyChange) xltpCANOpenNote).addPropertyChangeListener(listener);
			}
			return;
		}

		// Leaf nodes with no children to forward to.
		if (this instanceof IXmlEventParamReference
				|| this instanceof IXmlProjectIdentifier)
		{
			return;
		}

		// The root forwards to each child collection, and those children recurse further, so one
		// call binds the whole tree in depth-first order.
		if (this instanceof IXmlRootNode)
		{
			// Bind to the Root Node
			IXmlAnnotationsBase xltpNote = ((IXmlRootNode) this).getXltpNote();
			if (xltpNote != null)
			{
				((IXmlParamTablePropertyChange) xltpNote).addPropertyChangeListener(listener);
			}

			IXmlAnnotationsCANOpen xltpCANOpenNote = ((IXmlRootNode) this).getXltpCANOpenNote();
			if (xltpCANOpenNote != null)
			{
				((IXmlParamTablePropertyChange) xltpCANOpenNote).addPropertyChangeListener(listener);
			}

			for (IXmlAnnotationsEvent evtNode : ((IXmlRootNode) this).getXltpEvents())
			{
				((IXmlParamTablePropertyChange) evtNode).addPropertyChangeListener(listener);
			}

			for (IXmlEnumDefinition enumDef : ((IXmlRootNode) this).getDefinedEnums())
			{
				((IXmlParamTablePropertyChange) enumDef).addPropertyChangeListener(listener);
			}

			// Forwarding to a variable definition lands in the branch further down, which carries
			// the listener into its nested variables.
			for (IXmlVariableDefinition varDef : ((IXmlRootNode) this).getDefinedVariables())
			{
				((IXmlParamTablePropertyChange) varDef).addPropertyChangeListener(listener);
			}
			return;
		}

		if (this instanceof IXmlVariableDefinition)
		{
			IXmlVariableDefinition varDefinition = (IXmlVariableDefinition) this;

			IXmlAnnotationsBase xltpNote = varDefinition.getXltpNote();
			if (xltpNote != null)
			{
				((IXmlParamTablePropertyChange) xltpNote).addPropertyChangeListener(listener);
			}

			IXmlAnnotationsCANOpen xltpCANOpenNote = varDefinition.getXltpCANOpenNote();
			if (xltpCANOpenNote != null)
			{
				((IXmlParamTablePropertyChange) xltpCANOpenNote).addPropertyChangeListener(listener);
			}

			// Recurses into nested variable definitions, so every level of nesting gets the
			// listener.
			for (IXmlVariableDefinition def : varDefinition
					.getDefinedVariables())
			{
				((IXmlParamTablePropertyChange) def).addPropertyChangeListener(listener);
			}
			return;
		}
	}

	/**
	 * Mirrors addPropertyChangeListener branch by branch, so a listener added at a node is taken
	 * off the same set of nodes.
	 */
	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		// Removing a listener that was never added leaves the list unchanged, as
		// PropertyChangeSupport does.
		pcs.removePropertyChangeListener(listener);

		if (this instanceof IXmlAnnotationsBase
				|| this instanceof IXmlAnnotationsCANOpen)
		{
			return;
		}

		if (this instanceof IXmlAnnotationsEvent)
		{
			for (IXmlEventParamReference evtParam : ((IXmlAnnotationsEvent) this).getEventParams())
			{
				((IXmlParamTablePropertyChange) evtParam).removePropertyChangeListener(listener);
			}
			return;
		}

		if (this instanceof IXmlDeviceInfo)
		{
			return;
		}

		// Unbinds the items and then the optional notes, the same nodes the add branch bound.
		if (this instanceof IXmlEnumDefinition)
		{
			// Unbind the Enum Items
			for (IXmlEnumItem enumItem : ((IXmlEnumDefinition) this).getEnumItems())
			{
				((IXmlParamTablePropertyChange) enumItem).removePropertyChangeListener(listener);
			}

			IXmlAnnotationsBase xltpNote = ((IXmlEnumDefinition) this).getXltpNote();
			if (xltpNote != null)
			{
				((IXmlParamTablePropertyChange) xltpNote).removePropertyChangeListener(listener);
			}

			IXmlAnnotationsCANOpen xltpCANOpenNote = ((IXmlEnumDefinition) this).getXltpCANOpenNote();
			if (xltpCANOpenNote != null)
			{
				((IXmlParamTablePropertyChange) xltpCANOpenNote).removePropertyChangeListener(listener);
			}
			return;
		}

		if (this instanceof IXmlEnumItem)
		{
			IXmlAnnotationsBase xltpNote = ((IXmlEnumItem) this).getXltpNote();
			if (xltpNote != null)
			{
				((IXmlParamTablePropertyChange) xltpNote).removePropertyChangeListener(listener);
			}

			IXmlAnnotationsCANOpen xltpCANOpenNote = ((IXmlEnumItem) this).getXltpCANOpenNote();
			if (xltpCANOpenNote != null)
			{
				((IXmlParamTablePropertyChange) xltpCANOpenNote).removePropertyChangeListener(listener);
			}
			return;
		}

		if (this instanceof IXmlEventParamReference
				|| this instanceof IXmlProjectIdentifier)
		{
			return;
		}

		// Unbinds the notes, events, enum definitions and variables in the same order they were
		// bound.
		if (this instanceof IXmlRootNode)
		{
			// Unbind the Project Root Information
			IXmlAnnotationsBase xltpNote = ((IXmlRootNode) this).getXltpNote();
			if (xltpNote != null)
			{
				((IXmlParamTablePropertyChange) xltpNote).removePropertyChangeListener(listener);
			}

			IXmlAnnotationsCANOpen xltpCANOpenNote = ((IXmlRootNode) this).getXltpCANOpenNote();
			if (xltpCANOpenNote != null)
			{
				((IXmlParamTablePropertyChange) xltpCANOpenNote).removePropertyChangeListener(listener);
			}

			for (IXmlAnnotationsEvent evtNode : ((IXmlRootNode) this).getXltpEvents())
			{
				((IXmlParamTablePropertyChange) evtNode).removePropertyChangeListener(listener);
			}

			for (IXmlEnumDefinition enumDef : ((IXmlRootNode) this).getDefinedEnums())
			{
				((IXmlParamTablePropertyChange) enumDef).removePropertyChangeListener(listener);
			}

			for (IXmlVariableDefinition varDef : ((IXmlRootNode) this).getDefinedVariables())
			{
				((IXmlParamTablePropertyChange) varDef).removePropertyChangeListener(listener);
			}
			return;
		}

		// Each nested variable handles its own notes and children in turn.
		if (this instanceof IXmlVariableDefinition)
		{
			IXmlVariableDefinition varDefinition = (IXmlVariableDefinition) this;
			IXmlAnnotationsBase xltpNote = varDefinition.getXltpNote();

			if (xltpNote != null)
			{
				((IXmlParamTablePropertyChange) xltpNote).removePropertyChangeListener(listener);
			}

			IXmlAnnotationsCANOpen xltpCANOpenNote = varDefinition.getXltpCANOpenNote();
			if (xltpCANOpenNote != null)
			{
				((IXmlParamTablePropertyChange) xltpCANOpenNote).removePropertyChangeListener(listener);
			}

			for (IXmlVariableDefinition def : varDefinition
					.getDefinedVariables())
			{
				((IXmlParamTablePropertyChange) def).removePropertyChangeListener(listener);
			}
			return;
		}
	}
}
