/*
 * Wraps an IXmlVariableDefinition bean as a JavaFX tree node: JavaBean adapters expose the bean's
 * name, type, indices, setup value and raw current value as read-only JavaFX properties, and the
 * constructor recursively wraps every child definition. A remote index below zero marks a
 * structured node, whose read-only flag and setup and default labels are aggregated from its
 * children; otherwise the node is a leaf with its own values. After injection, the post-construct
 * step turns the raw current bytes into text through the value update service and keeps that text
 * in step with later changes. detachFromDataModel releases the adapters and bindings of the whole
 * subtree.
 */
package eu.veltanix.xltp.ui.fxParamTableXML;

import eu.veltanix.xltp.ApplicationXML.EAccessMode;
import eu.veltanix.xltp.ApplicationXML.IXltpXMLValueUpdateService;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanIntegerProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanIntegerPropertyBuilder;
import javafx.beans.property.adapter.ReadOnlyJavaBeanObjectProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanObjectPropertyBuilder;
import javafx.beans.property.adapter.ReadOnlyJavaBeanStringProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanStringPropertyBuilder;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class FxXmlVariableDefinition implements IFxParamTableEditorTreeNode {
	/**
	 * The wrapped definition; every adapter built in the constructor reads from it, and getBean
	 * hands it back.
	 */
	private IXmlVariableDefinition nodeBean;
	private ReadOnlyJavaBeanStringProperty varName;
	private ReadOnlyJavaBeanStringProperty varType;
	private StringProperty displayName; 

	private ReadOnlyJavaBeanIntegerProperty arrayIndex;
	private ReadOnlyJavaBeanIntegerProperty arraySize;
	private ReadOnlyJavaBeanIntegerProperty remoteIndex;
	
	private ObjectProperty<FxXmlAnnotationsBase> xltpNote;
	private ObjectProperty<FxXmlAnnotationsCANOpen> xltpCANOpenNote;
	
	/**
	 * Raw byte form of the bean's "currentValue"; currentValue below holds its text form, which
	 * only the post-construct step fills in.
	 */
	private ReadOnlyJavaBeanObjectProperty<byte[]> currentValueBA; 
	private StringProperty currentValue;
	private ReadOnlyJavaBeanStringProperty setupValue;
	private ReadOnlyJavaBeanStringProperty fullyQualifiedNodeName;
	
	private StringProperty copyToSetupLabel;
	private StringProperty copyToRemoteLabel;
	private StringProperty setupValueLabel;
	private StringProperty emptyString;

	private BooleanProperty readOnly;
	/**
	 * Kept as fields so the concatenated expressions stay referenced while the labels are bound to
	 * them.
	 */
	private StringExpression cumulativeSetupValue;
	private StringExpression cumulativeDefaultValue;
	private StringProperty defaultValueLabel;
	
	
	/**
	 * Wrappers for the bean's child definitions, in the same order the bean returns them.
	 */
	private ObservableList<FxXmlVariableDefinition> definedVariables;

	/**
	 * Filled by injection; used only in the post-construct step, so these are absent while the
	 * constructor runs.
	 */
	@Inject
	private IXltpXMLValueUpdateService valueUpdateService;
	
	@Inject
	private IXmlRootNode rootNode;
	
	public FxXmlVariableDefinition(IXmlVariableDefinition xmlVariableDefinition) throws NoSuchMethodException{
		super();
		this.nodeBean = xmlVariableDefinition;
		this.emptyString = new SimpleStringProperty("");
		
		// Each adapter builder looks up the named getter on the bean, and build throws
		// NoSuchMethodException if it is not found, which is why the constructor declares it.
		this.varName = ReadOnlyJavaBeanStringPropertyBuilder.create().bean(xmlVariableDefinition).name("varName").build();
		this.varType = ReadOnlyJavaBeanStringPropertyBuilder.create().bean(xmlVariableDefinition).name("varType").build();
		this.arrayIndex = ReadOnlyJavaBeanIntegerPropertyBuilder.create().bean(xmlVariableDefinition).name("arrayIndex").build();
		this.arraySize = ReadOnlyJavaBeanIntegerPropertyBuilder.create().bean(xmlVariableDefinition).name("arraySize").build();
		this.remoteIndex = ReadOnlyJavaBeanIntegerPropertyBuilder.create().bean(xmlVariableDefinition).name("remoteIndex").build();
		
		this.fullyQualifiedNodeName = ReadOnlyJavaBeanStringPropertyBuilder.create().bean(xmlVariableDefinition).name("nodeFullyQualifiedName").build();
		this.displayName = new SimpleStringProperty(); 
		// For a leaf the display name is the text after the last dot of the qualified name, e.g.
		// "a.b.c" gives "c" and a name without a dot is kept whole; that short form is taken once
		// here, while a structured node's name follows the qualified-name property.
		this.displayName.bind(Bindings.when(this.remoteIndex.greaterThanOrEqualTo(0))
								.then(this.fullyQualifiedNodeName.get().substring(this.fullyQualifiedNodeName.get().lastIndexOf(".") + 1))
								.otherwise(this.fullyQualifiedNodeName));
		
		// Notes are optional; when the bean has none the field stays null and the matching
		// accessor returns null.
		if (xmlVariableDefinition.getXltpNote() != null) {
			this.xltpNote = new SimpleObjectProperty<FxXmlAnnotationsBase>(xmlVariableDefinition, "xltpNote", new FxXmlAnnotationsBase(xmlVariableDefinition.getXltpNote()));
		}
		if (xmlVariableDefinition.getXltpCANOpenNote() != null) {
			this.xltpCANOpenNote = new SimpleObjectProperty<FxXmlAnnotationsCANOpen>(xmlVariableDefinition, "xltpCANOpenNote", new FxXmlAnnotationsCANOpen(xmlVariableDefinition.getXltpCANOpenNote()));
		}
		
		this.setupValue = ReadOnlyJavaBeanStringPropertyBuilder.create().bean(xmlVariableDefinition).name("setupValue").build();
		this.currentValueBA = ReadOnlyJavaBeanObjectPropertyBuilder.<byte[]>create().bean(xmlVariableDefinition).name("currentValue").build();
		
		this.copyToSetupLabel = new SimpleStringProperty(this, "copyToSetupLabel", "\uf138");
		this.copyToRemoteLabel = new SimpleStringProperty(this, "copyToRemoteLabel");
		
		// Children are wrapped before any aggregate below is built, since read-only state and
		// labels of a structured node are read from these wrappers.
		List<FxXmlVariableDefinition> fxChildren = new ArrayList<FxXmlVariableDefinition>();
		List<IXmlVariableDefinition> children = xmlVariableDefinition.getDefinedVariables();
		if (children != null && children.size() > 0){
			for (int index = 0; index < children.size(); index++) {
				FxXmlVariableDefinition child = new FxXmlVariableDefinition(children.get(index));
				fxChildren.add(child);
			}
		}
		this.definedVariables = FXCollections.observableArrayList(fxChildren);
		
		// Computed once from the state at construction, not bound, so later access-mode changes do
		// not update it.
		this.readOnly = new SimpleBooleanProperty(this, "readOnly", isVarReadOnly(this));
		
		// The copy-to-remote label is blank for read-only nodes and otherwise a fixed character.
		this.copyToRemoteLabel.bind(Bindings
											.when(readOnly)
											.then("")
											.otherwise("\uf137"));

		this.setupValueLabel = new SimpleStringProperty(this, "setupValueLabel");
		this.defaultValueLabel = new SimpleStringProperty(this, "defaultValue");
		// Must run after definedVariables is set, because a structured node concatenates its
		// children's already bound labels.
		initSetupValueLabelBinding();
		initDefaultValueBinding();
		// just to have it not null
		currentValue = new SimpleStringProperty();
	}
	
	@PostConstruct
	public void fxXmlVariableDefinitionPostConstruct(){
		// Only leaves get a text current value; structured nodes leave currentValue empty.
		if (this.remoteIndex.getValue() >= 0){
			// only if root node and value update service are present we can do this:
			String value = valueUpdateService.computeStringValueForNode(rootNode, nodeBean, currentValueBA.getValue());
			currentValue.setValue(value);
			// On each change of the raw bytes the text is recomputed in the listener's thread and
			// only the assignment is posted to the JavaFX application thread.
			currentValueBA.addListener( (ob, ov, nv) -> {
					try {
						String updatedValue = valueUpdateService.computeStringValueForNode(rootNode, nodeBean, currentValueBA.getValue());
						Platform.runLater(() -> currentValue.setValue(updatedValue));
					} catch (Exception e) {
						// A failed conversion is logged both to the Eclipse workspace log and the
						// global Java logger; currentValue then keeps its previous text.
						IStatus status = new Status(IStatus.ERROR, getClass().getPackageName(), e.getMessage(), e);
						ResourcesPlugin.getPlugin().getLog().log(status);
						Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
					}
			});
		}
	}

	@Override
	public Object getBean() {
		return this.nodeBean;
	}
	
	// a structured node is read-only only if all of its children are
	private boolean isVarReadOnly(FxXmlVariableDefinition sourceNode){
		boolean result = true;
		if (sourceNode.remoteIndexProperty().get() < 0) {
			for (FxXmlVariableDefinition item : sourceNode.definedVariablesProperty()) {
				result &= isVarReadOnly(item);
			}
			return result;
		}

		// For a leaf without a note, or with a note whose access mode is null, the result stays
		// true; only a set mode decides, and any mode other than ReadOnly yields false.
		EAccessMode mode = sourceNode.xltpNoteProperty() != null ? sourceNode.xltpNoteProperty().get().accessModeProperty().get() : null;
		
		if (sourceNode != null && mode != null) {
			result = mode.equals(EAccessMode.ReadOnly); 
		}
		return result;
	}
	
	@Override
	public ReadOnlyIntegerProperty remoteIndexProperty() {
		return this.remoteIndex;
	}

	@Override
	public ReadOnlyStringProperty copyToSetupLabelProperty() {
		return copyToSetupLabel;
	}

	@Override
	public ReadOnlyStringProperty copyToRemoteLabelProperty() {
		return copyToRemoteLabel;
	}

	@Override
	public ReadOnlyStringProperty setupValueProperty() {
		return this.setupValue;
	}

	@Override
	public ReadOnlyStringProperty currentValueProperty() {
		return this.currentValue;
	}
	
	private void initSetupValueLabelBinding(){
		if (this.remoteIndex.get() < 0) {
			// Builds "{" + child label + "," … + "}", e.g. children labelled "1" and "2" give
			// "{1,2}"; with no children the expression stays just "{".
			this.cumulativeSetupValue = Bindings.concat("{");
			ObservableList<FxXmlVariableDefinition> definedVariables = this.definedVariables;
			for (int index = 0; index < definedVariables.size(); index++) {
				this.cumulativeSetupValue = Bindings.concat(this.cumulativeSetupValue).concat(definedVariables.get(index).setupValueLabelProperty());
				if (index < (definedVariables.size() - 1))
					this.cumulativeSetupValue = Bindings.concat(this.cumulativeSetupValue).concat(",");
				else
					this.cumulativeSetupValue = Bindings.concat(this.cumulativeSetupValue).concat("}");
			}
		} else {
			// A leaf shows the bean's own setup value unchanged.
			cumulativeSetupValue = this.setupValue;
		}
		
		this.setupValueLabel.bind(cumulativeSetupValue);
	}

	private void initDefaultValueBinding(){
		if (this.remoteIndex.get() < 0) {
			this.cumulativeDefaultValue = Bindings.concat("{");
			ObservableList<FxXmlVariableDefinition> definedVariables = this.definedVariables;
			for (int index = 0; index < definedVariables.size(); index++) {
				this.cumulativeDefaultValue = Bindings.concat(this.cumulativeDefaultValue).concat(definedVariables.get(index).defaultValueProperty());
				if (index < (definedVariables.size() - 1))
					this.cumulativeDefaultValue = Bindings.concat(this.cumulativeDefaultValue).concat(",");
				else
					this.cumulativeDefaultValue = Bindings.concat(this.cumulativeDefaultValue).concat("}");
			}
		} else {
			// A leaf takes its default from the note, or the shared empty string when there is no
			// note.
			cumulativeDefaultValue = this.xltpNote != null ? xltpNoteProperty().get().defaultValueProperty() : this.emptyString;
		}
		
		this.defaultValueLabel.bind(cumulativeDefaultValue);
	}

	@Override
	public ReadOnlyStringProperty setupValueLabelProperty() {
		return setupValueLabel;
	}

	public ObservableList<FxXmlVariableDefinition> definedVariablesProperty() {
		return this.definedVariables;
	}

	public ReadOnlyStringProperty varNameProperty() {
		return this.varName;
	}
	
	@Override
	public ReadOnlyStringProperty varTypeProperty() {
		return this.varType;
	}

	@Override
	public ReadOnlyStringProperty defaultValueProperty() {
		return this.defaultValueLabel;
	}

	@Override
	public ReadOnlyStringProperty descriptionProperty() {
		// Falls back to the shared empty string so callers always get a property when no note or
		// no description exists.
		return this.xltpNote != null && this.xltpNote.get().descriptionProperty() != null ? this.xltpNote.get().descriptionProperty() : this.emptyString;
	}

	@Override
	public ReadOnlyStringProperty unitOfMeasurementProperty() {
		return this.xltpNote != null && this.xltpNote.get().unitOfMeasurementProperty() != null ? this.xltpNote.get().unitOfMeasurementProperty() : this.emptyString;
	}
	
	@Override
	public ReadOnlyObjectProperty<FxXmlAnnotationsBase> xltpNoteProperty(){
		return this.xltpNote;
	}
	
	@Override
	public ReadOnlyObjectProperty<FxXmlAnnotationsCANOpen> xltpCANOpenNoteProperty(){
		return this.xltpCANOpenNote;
	}

	@Override
	public ReadOnlyStringProperty displayNameProperty() {
		return displayName;
	}
	
	@Override
	public ReadOnlyBooleanProperty readOnlyProperty(){
		return readOnly;
	}
	
	public ReadOnlyIntegerProperty arrayIndexProperty(){
		return this.arrayIndex;
	}

	public ReadOnlyIntegerProperty arraySizeProperty(){
		return this.arraySize;
	}
	
	public ReadOnlyStringProperty fullyQualifiedNodeNameProperty(){
		return this.fullyQualifiedNodeName;
	}
	
	@Override
	public void detachFromDataModel() {
		// Disposing the adapters removes their listeners from the bean; bound properties are
		// unbound instead.
		this.varName.dispose();
		this.varType.dispose();
		this.displayName.unbind();

		this.arrayIndex.dispose();
		this.arraySize.dispose();
		this.remoteIndex.dispose();
		
		if (this.xltpNote != null)
			this.xltpNote.get().detachFromDataModel();
		if (this.xltpCANOpenNote != null)
			this.xltpCANOpenNote.get().detachFromDataModel();
		
		this.currentValueBA.dispose();
		this.setupValue.dispose();
		this.fullyQualifiedNodeName.dispose();
		
		this.copyToSetupLabel.unbind();
		this.copyToRemoteLabel.unbind();
		this.setupValueLabel.unbind();
		this.emptyString.unbind();
		this.readOnly.unbind();
		this.defaultValueLabel.unbind();

		// Detaches the subtree depth first after this node's own properties are released.
		for (IFxParamTableEditorTreeNode child : this.definedVariables) {
			child.detachFromDataModel();
		}
	}
}
