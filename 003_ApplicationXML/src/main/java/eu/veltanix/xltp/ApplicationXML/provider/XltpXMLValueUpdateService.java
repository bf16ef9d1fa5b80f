/*
 * Converts variable values in an XML parameter tree between their stored string form and device
 * byte arrays, and finds variable nodes in that tree. Three OSGi-bound services share the work:
 * data conversion handles plain types, node validation resolves enum definitions, and the visitor
 * service walks the tree. Outgoing values pass through convertStringValueAsByteArray. Incoming
 * bytes become strings in computeStringValueForNode, which tries plain conversion first and falls
 * back to an enum item name. Each conversion or search call needs the matching service to be bound
 * first.
 */
package eu.veltanix.xltp.ApplicationXML.provider;

import eu.veltanix.xltp.ApplicationXML.IVariableDataConversion;
import eu.veltanix.xltp.ApplicationXML.IXltpXMLValueUpdateService;
import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.EXltpXmlVisitorModes;
import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.IXltpXMLVisitorsService;
import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.IXltpXmlVisitor;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXltpXMLNodeValidation;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsBase;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlCommonInterface;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEnumDefinition;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEnumItem;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * Declarative Services component whose three dependencies are injected through the set methods
 * below.
 */
@Component
public class XltpXMLValueUpdateService implements IXltpXMLValueUpdateService {

	/**
	 * Used strategy definition for data conversion
	 */
	private IVariableDataConversion dataConversionService;

	/**
	 * Service to work with XML definition visitors on target data
	 */
	private IXltpXMLVisitorsService visitorService;

	/**
	 * Node definition validation service
	 */
	private IXltpXMLNodeValidation nodeValidationService;

	@Reference
	public synchronized void setDataConversionService(IVariableDataConversion service) {
		dataConversionService = service;
	}
	
	public synchronized void unsetDataConversionService(IVariableDataConversion service) {
		// The field is cleared only when the departing service is the one still held, so a
		// replacement bound before the old unbind is kept.
		if  (dataConversionService == service) {
			dataConversionService = null;
		}
	}

	@Reference
	public synchronized void setVisitorService(IXltpXMLVisitorsService service) {
		visitorService = service;
	}

	public synchronized void unsetVisitorService(IXltpXMLVisitorsService service) {
		if  (visitorService == service) {
			visitorService = null;
		}
	}

	@Reference
	public synchronized void setNodeValidationService(IXltpXMLNodeValidation service) {
		nodeValidationService = service;
	}

	public synchronized void unsetNodeValidationService(IXltpXMLNodeValidation service) {
		if  (nodeValidationService == service) {
			nodeValidationService = null;
		}
	}



	@Override
	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.ApplicationXML.IXltpXMLValueUpdateService#getSetupValueAsByteArray(eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode, eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition)
	 */
	public byte[] getSetupValueAsByteArray(IXmlRootNode rootNode, IXmlVariableDefinition selectedNode) throws NumberFormatException, ArithmeticException {
		// Uses the setup string already stored on the node; selectedNode must be non-null because
		// its setup value is read before the delegate's null check.
		return convertStringValueAsByteArray(rootNode, selectedNode, selectedNode.getSetupValue());
	}

	@Override
	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.ApplicationXML.IXltpXMLValueUpdateService#convertStringValueAsByteArray(eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode, eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition, java.lang.String)
	 */
	public byte[] convertStringValueAsByteArray(IXmlRootNode rootNode,
			IXmlVariableDefinition selectedNode, String newValue) throws NumberFormatException, ArithmeticException {
		
		// Stays null when selectedNode or its type is null, when no enum resolves, or when
		// newValue names no enum item.
		byte [] result = null;
		if (selectedNode != null) {
			String dataFormat = null;
			IXmlAnnotationsBase varNotes = selectedNode.getXltpNote();
			if (varNotes != null)
				dataFormat = varNotes.getDataFormat();

			// convert to value for the node type
			String varType = selectedNode.getVarType();
			// A non-null values enum means the node's values are named by that enum rather than
			// written as plain numbers.
			String valueByEnum = varNotes != null ? varNotes.getValuesEnum() : null;
			
			if (varType != null) {
				// Plain conversion is used only when there is no values enum and the conversion
				// service lists the type; every other type is treated as enum-backed.
				if (valueByEnum == null && dataConversionService.getConvertibleTypes().contains(varType)) {
					result = dataConversionService.convertValueToByteArray(varType, dataFormat, newValue);
				} else {
					IXmlEnumDefinition enumTypeData = nodeValidationService.getReferredEnum(rootNode, selectedNode);
					if (enumTypeData != null) {
						IXmlEnumItem selected = enumTypeData.findEnumItem(newValue);
						
						if (selected != null) {
							// Without an annotation the node type is itself the enum, so the item
							// index is encoded as a 32-bit int. With an annotation the index is
							// encoded in the node's own type, so item index 3 is written in that
							// type's width.
							if (valueByEnum == null) {
								result = dataConversionService.convertValueToByteArray("int32_t", null, Integer.toString(selected.getEnumItemIndex()));
							} else {
								result = dataConversionService.convertValueToByteArray(varType, null, Integer.toString(selected.getEnumItemIndex()));
							}
						}
					}
				}
			}
		}
		
		return result;
	}

	@Override
	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.ApplicationXML.IXltpXMLValueUpdateService#changeCurrentValueInNode(eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode, int, byte[])
	 */
	public void changeCurrentValueInNode(IXmlRootNode rootNode, int remoteIndex, byte[] newValueBA) {
		// If no node carries this remote index, the lookup returns null and nothing is changed.
		IXmlVariableDefinition node = findTargetNodeInTree(rootNode, remoteIndex);
		changeCurrentValueInNode(rootNode, node, newValueBA);
	}
	
	@Override
	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.ApplicationXML.IXltpXMLValueUpdateService#changeCurrentValueInNode(eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode, eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition, byte[])
	 */
	public void changeCurrentValueInNode(IXmlRootNode rootNode, IXmlVariableDefinition node, byte[] newValueBA) {
		if (node != null) {
			// Raw device bytes are stored as they are, with no conversion or validation.
			node.setCurrentValue(newValueBA);
		}
	}
	
	@Override
	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.ApplicationXML.IXltpXMLValueUpdateService#changeSetupValueInNode(eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode, eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition, byte[])
	 */
	public void changeSetupValueInNode(IXmlRootNode rootNode, IXmlVariableDefinition node, byte[] newValueBA) {
		if (node != null) {
			// Null or empty bytes give "", which clears the setup value; a null result leaves it
			// unchanged.
			String value = computeStringValueForNode(rootNode, node, newValueBA);
			if (value != null) {
				node.setSetupValue(value);
			}
		}
	}
	
	@Override
	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.ApplicationXML.IXltpXMLValueUpdateService#computeStringValueForNode(eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode, eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition, byte[])
	 */
	public String computeStringValueForNode(IXmlRootNode rootNode, IXmlVariableDefinition node, byte[] newValueBA) {

		String stringValue = null;

		// Null or zero-length input short-circuits to an empty string without touching the node's
		// annotations.
		if (newValueBA != null && newValueBA.length > 0) {
			String valueByEnum = node.getXltpNote() != null ? node.getXltpNote().getValuesEnum() : null;

			if (valueByEnum == null)
				stringValue = convertByteArrayValue(node, newValueBA);

			// An empty result from plain conversion also triggers the enum lookup, so enum-typed
			// nodes without an annotation still resolve to item names.
			if (valueByEnum != null || stringValue.equals(""))
				stringValue = getEnumeratedValueFromByteArray(rootNode, node, newValueBA);
		} else {
			stringValue = "";
		}

		return stringValue;
	}

	
	
	@Override
	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.ApplicationXML.IXltpXMLValueUpdateService#findTargetNodeInTree(eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode, int)
	 */
	public IXmlVariableDefinition findTargetNodeInTree(IXmlRootNode rootNode, int remoteIndex) {
		// The visitor records its match while walking the tree; a result that is not a variable
		// definition is reported as not found.
		IXltpXmlVisitor xmlVisitor = visitorService.getRemoteIndexVisitor(remoteIndex);
		rootNode.accept(xmlVisitor);
		
		if (xmlVisitor.getVisitResult() instanceof IXmlVariableDefinition)
			return (IXmlVariableDefinition) xmlVisitor.getVisitResult();
		
		return null;
	}

	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.ApplicationXML.IXltpXMLValueUpdateService#findTargetNodeInTree(eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode, java.lang.String)
	 */
	@Override
	public IXmlVariableDefinition findTargetNodeInTree(IXmlRootNode rootNode, String xltpUID) {
		// Same as the index search, but the visitor matches on the node's UID string.
		IXltpXmlVisitor xmlVisitor = visitorService.getVisitor(EXltpXmlVisitorModes.mode_XltpUID, xltpUID);
		rootNode.accept(xmlVisitor);
		
		if (xmlVisitor.getVisitResult() instanceof IXmlVariableDefinition)
			return (IXmlVariableDefinition) xmlVisitor.getVisitResult();
		
		return null;
	}
	
	/**
	 * Convert currently retrieved value into consistent format
	 * @param newValueBA new value in bytes from connected device
	 * 
	 * @return string representation of new value
	 */
	private String convertByteArrayValue(IXmlVariableDefinition node, byte[] newValueBA) {
		String newValue = null;
		String dataFormat = null;

		IXmlAnnotationsBase annotations = node.getXltpNote();
		if (annotations != null)
			dataFormat = annotations.getDataFormat();
		try {
			// Too few bytes for the type raise BufferUnderflowException, and a marker text is
			// shown instead of a value.
			newValue = dataConversionService.convertValueToDisplay(node.getVarType(), dataFormat, newValueBA);
		} catch (BufferUnderflowException e) {
			newValue = "Invalid from remote";
		}

		return newValue;
	}

	private String getEnumeratedValueFromByteArray(IXmlRootNode rootNode, IXmlVariableDefinition node, byte[] value) {
		String result = null;
		/**
		 * Convert value to numeric
		 */
		ByteBuffer convertedValue = ByteBuffer.allocate(value.length).put(value).order(ByteOrder.LITTLE_ENDIAN);
		// The put advanced the position to the end, so rewind moves it back to 0 before the
		// numeric read.
		convertedValue.rewind();
		
		long enumIndex = 0;
        // Only lengths 1, 2, 4 and 8 are read, as signed little-endian values; any other length
        // leaves the index at 0. For example, bytes 02 00 read as short 2, and a single byte FF
        // reads as -1.
        switch (value.length) {
		case 1 : enumIndex = convertedValue.get(); break;
		case 2 : enumIndex = convertedValue.getShort(); break;
		case 4 : enumIndex = convertedValue.getInt(); break;
		case 8 : enumIndex = convertedValue.getLong(); break;
		default : break;
		}
        
        String varType = node.getVarType();
    	String valueByEnum = node.getXltpNote() != null ? node.getXltpNote().getValuesEnum() : null;
    	
    	/**
    	 * Search for enum definition
    	 */
    	IXmlEnumDefinition targetEnum = nodeValidationService.findReferredEnum(rootNode, varType);
		if (targetEnum == null)
			targetEnum = nodeValidationService.findReferredEnum(rootNode, valueByEnum); 
        
		/**
		 * Search enum item for given index
		 */
        if (targetEnum != null) {
        	// An 8-byte value is narrowed to int here, so only its low 32 bits select the item.
        	IXmlEnumItem item = nodeValidationService.findReferredEnumItem(targetEnum, (int) enumIndex);
        	if (item != null)
        		result = item.getEnumItemName();
        }
		
		// An empty string is returned when neither the enum nor the item is found, so callers
		// receive "" and not null.
		return result != null ? result : "";
	}
	
	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.ApplicationXML.IXltpXMLValueUpdateService#findRemoteVariablesNodes(eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlCommonInterface)
	 */
	public List<IXmlCommonInterface> findRemoteVariablesNodes(IXmlCommonInterface parent) {
		// The visitor collects the remote variable nodes below the given parent, which can be any
		// node and not only the root.
		IXltpXmlVisitor remoteVarsFinder = visitorService.getRemoteVariablesVisitor();
		parent.accept(remoteVarsFinder);
        
        return remoteVarsFinder.getSelectedNodes();
	}
}
