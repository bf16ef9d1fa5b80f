package eu.veltanix.xltp.ApplicationXML.provider;

import eu.veltanix.xltp.ApplicationXML.EAccessMode;
import eu.veltanix.xltp.ApplicationXML.EMergeMatchLevel;
import eu.veltanix.xltp.ApplicationXML.EMergeTargetConsistency;
import eu.veltanix.xltp.ApplicationXML.IVariableDataConversion;
import eu.veltanix.xltp.ApplicationXML.IXltpMergeParamTables;
import eu.veltanix.xltp.ApplicationXML.IXltpMergeResult;
import eu.veltanix.xltp.ApplicationXML.IXltpXMLManager;
import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.IXltpXMLVisitorsService;
import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.IXltpXmlVisitor;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXltpXMLNodeValidation;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsBase;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlCommonInterface;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEnumDefinition;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEnumItem;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlProjectIdentifier;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition;
import eu.veltanix.xltp.ApplicationXML.XmlInvalidDataException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

// ========================================
// Class XltpMergeParamTables
//
/**
 Abstract :

 <pre>
 backend tool to merge param table (#1) and data save (#2), generating the project data XML file.
 </pre>


 */

//
//========================================

@Component
public class XltpMergeParamTables implements IXltpMergeParamTables {

	// ========================================
	// Fields
	// XML Unmarshalling manager
	private IXltpXMLManager xmlManagerService;

	// Variable data conversion
	private IVariableDataConversion dataConversionService;

	// Validation service
	private IXltpXMLNodeValidation nodeValidationService;

	// XML Visitors
	private IXltpXMLVisitorsService visitorService;

	// ========================================
	// Methods

	@Reference
	public synchronized void setXltpXmlManagerService(IXltpXMLManager service) {
		xmlManagerService = service;
	}

	public synchronized void unsetXltpXmlManagerService(IXltpXMLManager service) {
		if (xmlManagerService == service)
			xmlManagerService = null;
	}

	@Reference
	public synchronized void setDataConversionService(IVariableDataConversion service) {
		dataConversionService = service;
	}

	public synchronized void unsetDataConversionService(IVariableDataConversion service) {
		if (dataConversionService == service)
			dataConversionService = null;
	}

	@Reference
	public synchronized void setNodeValidation(IXltpXMLNodeValidation service) {
		nodeValidationService = service;
	}

	public synchronized void unsetNodeValidation(IXltpXMLNodeValidation service) {
		if (nodeValidationService == service)
			nodeValidationService = null;
	}


	@Reference
	public synchronized void setVisitorService(IXltpXMLVisitorsService service) {
		visitorService = service;
	}

	public synchronized void unsetVisitorService(IXltpXMLVisitorsService service) {
		if (visitorService == service)
			visitorService = null;
	}


	// Merge result operations
	private XltpParamTableMergeResult mergeWhenSameID(IXmlRootNode paramTable, IXmlRootNode saveData) {

		// create merge result object
		XltpParamTableMergeResult result = new XltpParamTableMergeResult();

		// initialize setup values using save data
		initializeVariablesUsingSaveData(result, paramTable, saveData);

		// update result
		result.setXmlRootNode(paramTable);
		result.setMergeMatchLevel(EMergeMatchLevel.PROJECT_FULL_MATCH);

		return result;
	}

	private void initializeVariablesUsingSaveData(XltpParamTableMergeResult result, IXmlRootNode paramTable, IXmlRootNode saveData) {

		// collect all variables defined in save data
		IXmlVariableDefinition[] children = getDefinedVariables(saveData);

		if (children != null) {
			for (IXmlVariableDefinition child : children) {
				try {
					// copy the saved setup value into the param table
					nodeValidationService.changeSetupValue(paramTable, child);
				}
				catch (XmlInvalidDataException e) {
					// add new exception
					result.addInitException(e);
				}
			}
		}
	}

	private XltpParamTableMergeResult mergeWhenDifferentID(IXmlRootNode paramTable, IXmlRootNode saveData) {

		// create merge result object
		XltpParamTableMergeResult result = new XltpParamTableMergeResult();

		// Collecting parameters defined in save data
		IXmlVariableDefinition[] parametersInSaveNode = getDefinedParameters(saveData);
		for (IXmlVariableDefinition child : parametersInSaveNode) {

			try {
				// update the same variable in parameter table; errors are
				// collected into the result
				updateValueInParamTable(paramTable, saveData, child);
			}
			catch (XmlInvalidDataException e) {
				// add new exception
				result.addInitException(e);
			}
		}

		// Collecting variables not definited as parameters in saved node
		IXmlVariableDefinition[] notParametersInSaveNode = getDefinedNotParameters(saveData);
		for (IXmlVariableDefinition child : notParametersInSaveNode) {

			try {
				// update the same variable in parameter table; errors are ignored
				updateValueInParamTable(paramTable, saveData, child);
			}
			catch (XmlInvalidDataException e) {
				// do nothing
			}
		}

		// update result
		result.setXmlRootNode(paramTable);
		result.setMergeMatchLevel(EMergeMatchLevel.PARAM_TABLE_ID_MISMATCH);


		return result;
	}


	private void generateException(IXmlVariableDefinition sourceNode, String message) throws XmlInvalidDataException {

		XmlInvalidDataException excpt = new XmlInvalidDataException();
		// set was not found name - use name
		excpt.setName(sourceNode.getVarName());
		// set not found reason
		excpt.setReason(message);
		// set not found value
		excpt.setValue(sourceNode.getSetupValue());
		// set the not found full name
		excpt.setFullName(sourceNode.getNodeFullyQualifiedName());

		throw excpt;
	}


	private EMergeTargetConsistency checkTargetConsistency(IXmlRootNode rootNode, IXmlRootNode saveData, IXmlVariableDefinition target, IXmlVariableDefinition source) {

		EMergeTargetConsistency result = EMergeTargetConsistency.FULL_CONSISTENT;

		List<String> convertibleTypes = dataConversionService.getConvertibleTypes();

		// check for variable type: if BOTH source and target are contained
		// into convertibleTypes, both are primitive types.
		if (convertibleTypes.contains(target.getVarType()) && convertibleTypes.contains(source.getVarType())) {
			// OK; STOP here
			result = EMergeTargetConsistency.FULL_CONSISTENT;
		}
		// if only one of them is a primitive type, types are incompatible
		else if (((!convertibleTypes.contains(target.getVarType())) && (convertibleTypes.contains(source.getVarType()))) ||
				((convertibleTypes.contains(target.getVarType())) && (!convertibleTypes.contains(source.getVarType())))) {

			// BAD; one is a primitive type and the other is not
			result = EMergeTargetConsistency.INCOMPATIBLE_TYPES;
		}
		// both are non primitive types: check enum and its item index
		else {
			// Ok check if both variables are enum definitions
			IXmlEnumDefinition targetEnum = nodeValidationService.getReferredEnum(rootNode, target);
			IXmlEnumDefinition sourceEnum = nodeValidationService.getReferredEnum(saveData, source);

			if ((targetEnum != null) && (sourceEnum != null)) {

				// search for enum candidate using its current setup value
				IXmlEnumItem enumCandidate = targetEnum.findEnumItem(source.getSetupValue());
				if (enumCandidate == null) {
					result = EMergeTargetConsistency.NO_ENUM_ENTRY_IN_PARAM_TABLE;
				}
				else {
					// search source enum id
					IXmlEnumItem enumSource = sourceEnum.findEnumItem(source.getSetupValue());
					// check if both source and target item index are equals
					if ((enumSource != null) && (enumSource.getEnumItemIndex() == enumCandidate.getEnumItemIndex())) {
						result = EMergeTargetConsistency.FULL_CONSISTENT;
					}
					else {
						result = EMergeTargetConsistency.INDEX_MISMATCH;
					}
				}
			}
			else if ((targetEnum != null) && (sourceEnum == null)) {
				result = EMergeTargetConsistency.MISSING_ENUM_IN_SAVE_DATA;
			}
			else if ((targetEnum == null) && (sourceEnum != null)) {
				result = EMergeTargetConsistency.MISSING_ENUM_IN_PARAM_TABLE;
			}
		}
		return result;

	}



	private String getParentFullName(String nodeFullName) {

		int index = nodeFullName.lastIndexOf(".");

		return index >= 0 ? nodeFullName.substring(0, index) : "";
	}


	/**
	 * <b>updateValueInParamTable</b><pre>
	 * private void updateValueInParamTable(IXmlRootNode rootNode, IXmlRootNode saveData, IXmlVariableDefinition variable) throws XmlInvalidDataException{
	 * </pre>
	 *
	 * Copies the setup value of a saved variable into the param table.
	 */
	private void updateValueInParamTable(IXmlRootNode rootNode, IXmlRootNode saveData, IXmlVariableDefinition variable) throws XmlInvalidDataException {

		// update variable in parameter table node using FQN.
		// if not found, maybe the variable was moved around
		// into variable tree without an param table ID update.
		// Search in this case, for any variable with identical name, parent and
		// array index, then check its consistency.
		boolean variableExists = nodeValidationService.changeSetupValue(rootNode, variable);

		// If is not found a variable with the same FQN, search for a consistent
		// equivalent in param table node; if there is none, throw an
		// exception, indicating it was impossible to restore the value
		if (!variableExists) {

			// extract variable parent full qualified name
			String variableParentFullName = getParentFullName(variable.getNodeFullyQualifiedName());

			// search variable with searched var index and parent
			IXmlCommonInterface selectedTarget = null;

			// - using its variable name: search in list of variable with the same name
			List<IXmlCommonInterface> possibleTargets = nodeValidationService.getVariablesWithThisName(rootNode, variable.getVarName());

			// - iterate through variables with identical name; stop on found a variable with identical parent
			// or throw an exception with the specific mismatch error detected
			for (Iterator<IXmlCommonInterface> iterator = possibleTargets.iterator(); iterator.hasNext();) {

				IXmlCommonInterface target = iterator.next();

				String targetParentFullName = getParentFullName(target.getNodeFullyQualifiedName());

				// ok extract parent and check if it is identical
				if ((variableParentFullName.equals(targetParentFullName)) && (variable.getArrayIndex() == target.getArrayIndex())) {

					// now for variable check consistency
					EMergeTargetConsistency consistency = checkTargetConsistency(rootNode, saveData, (IXmlVariableDefinition) target, variable);

					if (consistency == EMergeTargetConsistency.FULL_CONSISTENT) {
						// the target is fully consistent with variable: this means
						// we can accept modification!
						selectedTarget = target;
						break;
					}
					else {
						generateException(variable, consistency.getMessage());
					}
				}

			}

			// if found a target
			if (selectedTarget != null) {

				// modify setupvalue
				nodeValidationService.commitSetupValueChange(rootNode, (IXmlVariableDefinition) selectedTarget, variable.getSetupValue());
			}

			else {
				generateException(variable, "does not exist into remote target");
			}


		}

	}


	private void addVariableIfValidParam(List<IXmlVariableDefinition> target, IXmlVariableDefinition variable) {

		IXmlAnnotationsBase variableNotes = variable.getXltpNote();

		if (variableNotes != null) {

			// check if access mode is Param
			if (variableNotes.getAccessMode() == EAccessMode.Param) {

				// Check also if setupValue is not equal
				// to default: in this case it is not to be restored.
				String defaultValue = variableNotes.getDefaultValue();
				// if is null get type's default
				if (defaultValue == null) {
					defaultValue = nodeValidationService.computeDefaultValueByType(variable);
				}
				// add variable to Param List if its setup value
				// is NOT equals to default one
				if (!defaultValue.equals(variable.getSetupValue())) {
					// add variable
					target.add(variable);
				}
			}
		}
	}


	private void addVariableIfValidNotParam(List<IXmlVariableDefinition> target, IXmlVariableDefinition variable) {

		IXmlAnnotationsBase variableNotes = variable.getXltpNote();

		if (variableNotes != null) {

			// check if access mode is not param
			if (variableNotes.getAccessMode() != EAccessMode.Param) {

				// Check also if setupValue is not equal
				// to default: in this case it is not to be restored.
				String defaultValue = variableNotes.getDefaultValue();
				// if is null get type's default
				if (defaultValue == null) {
					defaultValue = nodeValidationService.computeDefaultValueByType(variable);
				}
				// add variable to list if its setup value
				// is NOT equals to default one
				if (!defaultValue.equals(variable.getSetupValue())) {
					// add variable
					target.add(variable);
				}
			}
		}
	}


	// Using visitor
	private IXmlVariableDefinition[] getDefinedVariables(IXmlRootNode rootNode) {

		// create result list
		List<IXmlVariableDefinition> result = new ArrayList<IXmlVariableDefinition>();

		// get Remote variables visitor
		IXltpXmlVisitor xmlVisitor = visitorService.getRemoteVariablesVisitor();

		// use visitor to collect data
		rootNode.accept(xmlVisitor);

		// extract result data
		List<IXmlCommonInterface> retrievedNodes = xmlVisitor.getSelectedNodes();

		for (IXmlCommonInterface item : retrievedNodes) {
			if (item instanceof IXmlVariableDefinition) {

				// add the variable
				result.add((IXmlVariableDefinition) item);
			}
		}

		return result.toArray(new IXmlVariableDefinition[result.size()]);
	}


	// Using visitor variants
	private IXmlVariableDefinition[] getDefinedParameters(IXmlRootNode rootNode) {

		// create result list
		List<IXmlVariableDefinition> result = new ArrayList<IXmlVariableDefinition>();

		// get Remote variables visitor
		IXltpXmlVisitor xmlVisitor = visitorService.getRemoteVariablesVisitor();

		// use visitor to collect data
		rootNode.accept(xmlVisitor);

		// extract result data
		List<IXmlCommonInterface> retrievedNodes = xmlVisitor.getSelectedNodes();

		for (IXmlCommonInterface item : retrievedNodes) {
			if (item instanceof IXmlVariableDefinition) {

				// add the variable if it is a param (that is, access mode is param)
				// and if its value is not equal to default. Discard it otherwise as invalid
				// parameter.
				addVariableIfValidParam(result, (IXmlVariableDefinition) item);
			}
		}

		return result.toArray(new IXmlVariableDefinition[result.size()]);

	}


	private IXmlVariableDefinition[] getDefinedNotParameters(IXmlRootNode rootNode) {

		// create result list
		List<IXmlVariableDefinition> result = new ArrayList<IXmlVariableDefinition>();

		// get Remote variables visitor
		IXltpXmlVisitor xmlVisitor = visitorService.getRemoteVariablesVisitor();

		// use visitor to collect data
		rootNode.accept(xmlVisitor);

		// extract result data
		List<IXmlCommonInterface> retrievedNodes = xmlVisitor.getSelectedNodes();

		for (IXmlCommonInterface item : retrievedNodes) {
			if (item instanceof IXmlVariableDefinition) {

				// add the variable if it is NOT a param (only "regular" data).
				// and if its value is not equal to default. Discard it otherwise as invalid
				// parameter.
				addVariableIfValidNotParam(result, (IXmlVariableDefinition) item);

			}
		}

		return result.toArray(new IXmlVariableDefinition[result.size()]);
	}



	public IXltpMergeResult mergeParamTables(InputStream paramTableStream, InputStream paramDataSaveStream) {
		IXltpMergeResult result = new XltpParamTableMergeResult();

		if (paramTableStream != null) {
			// unmarshall param table file (for now, assume it is valid)

			// get main node of xml tree
			IXmlRootNode paramTable = xmlManagerService.unmarshallParamTableStream(paramTableStream);

			// do merge work
			result = mergeParamTables(paramTable, paramDataSaveStream);
		}
		else {
			result.setMergeMatchLevel(EMergeMatchLevel.INVALID_PARAM_TABLE_DATA_SOURCE);
		}

		return result;
	}


	public IXltpMergeResult mergeParamTables(IXmlRootNode paramTable, InputStream paramDataSaveStream) {
		IXltpMergeResult result = new XltpParamTableMergeResult();

		if (paramDataSaveStream != null) {
			// unmarshall save data file (for now, assume it is valid)

			// get main node of xml tree
			IXmlRootNode saveData = xmlManagerService.unmarshallParamTableStream(paramDataSaveStream);

			// do merge work
			result = mergeParamTables(paramTable, saveData);
		}
		else {
			result.setXmlRootNode(paramTable);
			result.setMergeMatchLevel(EMergeMatchLevel.INVALID_MERGE_DATA_SOURCE);
		}

		return result;
	}


	public IXltpMergeResult mergeParamTables(IXmlRootNode paramTable, IXmlRootNode saveData) {
		IXltpMergeResult result = new XltpParamTableMergeResult();

		// check for valid param table and data
		if ((paramTable != null) && (saveData != null)) {

			// check for UUID constistency
			IXmlProjectIdentifier paramTableProjectID = paramTable.getProjectIdentity();
			IXmlProjectIdentifier saveDataProjectID = saveData.getProjectIdentity();

			String paramTableUUID = paramTableProjectID.getProjectUUID();
			String saveDataUUID = saveDataProjectID.getProjectUUID();

			if (paramTableUUID.toUpperCase().equals(saveDataUUID.toUpperCase())) {

				// check for paramtable ID numb
				String paramTableID = paramTableProjectID.getParamTableId();
				String dataSaveID = saveDataProjectID.getParamTableId();

				// perform appropriate operation
				if (paramTableID.toUpperCase().equals(dataSaveID.toUpperCase())) {
					Logger.getGlobal().info("XltpMergeParamTables: mergeWhenSameID");
					result = mergeWhenSameID(paramTable, saveData);
				}
				else {
					Logger.getGlobal().info("XltpMergeParamTables: mergeWhenDifferentID");
					result = mergeWhenDifferentID(paramTable, saveData);
				}
			}
			else {
				// produce error
				result.setMergeMatchLevel(EMergeMatchLevel.PROJECT_UUID_MISMATCH);
			}
		}

		return result;
	}


	public IXltpMergeResult getNewMergeResult() {
		return new XltpParamTableMergeResult();
	}

}
