/*
 * Checks and maintains an annotated parameter-table tree. It validates XLTP base and CANopen
 * annotations on root, variable, enum and enum-item nodes, assigns remote indices and node
 * identifiers, and validates and applies setup and default values. validateNewValue is the common
 * gate for values: convertible types go through the injected data-conversion service and
 * everything else through enum lookup. Annotation checks, setup-value commits and default updates
 * all rely on it. Target nodes are found with visitors from the visitor service, by XLTP UID, name
 * or fully qualified name. A static counter, shared by every instance, hands out remote indices in
 * call order until resetIndexCounter sets it back to zero.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML;

import eu.veltanix.xltp.ApplicationXML.EAccessMode;
import eu.veltanix.xltp.ApplicationXML.IMD5Calculator;
import eu.veltanix.xltp.ApplicationXML.IVariableDataConversion;
import eu.veltanix.xltp.ApplicationXML.IXltpXMLManager;
import eu.veltanix.xltp.ApplicationXML.ParamTableDefaultsXML.IXmlDefaultsRootNode;
import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.EXltpXmlVisitorModes;
import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.IXltpXMLVisitorsService;
import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.IXltpXmlVisitor;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.ESetupValueReadOnlyUpdatePolicy;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXltpXMLNodeValidation;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlASTVariableDefinition;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsBase;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsCANOpen;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlCommonInterface;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEnumDefinition;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEnumItem;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition;
import eu.veltanix.xltp.ApplicationXML.XltpAnnotationException;
import eu.veltanix.xltp.ApplicationXML.XmlInvalidDataException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * Declarative Services component. Each set/unset pair is the bind/unbind method of one referenced
 * service, because the unbind name follows the set-to-unset convention.
 */
@Component
public class XltpXMLNodeValidation implements IXltpXMLNodeValidation {
	
	/**
	 * Used only to hash XLTP qualifiers into UIDs in initializeNodeIdentifiers, so it must be
	 * bound before that method runs.
	 */
	private IMD5Calculator md5CalculatorService;
	/**
	 * validateNewValue uses it to decide whether a type is convertible and to round-trip values
	 * through bytes.
	 */
	private IVariableDataConversion dataConversionService;
	/**
	 * Used by overrideCANOpenNotes to clone a parent's CANopen annotation for a child that has
	 * none.
	 */
	private IXltpXMLManager xltpXmlService;
	/**
	 * Provides the visitors that search the tree by UID, by name and by fully qualified name.
	 */
	private IXltpXMLVisitorsService visitorService;

	@Reference
	public synchronized void setMd5CalculatorService(IMD5Calculator service) {		
		md5CalculatorService = service;
	}
	public synchronized void unsetMd5CalculatorService(IMD5Calculator service) {
		// The field is cleared only when the instance being removed is the one held, so a late
		// unbind of a replaced service does not wipe out its successor.
		if(md5CalculatorService == service)
			md5CalculatorService = null;			
	}
	
	@Reference
	public synchronized void setDataConversionService(IVariableDataConversion service) {
		dataConversionService = service;
	}	
	public synchronized void unsetDataConversionService(IVariableDataConversion service) {
		if(dataConversionService == service)
			dataConversionService = null;
	}
	
	@Reference
	public synchronized void setXltpXmlService(IXltpXMLManager service) {
		xltpXmlService = service;
	}	
	public synchronized void unsetXltpXmlService(IXltpXMLManager service) {
		if(xltpXmlService == service)
			xltpXmlService = null;
	}
	
	@Reference
	public synchronized void setVisitorService(IXltpXMLVisitorsService service) {
		visitorService = service;
	}	
	public synchronized void unsetVisitorService(IXltpXMLVisitorsService service) {
		if(visitorService == service)
			visitorService = null;
	}	
	
	/**
	 * Next remote index to hand out. It is static, so every component instance and every tree draw
	 * from the same sequence.
	 */
	private static int remoteIndexCounter = 0;
		
	/**
	 * Encodes the node kind in the remote index: -1 means an internal node with children, -2 an
	 * unannotated leaf, and zero or more an annotated leaf. Example: with the counter at 5, an
	 * annotated leaf holding -1 gets 5 and the counter becomes 6.
	 */
	public void assignRemoteIndex(IXmlASTVariableDefinition source)
		throws XltpAnnotationException {
		List<IXmlVariableDefinition> children = source.getDefinedVariables();
		if(children != null && children.size() != 0) {
			source.setRemoteIndex(-1);
		}
		else {
			if(source.getXltpNote() != null) {
				// An annotated leaf must declare an access mode. The check runs before numbering,
				// so a failing leaf does not consume an index.
				if(source.getVariableAccessMode() == null) {
					XltpAnnotationException excpt = new XltpAnnotationException("XLTP annotation error: Access mode not specified. One between __XRW, __XRO, __XPar must be specified ");
					throw excpt;
				}
				// Only leaves without an index are numbered, so calling this again on the same
				// leaf keeps its earlier index.
				if(source.getRemoteIndex() < 0) {
					source.setRemoteIndex(remoteIndexCounter);
					remoteIndexCounter++;
				}
			}
			else {
				source.setRemoteIndex(-2);
			}
		}
	}
	
	public IXmlASTVariableDefinition copy(IXmlASTVariableDefinition source) {
		// Deep copy. Annotations are wrapped in new objects through their copy constructors, and
		// children are copied recursively and attached through addChild. addChild applies
		// access-mode and CANopen inheritance, so a copied child's notes can differ from the
		// source's.
		IXmlASTVariableDefinition result = new XmlVariableDefinition();
		result.setName(source.getVarName());
		result.setType(source.getVarType());
		result.setArrayIndex(source.getArrayIndex());
		result.setArraySize(source.getArraySize());
		result.setSourceFile(source.getSourceFile());
		result.setParentAccessMode(source.getParentAccessMode());
		IXmlAnnotationsBase notes = source.getXltpNote();
		if(notes != null)
			result.setXltpNote(new XmlAnnotationsBase(notes));
		IXmlAnnotationsCANOpen CANnotes = source.getXltpCANOpenNote();
		if(CANnotes != null)
			result.setXltpCANOpenNote(new XmlAnnotationsCANOpen(CANnotes));
		List<IXmlVariableDefinition> children = source.getDefinedVariables();
		if(children != null)
			for(IXmlVariableDefinition child : children)
				this.addChild(result, copy((IXmlASTVariableDefinition) child));
		// The copy keeps the source's remote index instead of drawing a new one from the shared
		// counter.
		result.setRemoteIndex(source.getRemoteIndex());
		return result;
	}
	
	/* Validate Annotations section */
	
	public void validateAnnotations(IXmlRootNode rootNode, IXmlCommonInterface node) throws XltpAnnotationException {
		// Dispatches on the runtime type, testing the root first. A node that matches none of the
		// four interfaces passes without any check.
		if (node instanceof IXmlRootNode) {
			validateAnnotations(rootNode, (IXmlRootNode) node);
		} else if (node instanceof IXmlVariableDefinition) {
			validateAnnotations(rootNode, (IXmlVariableDefinition) node);
		} else if (node instanceof IXmlEnumDefinition) {
			validateAnnotations(rootNode, (IXmlEnumDefinition) node);
		} else if (node instanceof IXmlEnumItem) {
			validateAnnotations(rootNode, (IXmlEnumItem) node);
		}
	}
	
	/**
	 * The root may carry neither a base nor a CANopen annotation. Each variant runs the base check
	 * before the CANopen check, so a base error is reported first.
	 */
	private void validateAnnotations(IXmlRootNode rootNode, IXmlRootNode node) throws XltpAnnotationException {
		validateAnnotationBase(rootNode, node);
		validateAnnotationCanOpen(rootNode, node);
	}

	private void validateAnnotations(IXmlRootNode rootNode, IXmlVariableDefinition node) throws XltpAnnotationException {
		validateAnnotationBase(rootNode, node);
		validateAnnotationCanOpen(rootNode, node);
	}
	
	private void validateAnnotations(IXmlRootNode rootNode, IXmlEnumDefinition node) throws XltpAnnotationException {
		validateAnnotationBase(rootNode, node);
		validateAnnotationCanOpen(rootNode, node);
	}
	
	private void validateAnnotations(IXmlRootNode rootNode, IXmlEnumItem node) throws XltpAnnotationException {
		validateAnnotationBase(rootNode, node);
		validateAnnotationCanOpen(rootNode, node);
	}
	
	private void validateAnnotationBase(IXmlRootNode rootNode, IXmlRootNode node) throws XltpAnnotationException {
		IXmlAnnotationsBase annotationBase = node.getXltpNote();
		if(annotationBase != null) {
			XltpAnnotationException excpt = new XltpAnnotationException("Error: Invalid XLTP Annotation Base. Annotation associated to XML root node ");
			throw excpt;
		}
	}
	
	/**
	 * For a variable, an indexing enum is allowed only on an array and must resolve to an enum.
	 * The default value is then normalised through validateNewValue and becomes the setup value.
	 */
	private void validateAnnotationBase(IXmlRootNode rootNode, IXmlVariableDefinition node) throws XltpAnnotationException {
		IXmlAnnotationsBase annotationBase = node.getXltpNote();
		if(annotationBase != null) {
			String defaultValue = annotationBase.getDefaultValue();
			String computedDefaultValue = defaultValue;
			String indexingEnum = annotationBase.getIndexingEnum();
			int arraySize = node.getArraySize();
			if(indexingEnum != null) {
				// A negative array size marks a non-array variable.
				if(arraySize < 0) {
					String message = new StringBuilder("ERROR: Variable is not an array. Invalid indexing enum annotation set to ").append(node.getFullName()).toString();
					XltpAnnotationException expt = new XltpAnnotationException(message);
					throw expt;
				}
				// The lookup matches the enum's simple name or its type name among the root's
				// enums.
				IXmlEnumDefinition selectedEnum = findReferredEnum(rootNode, indexingEnum);
				if(selectedEnum == null) {
					String message = new StringBuilder("ERROR: Missing enum definition for indexing enum annotation set to ").append(node.getFullName()).toString();
					message = new StringBuilder(message).append(". Maybe a missing __XExport directive?").toString();
					XltpAnnotationException expt = new XltpAnnotationException(message);
					throw expt;
				}
			}
			try {
				// Without an explicit default, the type default is used, but it still goes through
				// validation so it is stored in display form.
				if(computedDefaultValue == null) {
					computedDefaultValue = computeDefaultValueByType(node);
				}
				computedDefaultValue = validateNewValue(rootNode, node, computedDefaultValue, false);
			} catch (NumberFormatException | ArithmeticException e){
				computedDefaultValue = computeDefaultValueByType(node);
				String message = new StringBuilder("Invalid default value set to ").append(node.getFullName()).toString();
				XltpAnnotationException expt = new XltpAnnotationException(message);
				throw expt;
			} catch (XmlInvalidDataException e){
				computedDefaultValue = computeDefaultValueByType(node);
				String message = new StringBuilder("Invalid default value ").append(e.getValue()).append(" set to ").append(e.getName()).toString();
				XltpAnnotationException expt = new XltpAnnotationException(message);
				throw expt;
			} finally {
				if(annotationBase.getDefaultValue() != null) {
					if(!annotationBase.getDefaultValue().equals(computedDefaultValue))
						annotationBase.setDefaultValue(computedDefaultValue);
				}
				node.setSetupValue(computedDefaultValue);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXltpXMLNodeValidation#getChildDefaultValue(eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode, eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition)
	 */
	@Override
	public String getChildDefaultValue(IXmlRootNode rootNode, IXmlVariableDefinition treeChild) {	
		// Precedence: the explicit annotation default first, then the first item name of the
		// referred enum, then the type default. The enum step needs a note, because
		// getReferredEnum returns null without one.
		String defaultValue = null;
		IXmlAnnotationsBase annotationBase = treeChild.getXltpNote();
		if(annotationBase != null && annotationBase.getDefaultValue() != null)
			defaultValue = annotationBase.getDefaultValue();
		else {
			IXmlEnumDefinition referredEnum = getReferredEnum(rootNode, treeChild);
			if(referredEnum != null)
				defaultValue = referredEnum.getEnumItems().get(0).getEnumItemName();
			else
				defaultValue = computeDefaultValueByType(treeChild);
		}
		return defaultValue;
	}

	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXltpXMLNodeValidation#computeDefaultValueByType(eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition)
	 */
	@Override
	public String computeDefaultValueByType(IXmlVariableDefinition node) {
		// Exact, case-sensitive match on the type name: "char" gives an empty string, "float" and
		// "double" give "0.0", and any other type gives "0". A null type throws
		// NullPointerException.
		String dataType = node.getVarType();
		String result;
		if(dataType.equals("char"))
			result = "";
		else if(dataType.equals("float") || dataType.equals("double")) 
			result= "0.0";
		else
			result = "0";
		return result;
	}
	
	private void validateAnnotationBase(IXmlRootNode rootNode, IXmlEnumDefinition node) throws XltpAnnotationException {
		// An enum definition may carry a base note only if its access mode, data format, default,
		// JavaScript on-change and unit are all null. The first non-null field in that order picks
		// the message, and other note fields are not checked.
		IXmlAnnotationsBase annotationBase = node.getXltpNote();
		String message = null;
		if(annotationBase != null) {
			if(annotationBase.getAccessMode() != null) {
				message = "Error: invalid Access Mode set up to enum definition";
			} else if (annotationBase.getDataFormat() != null) {
				message = "Error: invalid Data Format set up to enum definition";
			} else if (annotationBase.getDefaultValue() != null) {
				message = "Error: invalid Default Value set up to enum definition";
			} else if (annotationBase.getJavascriptOnChange() != null) {
				message = "Error: invalid Javascript On Change set up to enum definition";
			} else if (annotationBase.getUnitOfMeasurement() != null) {
				message = "Error: invalid Unit Of Measurement set up to enum definition";
			}
		}
		if(message != null) {
			XltpAnnotationException excpt = new XltpAnnotationException(message);
			throw excpt;
		}
	}
	
	private void validateAnnotationBase(IXmlRootNode rootNode, IXmlEnumItem node) throws XltpAnnotationException {
		// Same rule as for enum definitions: the first non-null forbidden field in the fixed order
		// decides the message.
		IXmlAnnotationsBase annotationBase = node.getXltpNote();
		String message = null;
		if(annotationBase != null) {
			if(annotationBase.getAccessMode() != null) {
				message = "Error: invalid Access Mode set up to enum item";
			} else if (annotationBase.getDataFormat() != null) {
				message = "Error: invalid Data Format set up to enum item";
			} else if (annotationBase.getDefaultValue() != null) {
				message = "Error: invalid Default Value set up to enum item";
			} else if (annotationBase.getJavascriptOnChange() != null) {
				message = "Error: invalid Javascript On Change set up to enum item";
			} else if (annotationBase.getUnitOfMeasurement() != null) {
				message = "Error: invalid Unit Of Measurement set up to enum item";
			}
		}
		if(message != null) {
			XltpAnnotationException excpt = new XltpAnnotationException(message);
			throw excpt;
		}
	}	
	
	private void validateAnnotationCanOpen(IXmlRootNode rootNode, IXmlRootNode node) throws XltpAnnotationException {
		// CANopen annotations are rejected on the root node, whatever their content.
		IXmlAnnotationsCANOpen annotations = node.getXltpCANOpenNote();
		if(annotations != null) {
			XltpAnnotationException excpt = new XltpAnnotationException("Error: Invalid XLTP Annotation CanOpen. Annotation associated to XML root node ");
			throw excpt;
		}		
	}
	
	private void validateAnnotationCanOpen(IXmlRootNode rootNode, IXmlVariableDefinition node) throws XltpAnnotationException {
		// Records whether the variable is an array (size greater than zero); for an array element,
		// the element's array index becomes the CANopen sub-index.
		IXmlAnnotationsCANOpen annotations = node.getXltpCANOpenNote();
		if(annotations != null) {
			boolean isArraySize = node.getArraySize() > 0;
			annotations.setIsArraySize(isArraySize);
			if(isArraySize)
				annotations.setSubIndex(node.getArrayIndex());
			// if annotation is set as mappable, index range is 0 < index <= 0xFFFF
			if(annotations.getMappable()) {
				// Example: a mappable index of 0x2000 passes, while 0 or 0x10000 throws.
				if(annotations.getIndex() <= 0 || annotations.getIndex() > 0xffff) {
					XltpAnnotationException excpt = new XltpAnnotationException("Error: Invalid XLTP Annotation CanOpen. Annotation is declared as mappable but index is invalid ");
					throw excpt;
				}				
			}
		}
	}	
	
	private void validateAnnotationCanOpen(IXmlRootNode rootNode, IXmlEnumDefinition node) throws XltpAnnotationException {
		// Enum definitions may never carry CANopen annotations.
		IXmlAnnotationsCANOpen annotationBase = node.getXltpCANOpenNote();
		if(annotationBase != null) {
			XltpAnnotationException excpt = new XltpAnnotationException("Error: Invalid XLTP Annotation CanOpen. Annotation associated to enum definition ");
			throw excpt;
		}		
	}
		
	private void validateAnnotationCanOpen(IXmlRootNode rootNode, IXmlEnumItem node) throws XltpAnnotationException {
		// Enum items may never carry CANopen annotations either.
		IXmlAnnotationsCANOpen annotationBase = node.getXltpCANOpenNote();
		if(annotationBase != null) {
			XltpAnnotationException excpt = new XltpAnnotationException("Error: Invalid XLTP Annotation CanOpen. Annotation associated to enum item ");
			throw excpt;
		}		
	}
	
	
	/* Validate Annotations section - END */
	
	public String validateNewValue(IXmlRootNode rootNode, IXmlVariableDefinition node, String newValue, boolean negativeToUnsignedImplicitConversion)
			throws XmlInvalidDataException {
		// Returns the value in display form, so callers store normalised text. Invalid input ends
		// in an XmlInvalidDataException, not a null result.
		String result = null;
		// Convert variable value to its displayed form
		try{
			IXmlAnnotationsBase varNotes = node.getXltpNote();
			String dataFormat = (varNotes!=null) ? varNotes.getDataFormat() : null;
			String valueByEnum = (varNotes!=null) ? varNotes.getValuesEnum() : null;
			String dataType = node.getVarType();
			
			// The byte conversion path is taken only when no values-enum annotation is set and the
			// service lists the type as convertible. The value is converted to bytes using the
			// data format and the negative-to-unsigned flag, then back to display text.
			if(valueByEnum == null && dataConversionService.getConvertibleTypes().contains(dataType)){
				byte[] convVal = dataConversionService.convertValueToByteArray(dataType, dataFormat, newValue, negativeToUnsignedImplicitConversion);
				result = dataConversionService.convertValueToDisplay(dataType, dataFormat, convVal);
			} else {
				// On the enum path, the result is null when no enum resolves for the node; no
				// exception is raised in that case.
				result = validateValueForEnum(rootNode, node, newValue);
			}
		} catch (NumberFormatException | ArithmeticException e){
			// NumberFormatException and ArithmeticException become XmlInvalidDataException with
			// reason "Incompatible data type". An enum value that is not found also ends here,
			// because validateValueForEnum signals it with NumberFormatException.
			generateException(node, "Incompatible data type", newValue);
		}
		return result;
	}
	
	/* Set value section */

	private String validateValueForEnum(IXmlRootNode rootNode, IXmlVariableDefinition node, String newValue) {
		// Returns the canonical item name of the matching enum item. The caller's catch block
		// turns an unmatched value into a data error.
		String result = null;
		IXmlEnumDefinition enumToExplore = getReferredEnum(rootNode, node);
		if(enumToExplore != null) {
			IXmlEnumItem selected = enumToExplore.findEnumItem(newValue);
			if(selected == null)
				throw new NumberFormatException();
			result = selected.getEnumItemName();
		}
		return result;
	}
	
	@Override
	public boolean changeSetupValue(IXmlRootNode rootNode, IXmlVariableDefinition sourceNode) throws XmlInvalidDataException {
		boolean result = false;
		IXltpXmlVisitor xmlVisitor = visitorService.getVisitor(EXltpXmlVisitorModes.mode_XltpUID, sourceNode.getXltpUID());
		rootNode.accept(xmlVisitor);
		IXmlCommonInterface selectedNode = xmlVisitor.getVisitResult();
		if(selectedNode != null) {
			changeSetupValue(rootNode, (IXmlVariableDefinition) selectedNode, sourceNode);
			result = true;
		}
		return result;
	}
	
	private void changeSetupValue(IXmlRootNode rootNode, IXmlVariableDefinition targetNode, IXmlVariableDefinition sourceNode) throws XmlInvalidDataException {
		// Decision table: neither node annotated, or only the target annotated, means copy. Only
		// the source annotated means a mismatch error. Both annotated means the access modes must
		// be identical.
		IXmlAnnotationsBase targetNotes = targetNode.getXltpNote();
		IXmlAnnotationsBase sourceNotes = sourceNode.getXltpNote();
		// ParamTable can eventually ignore the XltpNotes (i.e., no columns in an array can have notes)
		if((targetNotes == null && sourceNotes == null) || (targetNotes != null && sourceNotes == null)) {
			doChangeOnSetupValue(rootNode, targetNode, sourceNode);
		}
		/*** Access mode check section ***/
		else if(targetNotes == null && sourceNotes != null) {
			generateException(targetNode, "Mismatch between param table and save data variable definition", sourceNode.getSetupValue());
		} else { // both notes are != null
			EAccessMode targetAccessMode = targetNotes.getAccessMode();
			EAccessMode sourceAccessMode = sourceNotes.getAccessMode();
			if(targetAccessMode == sourceAccessMode)
				doChangeOnSetupValue(rootNode, targetNode, sourceNode);
			else {
				generateException(targetNode, "Mismatch between param table and save data variable access mode", sourceNode.getSetupValue());
			}
			/*** End access mode check section ***/
		}
	}

	private void generateException(IXmlVariableDefinition targetNode,
			String message, String value) throws XmlInvalidDataException {
		XmlInvalidDataException excpt = new XmlInvalidDataException();
		excpt.setName(targetNode.getVarName());
		excpt.setReason(message);
		excpt.setValue(value);
		excpt.setFullName(targetNode.getNodeFullyQualifiedName());
		throw excpt;
	}
	
	@Override
	public void commitSetupValueChange(IXmlRootNode rootNode, IXmlVariableDefinition target, String newValue) throws XmlInvalidDataException {
		String displayValue = validateNewValue(rootNode, target, newValue, false);
		target.setSetupValue(displayValue);
	}
	
	public boolean changeSetupValue(IXmlRootNode rootNode, IXmlVariableDefinition target, String newValue, ESetupValueReadOnlyUpdatePolicy overrideReadOnly) throws XmlInvalidDataException {
		// A negative remote index is handled as an internal node. The value must then be in
		// condensed form with exactly one top-level token per child, and each token is applied to
		// its child recursively. Example: "{1,{2,3}}" on a node with two children gives "1" and
		// "{2,3}". The method returns true if any child changed.
		boolean result = false;
		
		if(target.getRemoteIndex() < 0) {
			String[] childrenValues = splitChildrenValues(newValue);
			List<IXmlVariableDefinition> children = target.getDefinedVariables();
			if(childrenValues == null || childrenValues.length != children.size())
				generateException(target, "ERROR: Invalid condensed value", newValue);
			else
				for(int index = 0; index < children.size(); index++) {
					IXmlVariableDefinition targetNode = children.get(index);
					result |= changeSetupValue(rootNode, targetNode, childrenValues[index], overrideReadOnly);
				}
		} else {
			// For a leaf, null is rejected. Text equal to the current setup value returns false
			// without validation. A node without a note is treated as read-only.
			if(newValue != null) {
				EAccessMode modeFromModel = target.getXltpNote() != null? target.getXltpNote().getAccessMode(): EAccessMode.ReadOnly;
				if(!newValue.equals(target.getSetupValue())) {
					switch(overrideReadOnly) {
						// Read-only targets are skipped silently and leave the result false.
						case DISCARD :
							// we consider only non-readonly values
							if(!modeFromModel.equals(EAccessMode.ReadOnly)) {
								commitSetupValueChange(rootNode, target, newValue);
								result = true;
							}
							break;
						case CONSIDER : 
							// set only non-read-only values, signal an exception in case of read-only modifies
							if(!modeFromModel.equals(EAccessMode.ReadOnly)) {
								commitSetupValueChange(rootNode, target, newValue);
								result = true;
							}
							else
								generateException(target, "ERROR: Trying to set read-only variable", newValue);
							break;
						case OVERRIDE :
							// Set all values, ignoring read-only items
							commitSetupValueChange(rootNode, target, newValue);
							result = true;
							break; 
					}
				}
			} else
				generateException(target, "ERROR: trying to set null value", newValue);
		}
		return result;
	}	


	/**
	 * Applies saved data to a target. A leaf commits the source's setup value; an internal node
	 * matches each saved child by UID through the public changeSetupValue. Saved children with no
	 * matching UID are skipped, because that call's false result is ignored.
	 */
	private void doChangeOnSetupValue(IXmlRootNode rootNode, IXmlVariableDefinition targetNode, IXmlVariableDefinition sourceNode) throws XmlInvalidDataException {
		if(targetNode.getRemoteIndex() >= 0) { // target is a variable
			// so take setup value as it is 
			String newValue = sourceNode.getSetupValue();
			commitSetupValueChange(rootNode, targetNode, newValue);
		} else { // target is an internal node
			List<IXmlVariableDefinition> savedChildren = sourceNode.getDefinedVariables();
			if(savedChildren.size() > 0) {
				for(IXmlVariableDefinition item : savedChildren) {
					changeSetupValue(rootNode, item);
				}
			}
			// internal nodes with no children are ignored
		}
	}

	@Override
	public List<IXmlCommonInterface> getVariablesWithThisName(IXmlRootNode rootNode, String varName) {
		IXltpXmlVisitor xmlVisitor = visitorService.getVisitor(EXltpXmlVisitorModes.mode_FindByName, varName);
		rootNode.accept(xmlVisitor);
		return xmlVisitor.getSelectedNodes();
	}
	/* Set value section - END */
	
	/* Utility methods section */	

	private String[] splitChildrenValues(String valueToInsert) {
		// Returns null unless the stripped text starts with "{" and ends with "}"; only then is
		// the inner text split. A null value throws NullPointerException.
		String[] result = null;
		String strippedValue = valueToInsert.strip(); 
		if(strippedValue.startsWith("{") && strippedValue.endsWith("}")) {
			String tmp = strippedValue.substring(1, strippedValue.length() - 1);
			result = parseCondensedValue(tmp);	
		}		
		return result;
	}
		
	/**
	 * Splits on commas only at brace depth zero, keeping nested braces and surrounding spaces
	 * inside tokens. Example: "1,{2,3}, 4" gives "1", "{2,3}" and " 4".
	 */
	private String[] parseCondensedValue(String value) {
		List<String> result = new ArrayList<String>();
		int index = 0;
		int openBraces = 0;
		int lastDrop = 0;
		while(index < value.length()) {
			switch(value.charAt(index)) {
			case ',' :
				if(openBraces == 0) {
					result.add(value.substring(lastDrop, index));
					lastDrop = index + 1; // last dropping must exclude ','
				}
				break;
			case '{' : 
				openBraces++;
				break;
			case '}' :
				openBraces--;
			}
			index++;
		}
		// The last token is always added, so n top-level commas give n + 1 tokens, and an empty
		// string gives one empty token.
		result.add(value.substring(lastDrop, value.length())); // the final token
		return result.toArray(new String[result.size()]);
	}
	
	public void resetIndexCounter(IXmlRootNode rootNode) {
		// Resets the static counter, so numbering restarts at zero for every instance, not just
		// for this tree.
		remoteIndexCounter = 0;
	}
	
	/**
	 * Identifiers are built recursively from the root down. A qualifier prepends the node's own
	 * identifier to its parent's qualifier, so root "R", variable "a" and member "b" give "a.R"
	 * and "b.a.R". The UID is "UID" plus the MD5 of the qualifier. Fully qualified names are built
	 * forward with dots.
	 */
	public void initializeNodeIdentifiers(IXmlCommonInterface parent, IXmlCommonInterface child) {
		if(parent instanceof IXmlRootNode) { // when invoked with children of param table I need to initialize qualifiers
			// The root's identifiers are set again on every call made with the root as parent; its
			// fully qualified name is empty, so first-level children use their full name alone.
			parent.setXltpQualifier(parent.getNodeNameIdentifier());
			parent.setNodeFullyQualifiedName("");
			parent.setXltpUID("UID" + md5CalculatorService.computeMd5(parent.getXltpQualifier()));
			child.setNodeFullyQualifiedName(child.getFullName());
			child.setXltpQualifier(child.getNodeNameIdentifier() + "." + parent.getXltpQualifier());
			child.setXltpUID("UID" + md5CalculatorService.computeMd5(child.getXltpQualifier()));
		} else {
			child.setNodeFullyQualifiedName(parent.getNodeFullyQualifiedName() + "." + child.getFullName());
			child.setXltpQualifier(child.getNodeNameIdentifier() + "." + parent.getXltpQualifier());
			child.setXltpUID("UID" + md5CalculatorService.computeMd5(child.getXltpQualifier()));
			// Unit inheritance runs only below the first level, after the child's identifiers have
			// been set.
			applyUnitOfMeasurementInheritance(parent, child);
		}
			
		// Recurses into enum items and variable children. Enum items are leaves, and nodes of any
		// other type are not descended into.
		if(child instanceof IXmlEnumDefinition) {
			for(IXmlEnumItem item : ((IXmlEnumDefinition) child).getEnumItems()) {
				initializeNodeIdentifiers(child, (IXmlCommonInterface) item);
			}
		} else if(child instanceof IXmlEnumItem) {
			// no actions
		} else if(child instanceof IXmlVariableDefinition) {
			for(IXmlVariableDefinition item : ((IXmlVariableDefinition) child).getDefinedVariables()) {
				initializeNodeIdentifiers(child, (IXmlCommonInterface) item);
			}		
		}
	}
	
	private void applyUnitOfMeasurementInheritance(IXmlCommonInterface parent, IXmlCommonInterface child) {
		// Applies only between two variables. When the parent has a unit, a child without a note
		// receives a new empty base note, so afterwards the child counts as annotated everywhere
		// notes are checked.
		if(parent instanceof IXmlVariableDefinition && child instanceof IXmlVariableDefinition) {
			if(parent.getXltpNote() != null && parent.getXltpNote().getUnitOfMeasurement() != null) {
				if(child.getXltpNote() == null) {
					child.setXltpNote(new XmlAnnotationsBase());
				}
				if(child.getXltpNote().getUnitOfMeasurement() == null) {
					child.getXltpNote().setUnitOfMeasurement(parent.getXltpNote().getUnitOfMeasurement());
				}
			}
		}
	}
	
	/**
	 * The root stores enums and variables in separate lists. Adding a child to an enum item raises
	 * an Error, and parent/child combinations not listed here are ignored without notice.
	 */
	public void addChild(IXmlCommonInterface parent, IXmlCommonInterface child) {
		if(parent instanceof IXmlRootNode) {
			if(child instanceof IXmlEnumDefinition){
				((IXmlRootNode) parent).getDefinedEnums().add((IXmlEnumDefinition) child);
			}else if(child instanceof IXmlVariableDefinition)
				((IXmlRootNode) parent).getDefinedVariables().add((IXmlVariableDefinition) child);
		} else if(parent instanceof IXmlVariableDefinition && child instanceof IXmlVariableDefinition) {
			// An annotated child takes the parent's access mode, when the parent has one
			if(((IXmlVariableDefinition) child).getXltpNote() != null) {
				// A parent without a note, or with no access mode, leaves the child's mode
				// unchanged.
				EAccessMode parentMode =((IXmlVariableDefinition) parent).getXltpNote() != null? ((IXmlVariableDefinition) parent).getXltpNote().getAccessMode() : null;
				EAccessMode childMode = ((IXmlVariableDefinition) child).getXltpNote().getAccessMode();
				if(parentMode != null && childMode != parentMode)
					((IXmlVariableDefinition) child).getXltpNote().setAccessMode(((IXmlVariableDefinition) parent).getXltpNote().getAccessMode());
			}
			// The CANopen adjustment runs before the child is appended, so the sibling count it
			// makes does not include the child itself.
			overrideCANOpenNotes((IXmlVariableDefinition) parent, (IXmlVariableDefinition) child);
			((IXmlVariableDefinition) parent).getDefinedVariables().add((IXmlVariableDefinition) child);
		} else if(parent instanceof IXmlEnumItem) {
			throw new Error("EnumItem : Impossible to add child here");
		} else if(parent instanceof IXmlEnumDefinition && child instanceof IXmlEnumItem) {
				((IXmlEnumDefinition) parent).getEnumItems().add((IXmlEnumItem) child);
		}		
	}
	
	/**
	 * A child with a base note but no CANopen note receives a clone of the parent's. An existing
	 * mappable child note with a non-positive index takes the parent's positive index.
	 */
	private void overrideCANOpenNotes(IXmlVariableDefinition parent, IXmlVariableDefinition child) {
		IXmlAnnotationsCANOpen parentXltpCANOpenNote = parent.getXltpCANOpenNote();
		IXmlAnnotationsCANOpen childXltpCANOpenNote = child.getXltpCANOpenNote();
		if(parentXltpCANOpenNote != null){
			if(childXltpCANOpenNote == null) {
				if(child.getXltpNote() != null) {
					childXltpCANOpenNote = xltpXmlService.cloneXmlAnnotationsCANOpen(parentXltpCANOpenNote);
					child.setXltpCANOpenNote(childXltpCANOpenNote);	
				}
			}			
			else {
				// override only if child IS mappable
				if(childXltpCANOpenNote.getMappable() && childXltpCANOpenNote.getIndex() <= 0 && parentXltpCANOpenNote.getIndex() > 0)
					childXltpCANOpenNote.setIndex(parentXltpCANOpenNote.getIndex());
			}
			// An array-size note takes the child's array size as its sub-index. Otherwise, a child
			// that shares the parent's index gets as sub-index one plus the number of annotated
			// siblings already added with that index. Example: parent at 0x2000 with two such
			// siblings gives sub-index 3.
			if(childXltpCANOpenNote != null) {
				if(childXltpCANOpenNote.getIsArraySize())
					childXltpCANOpenNote.setSubIndex(child.getArraySize());
				else {
					if(parentXltpCANOpenNote.getIndex() == childXltpCANOpenNote.getIndex()) {
						List<IXmlVariableDefinition> brothers = parent.getDefinedVariables();
						int counter = 1;
						for(int index = 0; index < brothers.size(); index++) {
							IXmlVariableDefinition running = brothers.get(index);
							if(running.getXltpNote() != null && running.getXltpCANOpenNote().getIndex() == childXltpCANOpenNote.getIndex())
								counter++;
						}
						childXltpCANOpenNote.setSubIndex(counter);
					}
				}
			}
		}
	}
	
	/**
	 * Nodes without a note are logged and left unchanged. The old default comes from
	 * getChildDefaultValue, and both defaults are normalised before they are compared.
	 */
	public void updateDefaultValue(IXmlRootNode rootNodeRef, IXmlVariableDefinition node, String newDefault) {
		if(node.getXltpNote() == null) {
			Logger.getGlobal().warning(new StringBuilder("Impossible to assign new default for ").append(node.getNodeFullyQualifiedName()).toString());
			return;
		}
		String oldDefault = getChildDefaultValue(rootNodeRef, node);
		try {
			String validatedNewDefault = validateNewValue(rootNodeRef, node, newDefault, false);
			String validatedOldDefault = validateNewValue(rootNodeRef, node, oldDefault, false);
			if(!validatedOldDefault.equals(validatedNewDefault)) {
				node.getXltpNote().setDefaultValue(validatedNewDefault);
				// update setup value if it equals to default value
				String setupValue = node.getSetupValue();
				String validatedSetupValue = validateNewValue(rootNodeRef, node, setupValue, false);
				// The setup value follows the default only if it still equalled the old default,
				// so values edited by the user are kept. Example: old "0", new "5": a setup value
				// of "0" becomes "5", while "3" stays.
				if(validatedOldDefault.equals(validatedSetupValue)) {
					node.setSetupValue(validatedNewDefault);
				}
			}
		} catch (XmlInvalidDataException e) {
			// Validation failures are logged rather than thrown, so a caller cannot tell whether
			// the update was applied.
			Logger.getGlobal().warning(new StringBuilder("Impossible to assign new default for ").append(e.getFullName()).toString());
		}
		
	}
	
	@Override
	public IXmlEnumDefinition findReferredEnum(IXmlRootNode rootNode, String searchKey) {
		IXmlEnumDefinition result = null;
		Iterator<IXmlEnumDefinition> enumsIterator = rootNode.getDefinedEnums().iterator();
		boolean loop = true;
		while(loop) {
			loop = enumsIterator.hasNext();
			if(loop) {
				IXmlEnumDefinition current = enumsIterator.next();
				String name = current.getEnumSimpleName();
				String type = current.getEnumTypeName();
				if((name != null && name.equals(searchKey)) || (type != null && type.equals(searchKey))) {
					result = current;
					loop = false;
				}
			}
		}
		return result;
	}
	
	@Override
	public IXmlEnumDefinition getReferredEnum(IXmlRootNode rootNode, IXmlVariableDefinition node) {
		IXmlEnumDefinition result = null;
		if(node.getXltpNote() != null) {
			String variableType = node.getXltpNote().getValuesEnum();
			if(variableType == null)
				variableType = node.getVarType();
			result = findReferredEnum(rootNode, variableType);
		}
		return result;
	}
	
	@Override
	public IXmlEnumItem findReferredEnumItem(IXmlEnumDefinition enumDef, int enumIndex) {
		IXmlEnumItem result = null;
		Iterator<IXmlEnumItem> itemIterator = enumDef.getEnumItems().iterator();
		boolean loop = true;
		while(loop) {
			loop = itemIterator.hasNext();
			if(loop) {
				IXmlEnumItem itemToCheck = itemIterator.next();
				if(itemToCheck.getEnumItemIndex() == enumIndex) {
					result = itemToCheck;
					loop = false;
				}
			}
		}
		return result;
	}
	
	@Override
	public String computeNodeDisplayName(IXmlRootNode rootNodeRef, IXmlVariableDefinition node) {
		String result;
		if(node.getArraySize() > 0) {
			String indexingEnum = (node.getXltpNote()!=null) ? node.getXltpNote().getIndexingEnum() : null;
			if(indexingEnum == null)
				result = node.getVarName().concat("[").concat(Integer.toString(node.getArrayIndex())).concat("]");
			else {
				String indexingLabel = null;
				IXmlEnumDefinition foundEnum = findReferredEnum(rootNodeRef, indexingEnum);
				if(foundEnum != null) {
					IXmlEnumItem item = findReferredEnumItem(foundEnum, node.getArrayIndex());
					indexingLabel = item != null ? item.getEnumItemName() : null;
				}
				result = node.getVarName().concat("[").concat(indexingLabel != null ? indexingLabel : Integer.toString(node.getArrayIndex())).concat("]");
			}
		} else {
			result = node.getVarName();
		}
		return result;
	}
	
	/**
	 * Each key is a fully qualified variable name. Keys that match nothing, or match a
	 * non-variable node, are skipped. Every key triggers a full tree traversal, and
	 * updateDefaultValue validates and logs failures.
	 */
	public void applyImportedDefaultValues(IXmlRootNode deviceRoot, IXmlDefaultsRootNode defaultsRoot) {
		Map<String, String> defaultValues = defaultsRoot.getParameters();
		for(String varName : defaultValues.keySet()) {
			IXltpXmlVisitor visitor = visitorService.getFullyQualifiedNameVisitor(varName);
			deviceRoot.accept(visitor);
			IXmlCommonInterface visitResult = visitor.getVisitResult();
			if(visitResult != null) {
				if(visitResult instanceof IXmlVariableDefinition) {
					String newDefault = defaultValues.get(varName);
					updateDefaultValue(deviceRoot, (IXmlVariableDefinition) visitResult, newDefault);
				}					
			}
		}		
	}
	/* Utility methods section - END */
}
