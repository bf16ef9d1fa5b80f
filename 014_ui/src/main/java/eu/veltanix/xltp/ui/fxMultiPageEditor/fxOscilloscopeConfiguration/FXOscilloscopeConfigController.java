/*
 * Connects the remote-device oscilloscope logic controller and its XML configuration model to the
 * JavaFX oscilloscope configuration page and its sub controllers. JavaBean adapters read bean
 * properties from the logic controller and from the XML model. Change listeners copy each new
 * value into a plain FX property through Platform.runLater, so views bind only to state written on
 * the FX thread. Two observable lists hold the channels selected for acquisition and for
 * triggering, a tree mirrors the available channels, and enable flags are derived from list sizes,
 * limits and the connection state. Every rebind first tears down the previous bindings, list
 * entries and tree items.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxOscilloscopeConfiguration;

import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.EOscilloscopeTriggerPolicy;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeModelIdentifier;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeRootConfiguration;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeSelectableChannel;
import eu.veltanix.xltp.Oscilloscope.fxConfigDataModel.IFXOscilloscopeChannelSelectionModel;
import eu.veltanix.xltp.Oscilloscope.fxConfigDataModel.IFXOscilloscopeDaqChannelModel;
import eu.veltanix.xltp.Oscilloscope.fxConfigDataModel.IFXOscilloscopeTriggerChannelModel;
import eu.veltanix.xltp.Project.IOscilloscopeConfigFilesService;
import eu.veltanix.xltp.Project.IXltpProjectPreferences;
import eu.veltanix.xltp.RemoteDevice.OscilloConfig.ERemoteDeviceOscilloConfigState;
import eu.veltanix.xltp.RemoteDevice.OscilloConfig.IRemoteDeviceOscilloConfigController;
import eu.veltanix.xltp.ui.fxMultiPageEditor.AbstractFXController;
import eu.veltanix.xltp.ui.fxMultiPageEditor.FXMultiPageEditorController;
import eu.veltanix.xltp.ui.fxMultiPageEditor.FXParamsMultiPageEditorPart;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.FloatProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleFloatProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanBooleanProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanBooleanPropertyBuilder;
import javafx.beans.property.adapter.ReadOnlyJavaBeanFloatProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanFloatPropertyBuilder;
import javafx.beans.property.adapter.ReadOnlyJavaBeanIntegerProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanIntegerPropertyBuilder;
import javafx.beans.property.adapter.ReadOnlyJavaBeanObjectProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanObjectPropertyBuilder;
import javafx.beans.property.adapter.ReadOnlyJavaBeanStringProperty;
import javafx.beans.property.adapter.ReadOnlyJavaBeanStringPropertyBuilder;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.TreeItem;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.event.Event;

/**
 * Registers itself in the shared Eclipse context under its own class before the sub controllers
 * are injected, so injection requests for this type can be satisfied from that context; the public
 * property methods below expose the state the page binds to.
 */
public class FXOscilloscopeConfigController extends AbstractFXController {

    /**
     * Model Properties
     */
    private ObjectProperty<ObservableList<IFXOscilloscopeDaqChannelModel>> daqChannelSelectionViewModel;
    /**
     * Like the acquisition list above, this list instance is created once in the constructor and
     * never replaced in this class, which the size and boolean bindings built in bindModelToGUI
     * depend on.
     */
    private ObjectProperty<ObservableList<IFXOscilloscopeTriggerChannelModel>> triggerChannelSelectionViewModel;
    /**
     * The root item has a null value; its children are rebuilt from the XML model on each bind and
     * cleared on unbind.
     */
    private ObjectProperty<TreeItem<IFXOscilloscopeChannelSelectionModel>> channelSelectionViewModel;
    /**
     * Bound rather than set, so it is unbound before each rebind; it is true while the model's
     * channel limit exceeds the number of selected acquisition channels.
     */
    private SimpleBooleanProperty addChannelEnabled;
    private SimpleBooleanProperty addTriggerEnabled;
    /**
     * Written on the FX thread by the listener that bindModelToGUI adds to
     * modelProgressPercentage.
     */
    private IntegerProperty progressPercentage;
    /**
     * editorEnabled, stopDaqEnabled and progressVisible are written only by
     * updateStateDependencies, while armTriggerEnabled and forceTriggerEnabled are bindings set up
     * in bindModelToGUI.
     */
    private BooleanProperty editorEnabled;
    private BooleanProperty armTriggerEnabled;
    private BooleanProperty forceTriggerEnabled;
    private BooleanProperty stopDaqEnabled;
    private BooleanProperty progressVisible;
    /**
     * FX-thread mirrors of the XML model's values; the model adapters only push into them, and
     * nothing in this class writes them back to the model.
     */
    private FloatProperty preTriggerTime;
    private FloatProperty captureTime;
    private FloatProperty maxCaptureTime;
    private FloatProperty timeBase;
    private ObjectProperty<EOscilloscopeTriggerPolicy> triggerPolicy;
    private StringProperty configurationName;
    private StringProperty connectionStateDisplayValue;
    
    /**
     * Property bindings
     */
    private ReadOnlyJavaBeanObjectProperty<ERemoteDeviceOscilloConfigState> connectionState;
    private ReadOnlyJavaBeanIntegerProperty modelProgressValue;
    private ReadOnlyJavaBeanIntegerProperty modelProgressTotal;
    private ReadOnlyJavaBeanIntegerProperty modelProgressPercentage;
    private ReadOnlyJavaBeanIntegerProperty modelMaxChannels;
    private ReadOnlyJavaBeanIntegerProperty modelMaxTriggers;
    /**
     * Adapters over the XML model's DAQ configuration and model identifier, replaced on every bind
     * and disposed on unbind so the previous model stops notifying this controller.
     */
    private ReadOnlyJavaBeanFloatProperty modelPreTriggerTime;
    private ReadOnlyJavaBeanFloatProperty modelCaptureTime;
    private ReadOnlyJavaBeanFloatProperty modelMaxCaptureTime;
    private ReadOnlyJavaBeanFloatProperty modelTimeBase;
    private ReadOnlyJavaBeanObjectProperty<EOscilloscopeTriggerPolicy> modelTriggerPolicy;
    private ReadOnlyJavaBeanStringProperty modelConfigurationName;
    private ReadOnlyJavaBeanBooleanProperty modelAutoRearm;
    
    /*
     * Oscilloscope Logic Controller
     */
    @Inject private IRemoteDeviceOscilloConfigController oscilloConfigController;

    /**
     * Project Preference Service
     */
    @Inject private IXltpProjectPreferences projectPreferencesService;

    /**
     * Sub Controllers 
     */
    @FXML private FXOscilloscopeChannelSelectionController channelSelectionController;
    @FXML private FXOscilloscopeRecentDataController recentDataController;
    @FXML private FXOscilloscopeChannelsListController channelsListController;
    @FXML private FXOscilloscopeTriggerListController triggersListController;
    @FXML private FXOscilloscopeAcquisitionSettingsController acquisitionSettingsController;
    /**
     * Shared with the sub controllers and the channel selection models; after postConstruct it
     * also holds this controller under its class key.
     */
    @Inject private IEclipseContext context;
    
    /**
     * References to the components of the main editorPart
     */
    @Inject private FXParamsMultiPageEditorPart mainEditorPart;

    /**
     * OscilloscopeConfigFile Service
     */
    @Inject private IOscilloscopeConfigFilesService configFilesService;

    /**
     * Created in postConstruct and removed from the project preferences in preDestroy, so the same
     * instance must be kept between the two.
     */
    private IEclipsePreferences.IPreferenceChangeListener projectPreferenceListener;

    /**
     * Created once in the constructor and handed out through getDirtyChangeListener.
     */
    private ChangeListener<? super Boolean> dirtyChangeListener;

    private ChangeListener<? super Boolean> triggerSelectionListener;

    private ChangeListener<? super Boolean> acquisitionSelectionListener;

    /**
     * The XML model currently bound, or null between an unbind and the next bind.
     */
    private IOscilloscopeRootConfiguration xmlModel;

    @Inject private FXMultiPageEditorController mainEditorController;
    
    /**
     * Injected fields are still null here, so this only creates properties and listeners; all
     * wiring waits for postConstruct.
     */
    public FXOscilloscopeConfigController() {
        super();
        // Stops the JavaFX runtime from exiting when its last window closes; the many
        // Platform.runLater calls in this class need the runtime to keep running.
        Platform.setImplicitExit(false);
        daqChannelSelectionViewModel = new SimpleObjectProperty<ObservableList<IFXOscilloscopeDaqChannelModel>>(this,
                "acquisitionSelected", FXCollections.observableArrayList());
        triggerChannelSelectionViewModel = new SimpleObjectProperty<ObservableList<IFXOscilloscopeTriggerChannelModel>>(this,
                "triggerSelected", FXCollections.observableArrayList());
        channelSelectionViewModel = new SimpleObjectProperty<TreeItem<IFXOscilloscopeChannelSelectionModel>>();
        addChannelEnabled = new SimpleBooleanProperty();
        addTriggerEnabled = new SimpleBooleanProperty();
        progressPercentage = new SimpleIntegerProperty();
        editorEnabled = new SimpleBooleanProperty();
        progressVisible = new SimpleBooleanProperty();
        armTriggerEnabled = new SimpleBooleanProperty();
        forceTriggerEnabled = new SimpleBooleanProperty();
        stopDaqEnabled = new SimpleBooleanProperty();
        triggerPolicy = new SimpleObjectProperty<EOscilloscopeTriggerPolicy>();
        connectionStateDisplayValue = new SimpleStringProperty();
        this.preTriggerTime = new SimpleFloatProperty();
        this.captureTime = new SimpleFloatProperty();
        this.maxCaptureTime = new SimpleFloatProperty();
        this.configurationName = new SimpleStringProperty();
        this.timeBase = new SimpleFloatProperty();
        // Each listener is built once, so the same instance can be handed out and later removed by
        // reference.
        this.dirtyChangeListener = createDirtyChangeListener();
        this.triggerSelectionListener = createTriggerSelectionListener();
        this.acquisitionSelectionListener = createAcquisitionSelectionListener();
    }

    @PostConstruct
    public void postConstruct() {
        this.createProjectPreferenceListener();
        // Each sub controller gets the project before it is injected into the context below.
        this.channelSelectionController.setProject(this.project);
        this.recentDataController.setProject(this.project);
        this.channelsListController.setProject(this.project);
        this.triggersListController.setProject(this.project);
        this.acquisitionSettingsController.setProject(project);
        // Placed in the context before the ContextInjectionFactory.inject calls below, so the sub
        // controllers can be injected with this controller.
        this.context.set(FXOscilloscopeConfigController.class, this);
        // From here on, HWID and ParID preference changes for this project reach the logic
        // controller.
        this.projectPreferencesService.addPropertyChangeListener(this.project, this.projectPreferenceListener);
        try {
            // These device adapters must exist before updateFXOscilloscopeConfiguration runs,
            // because bindModelToGUI reads connectionState and modelProgressPercentage.
            this.connectionState = ReadOnlyJavaBeanObjectPropertyBuilder.<ERemoteDeviceOscilloConfigState>create().bean(this.oscilloConfigController)
                    .name("connectionState").build();
            this.modelProgressValue = ReadOnlyJavaBeanIntegerPropertyBuilder.create().bean(this.oscilloConfigController)
                    .name("progressValue").build();
            this.modelProgressTotal = ReadOnlyJavaBeanIntegerPropertyBuilder.create().bean(this.oscilloConfigController)
                    .name("progressTotal").build();
            this.modelProgressPercentage = ReadOnlyJavaBeanIntegerPropertyBuilder.create().bean(this.oscilloConfigController)
                    .name("progressPercentage").build();
            this.modelAutoRearm = ReadOnlyJavaBeanBooleanPropertyBuilder.create().bean(this.oscilloConfigController)
                    .name("autoRearm").build();
        } catch (NoSuchMethodException e) {
            // A missing getter is logged to both the workspace log and the global logger, and the
            // adapters after the failing one are not built.
            IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
            ResourcesPlugin.getPlugin().getLog().log(status);
            Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
        }
        ContextInjectionFactory.inject(this.acquisitionSettingsController, this.context);
        ContextInjectionFactory.inject(this.triggersListController, this.context);
        ContextInjectionFactory.inject(this.channelSelectionController, this.context);
        ContextInjectionFactory.inject(this.channelsListController, this.context);
        ContextInjectionFactory.inject(this.recentDataController, this.context);

        // Binds whatever XML model the logic controller already holds; if it holds none yet,
        // nothing is bound until the GUI update event arrives.
        this.updateFXOscilloscopeConfiguration();
    }

    /**
     * Only the HWID and ParID keys are handled; a change to any other key is ignored.
     */
    private void createProjectPreferenceListener() {
        projectPreferenceListener = new IEclipsePreferences.IPreferenceChangeListener() {

            @Override
            public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
                if (event.getKey().contentEquals("HWID")) {
                    // The remote ID is read again from the project preferences rather than taken
                    // from the event's new value.
                    byte[] remoteID = projectPreferencesService.getRemoteIDByteArray(project);
                    oscilloConfigController.changeRemoteID(remoteID);
                } else if (event.getKey().contentEquals("ParID")) {
                    // clear the current input file
                    oscilloConfigController.setInputFile(null);
                }
            }
        };

    }

    /**
     * Clears the lists, the tree and the model bindings first, then uninjects the listed sub
     * controllers and this controller, and finally removes the preference listener registered in
     * postConstruct.
     */
    @PreDestroy
    public void preDestroy() {
        unbindModelFromGUI();
        ContextInjectionFactory.uninject(this.acquisitionSettingsController, this.context);
        ContextInjectionFactory.uninject(this.triggersListController, this.context);
        ContextInjectionFactory.uninject(this.channelSelectionController, this.context);
        ContextInjectionFactory.uninject(this.channelsListController, this.context);
        ContextInjectionFactory.uninject(this, this.context);
        this.projectPreferencesService.removePropertyChangeListener(this.project, this.projectPreferenceListener);
    }

    /**
     * Delegates to the base controller with no extra handling.
     */
    @Override
    public void setTabSelection(boolean isTabSelected) {
        super.setTabSelection(isTabSelected);
    }

    /**
     * A null model from the logic controller leaves the current bindings untouched. Otherwise the
     * old model is fully unbound before the new one is stored and bound, and the logic controller
     * is told afterwards.
     */
    private void updateFXOscilloscopeConfiguration() {
        IOscilloscopeRootConfiguration tmpModel = this.oscilloConfigController.getXmlDataModel();
        if (tmpModel != null) {
            unbindModelFromGUI();
            this.xmlModel = tmpModel;
            bindModelToGUI();
            // Called once binding is done; the initial value transfer that bindModelToGUI queued
            // with runLater may still be pending on the FX thread at this point.
            this.oscilloConfigController.notifyGUIInSync();
        }
    }

    /**
     * Handles being called with nothing bound: the lists may be empty, the tree root may be null,
     * and each model adapter is null-checked before disposal.
     */
    private void unbindModelFromGUI() {
        // remove all sub models of the group selections
        IFXOscilloscopeDaqChannelModel[] daqChannelsToRemove = this.daqChannelSelectionViewModel.get()
                .toArray(new IFXOscilloscopeDaqChannelModel[this.daqChannelSelectionViewModel.get().size()]);
        // Both lists are copied to arrays first because each removal changes the list being
        // walked, and a direct for-each over it would throw ConcurrentModificationException.
        for (IFXOscilloscopeDaqChannelModel model : daqChannelsToRemove) {
            this.removeChannelSelectionFromView(model);
        }

        IFXOscilloscopeTriggerChannelModel[] triggerChannelsToRemove = this.triggerChannelSelectionViewModel.get()
                .toArray(new IFXOscilloscopeTriggerChannelModel[this.triggerChannelSelectionViewModel.get().size()]);
        for (IFXOscilloscopeTriggerChannelModel model : triggerChannelsToRemove) {
            this.removeChannelTriggerFromView(model);
        }
        
        // remove all bindings from the TreeView
        removeTreeViewSelectionItems(this.channelSelectionViewModel.getValue());

        // internal bindings
        this.addChannelEnabled.unbind();
        this.addTriggerEnabled.unbind();
        this.armTriggerEnabled.unbind();
        this.forceTriggerEnabled.unbind();

        // dispose all model bindings
        if (this.modelPreTriggerTime != null)
            this.modelPreTriggerTime.dispose();
        // Each dispose removes the adapter's listener from its bean, so the old model stops
        // pushing values into the FX mirrors; the fields are not nulled and are overwritten on the
        // next bind.
        if (this.modelCaptureTime != null)
            this.modelCaptureTime.dispose();
        if (this.modelMaxCaptureTime != null)
            this.modelMaxCaptureTime.dispose();
        if (this.modelTimeBase != null)
            this.modelTimeBase.dispose();
        if (this.modelTriggerPolicy != null)
            this.modelTriggerPolicy.dispose();
        if (this.modelConfigurationName != null)
            this.modelConfigurationName.dispose();
        if (this.modelMaxChannels != null)
            this.modelMaxChannels.dispose();
        if (this.modelMaxTriggers != null)
            this.modelMaxTriggers.dispose();
        
        // Cleared last, so the next bind always starts from the model fetched in
        // updateFXOscilloscopeConfiguration.
        this.xmlModel = null;
    }


    /**
     * Expects xmlModel to be set and every earlier binding to be removed. It builds adapters on
     * the model, derives the enable flags, follows the connection state, copies initial values and
     * subscribes to later changes, then rebuilds the channel tree, which also refills the
     * selection lists.
     */
    private void bindModelToGUI() {
        // parameter bindings
        try {
            // model bindings
            this.modelPreTriggerTime = ReadOnlyJavaBeanFloatPropertyBuilder.create()
                    .bean(this.xmlModel.getDaqConfiguration()).name("preTriggerTime").build();
            this.modelCaptureTime = ReadOnlyJavaBeanFloatPropertyBuilder.create().bean(this.xmlModel.getDaqConfiguration())
                    .name("captureTime").build();
            this.modelMaxCaptureTime = ReadOnlyJavaBeanFloatPropertyBuilder.create()
                    .bean(this.xmlModel.getDaqConfiguration()).name("maxCaptureTime").build();
            this.modelTimeBase = ReadOnlyJavaBeanFloatPropertyBuilder.create().bean(this.xmlModel.getDaqConfiguration())
                    .name("timeBase").build();
            this.modelTriggerPolicy = ReadOnlyJavaBeanObjectPropertyBuilder.<EOscilloscopeTriggerPolicy>create()
                    .bean(this.xmlModel.getDaqConfiguration()).name("triggerPolicy").build();
            this.modelConfigurationName = ReadOnlyJavaBeanStringPropertyBuilder.create()
                    .bean(this.xmlModel.getModelIdentifier()).name("configurationName").build();
            // maxChannels and maxTriggers feed only the two add-enable bindings below.
            this.modelMaxChannels = ReadOnlyJavaBeanIntegerPropertyBuilder.create()
                    .bean(this.xmlModel.getDaqConfiguration()).name("maxChannels").build();
            this.modelMaxTriggers = ReadOnlyJavaBeanIntegerPropertyBuilder.create()
                    .bean(this.xmlModel.getDaqConfiguration()).name("maxTriggers").build();

            // define internal bindings
            this.addChannelEnabled
                    .bind(this.modelMaxChannels.greaterThan(Bindings.size(this.daqChannelSelectionViewModel.getValue())));
            // Each add flag compares the limit with the live list size. With maxChannels 4, three
            // selected channels give true and a fourth gives false; the trigger flag works the
            // same way with maxTriggers.
            this.addTriggerEnabled
                    .bind(this.modelMaxTriggers.greaterThan(Bindings.size(this.triggerChannelSelectionViewModel.getValue())));

            // Recomputed whenever any listed dependency changes; the lists are dependencies too,
            // so additions and removals re-evaluate the flag. Capture time and policy are read
            // from the FX mirrors, not from the model adapters.
            this.armTriggerEnabled.bind(Bindings.createBooleanBinding(this::checkArmTrigger, this.connectionState,
                    this.daqChannelSelectionViewModel.getValue(), this.captureTime,
                    this.triggerChannelSelectionViewModel.getValue(), this.triggerPolicy));
            // Force trigger ignores the policy and the trigger channels, so it depends on fewer
            // values than arm trigger.
            this.forceTriggerEnabled.bind(Bindings.createBooleanBinding(this::checkForceTrigger, this.connectionState,
                    this.daqChannelSelectionViewModel.getValue(), this.captureTime));
            
            // Applies the current state at once, because the listener added below reacts only to
            // later changes.
            this.updateStateDependencies(this.connectionState.getValue());
            // State changes may be reported off the FX thread, so the flag update is posted with
            // runLater.
            this.connectionState.addListener(new ChangeListener<ERemoteDeviceOscilloConfigState>() {
                @Override
                public void changed(ObservableValue<? extends ERemoteDeviceOscilloConfigState> observable,
                        ERemoteDeviceOscilloConfigState oldValue, ERemoteDeviceOscilloConfigState newValue) {
                    Platform.runLater(new Runnable() {
                        public void run() {
                            updateStateDependencies(newValue);
                        }
                    });
                }
            });
            
            

            // transfer all initial values
            Platform.runLater(() -> {
                // Initial values are copied on the FX thread; the listeners registered next cover
                // every change made after that.
                this.preTriggerTime.setValue(this.modelPreTriggerTime.getValue());
                this.captureTime.setValue(this.modelCaptureTime.getValue());
                this.maxCaptureTime.setValue(this.modelMaxCaptureTime.getValue());
                this.timeBase.setValue(this.modelTimeBase.getValue());
                this.triggerPolicy.setValue(this.modelTriggerPolicy.getValue());
                this.configurationName.setValue(this.modelConfigurationName.getValue());
            });

            // register listeners on model
            this.modelPreTriggerTime.addListener((observable, oldValue,
                    newValue) -> Platform.runLater(() -> this.preTriggerTime.setValue(newValue)));
            // Every model listener forwards the new value through runLater, so the mirrors are
            // written only on the FX thread and in the order the changes were posted.
            this.modelCaptureTime.addListener((observable, oldValue,
                    newValue) -> Platform.runLater(() -> this.captureTime.setValue(newValue)));
            this.modelMaxCaptureTime.addListener((observable, oldValue,
                    newValue) -> Platform.runLater(() -> this.maxCaptureTime.setValue(newValue)));
            this.modelTimeBase.addListener(
                    (observable, oldValue, newValue) -> Platform.runLater(() -> this.timeBase.setValue(newValue)));
            this.modelTriggerPolicy.addListener((observable, oldValue,
                    newValue) -> Platform.runLater(() -> this.triggerPolicy.setValue(newValue)));
            this.modelConfigurationName.addListener((observable, oldValue,
                    newValue) -> Platform.runLater(() -> this.configurationName.setValue(newValue)));
            // Progress comes from the logic controller adapter rather than from the XML model.
            this.modelProgressPercentage.addListener((observable, oldValue,
                    newValue) -> Platform.runLater(() -> this.progressPercentage.setValue(newValue)));
        } catch (NoSuchMethodException e) {
            // On a missing getter the remaining adapters and listeners are skipped, but the tree
            // below is still built.
            IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
            ResourcesPlugin.getPlugin().getLog().log(status);
            Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
        }
        
        // build the channel selection tree from the XML model
        TreeItem<IFXOscilloscopeChannelSelectionModel> rootNode = this.buildChannelSelectionTree(this.xmlModel);
        // Setting the new root notifies views bound to this property; building the tree has
        // already filled the acquisition and trigger lists from each channel's selection flags.
        this.channelSelectionViewModel.set(rootNode);
    }
    
    /**
     * Maps the connection state to flags: editing only in STATE_READY, progress shown in
     * STATE_VALID or STATE_WAIT_DATA, and stop only in STATE_ARMED. The state's description
     * becomes the display text.
     */
    private void updateStateDependencies(ERemoteDeviceOscilloConfigState newValue) {
        this.editorEnabled.setValue(newValue.equals(ERemoteDeviceOscilloConfigState.STATE_READY));
        this.progressVisible.setValue(newValue.equals(ERemoteDeviceOscilloConfigState.STATE_VALID) || newValue.equals(ERemoteDeviceOscilloConfigState.STATE_WAIT_DATA));
        this.stopDaqEnabled.setValue(newValue.equals(ERemoteDeviceOscilloConfigState.STATE_ARMED));
        this.connectionStateDisplayValue.setValue(newValue.getDescription());
    }

    /**
     * Arming needs everything force trigger needs, plus a non-null policy other than EMPTY or
     * ALWAYS and at least one trigger channel. Example: STATE_READY, two acquisition channels,
     * capture time 0.5 and policy EMPTY give force true but arm false.
     */
    private boolean checkArmTrigger() {
        boolean result = false;
        if (this.checkForceTrigger()) {
            EOscilloscopeTriggerPolicy policy = this.triggerPolicy.get();
            if (policy != null && !(policy.equals(EOscilloscopeTriggerPolicy.EMPTY) || policy.equals(EOscilloscopeTriggerPolicy.ALWAYS))
                    && this.triggerChannelSelectionViewModel.getValue().size() > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * True only in STATE_READY with at least one acquisition channel and a capture time above
     * zero, so a capture time of 0 disables both trigger actions.
     */
    private boolean checkForceTrigger() {
        boolean result = false;
        if (this.connectionState.get().equals(ERemoteDeviceOscilloConfigState.STATE_READY)
                && this.daqChannelSelectionViewModel.getValue().size() > 0 && this.captureTime.get() > 0f)
            result = true;
        return result;
    }

    /**
     * Returns the input file's full workspace path with the OS separators, or null when the logic
     * controller has no input file.
     */
    public String getInputName() {
        String result;
        IFile configFile = this.oscilloConfigController.getInputFile();
        if (configFile != null)
            result = configFile.getFullPath().toOSString();
        else
            result = null;
        return result;
    }

    @Inject
    @Optional
    private void handleEvent_REMOTE_OSCILLO_CONFIG_GUI_UPDATE(
            @UIEventTopic("REMOTE_DEV_OSCI_CFG_DATA_MAIN_TOPIC"
                    + "/OSCILLO_CONFIG_GUI_UPDATE") Event event) {
        Object p = event.getProperty("SELECTED_PROJECT");
        if (p instanceof IProject && this.project.equals(p)) {
            Logger.getGlobal()
                    .info(this.project.getName() + " Changed Oscilloscope Data Model: updating GUI");
            // Brings the main editor part to the front, switches to the oscilloscope tab only when
            // an input file is set, and then rebinds the new model.
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().activate(this.mainEditorPart);
            if (this.getInputName() != null)
                this.mainEditorController.changeSelectionToOscilloscopeTab();
            // oscilloscope data model changed in core, update GUI...
            this.updateFXOscilloscopeConfiguration();
        }
    }


    /**
     * Observable properties for values related to the whole device state.
     */
    
    public ObjectProperty<ObservableList<IFXOscilloscopeDaqChannelModel>> daqChannelSelectionProperty() {
        return daqChannelSelectionViewModel;
    }

    public ObjectProperty<ObservableList<IFXOscilloscopeTriggerChannelModel>> triggerChannelSelectionProperty() {
        return triggerChannelSelectionViewModel;
    }

    public ObjectProperty<TreeItem<IFXOscilloscopeChannelSelectionModel>> channelSelectionViewModelProperty(){
        return this.channelSelectionViewModel;
    }
    
    public BooleanProperty addChannelEnabledProperty() {
        return this.addChannelEnabled;
    }

    public BooleanProperty addTriggerEnabledProperty() {
        return this.addTriggerEnabled;
    }

    public IntegerProperty progressPercentageProperty() {
        return this.progressPercentage;
    }

    public BooleanProperty editorEnabledProperty() {
        return this.editorEnabled;
    }

    public BooleanProperty armTriggerEnabledProperty() {
        return this.armTriggerEnabled;
    }

    public BooleanProperty forceTriggerEnabledProperty() {
        return this.forceTriggerEnabled;
    }

    public BooleanProperty stopDaqEnabledProperty() {
        return this.stopDaqEnabled;
    }

    public BooleanProperty progressVisibleProperty() {
        return this.progressVisible;
    }
    
    /**
     * Null until postConstruct builds it.
     */
    public ReadOnlyJavaBeanObjectProperty<ERemoteDeviceOscilloConfigState> connectionStateProperty(){
        return this.connectionState;
    }

    /**
     * progressValue and progressTotal return the logic controller's raw adapters, unlike
     * progressPercentage, which is a mirrored FX property.
     */
    public ReadOnlyJavaBeanIntegerProperty progressValueProperty() {
        return this.modelProgressValue;
    }

    public ReadOnlyJavaBeanIntegerProperty progressTotalProperty() {
        return this.modelProgressTotal;
    }

    public ObjectProperty<EOscilloscopeTriggerPolicy> triggerPolicyProperty() {
        return this.triggerPolicy;
    }

    /**
     * Each call returns a new ObjectProperty bidirectionally bound to the float property, so a
     * caller that unbinds later must keep the instance it received; the same holds for the two
     * time accessors below.
     */
    public ObjectProperty<Float> preTriggerTimeProperty() {
        return this.preTriggerTime.asObject();
    }

    public ObjectProperty<Float> captureTimeProperty() {
        return this.captureTime.asObject();
    }

    public ObjectProperty<Float> maxCaptureTimeProperty() {
        return this.maxCaptureTime.asObject();
    }

    public StringProperty configurationNameProperty() {
        return this.configurationName;
    }

    /**
     * Unlike the time values above, the time base is returned as the float property itself.
     */
    public FloatProperty timeBaseProperty() {
        return timeBase;
    }

    public StringProperty connectionStateDisplayValueProperty() {
        return this.connectionStateDisplayValue;
    }

    /**
     * Returns the logic controller's adapter directly with no FX mirror, so its listeners run on
     * whichever thread the bean reports the change from.
     */
    public ReadOnlyBooleanProperty autoRearmProperty() {
        return this.modelAutoRearm;
    }

    /**
     * Listeners
     */
    
    private ChangeListener<Boolean> createDirtyChangeListener() {
        // Forwards every boolean change to the main editor part's dirty flag.
        return new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                FXOscilloscopeConfigController.this.mainEditorPart.setDirty(newValue.booleanValue());
            }
        };
    }
    
    /**
     * Handles changes to a channel's acquisition flag. Only events from a read-only boolean
     * property whose bean is a selectable channel are used; any other event is ignored.
     */
    private ChangeListener<? super Boolean> createAcquisitionSelectionListener() {
        return new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (observable instanceof ReadOnlyBooleanProperty) {
                    Object modelBean = ((ReadOnlyBooleanProperty) observable).getBean();
                    if (modelBean instanceof IOscilloscopeSelectableChannel) {
                        IOscilloscopeSelectableChannel changedModel = (IOscilloscopeSelectableChannel) modelBean;
                        // On deselection, the first view model with the same full channel name is
                        // removed, and no match leaves the list unchanged. On selection, a new
                        // view model is added without checking for an existing one.
                        if (newValue.booleanValue() != true) {
                            // we have to remove the item
                            IFXOscilloscopeDaqChannelModel itemToRemove = null;
                            for (IFXOscilloscopeDaqChannelModel channelModel : FXOscilloscopeConfigController.this.daqChannelSelectionViewModel
                                    .getValue()) {
                                if (changedModel.getChannelFullName()
                                        .equals(channelModel.channelFullNameProperty().get())) {
                                    itemToRemove = channelModel;
                                    break;
                                }
                            }
                            if (itemToRemove != null)
                                FXOscilloscopeConfigController.this.removeChannelSelectionFromView(itemToRemove);
                        } else {
                            // we have to add the channel to the selection view
                            FXOscilloscopeConfigController.this.addChannelToSelectionView(changedModel);
                        }
                    }
                }
            }

        };
    }
    
    /**
     * Wraps the channel in a new view model and appends it; the add re-evaluates the size-based
     * enable flags. A failed construction is logged.
     */
    private void addChannelToSelectionView(IOscilloscopeSelectableChannel channel) {
        // add the corresponding data model to the selection group
        FXOscilloscopeDaqChannelModel viewModel = null;
        try {
            viewModel = new FXOscilloscopeDaqChannelModel(channel);
        } catch (NoSuchMethodException e) {
            IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
            ResourcesPlugin.getPlugin().getLog().log(status);
            Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
        }
        this.daqChannelSelectionViewModel.getValue().add(viewModel);
    }

    
    /**
     * The size change re-evaluates addChannelEnabled and both trigger flags; the view model is
     * then released from its channel.
     */
    private void removeChannelSelectionFromView(IFXOscilloscopeDaqChannelModel viewChannelModel) {
        // remove the corresponding data model
        this.daqChannelSelectionViewModel.getValue().remove(viewChannelModel);
        // detach the corresponding XML model
        viewChannelModel.detachXMLModel();
    }

    
    /**
     * Applies the same matching rules as the acquisition listener to the trigger list.
     */
    private ChangeListener<? super Boolean> createTriggerSelectionListener() {
        return new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (observable instanceof ReadOnlyBooleanProperty) {
                    Object modelBean = ((ReadOnlyBooleanProperty) observable).getBean();
                    if (modelBean instanceof IOscilloscopeSelectableChannel) {
                        IOscilloscopeSelectableChannel changedModel = (IOscilloscopeSelectableChannel) modelBean;
                        if (newValue.booleanValue() != true) {
                            // we have to remove the item
                            IFXOscilloscopeTriggerChannelModel itemToRemove = null;
                            for (IFXOscilloscopeTriggerChannelModel channelModel : FXOscilloscopeConfigController.this.triggerChannelSelectionViewModel
                                    .getValue()) {
                                if (changedModel.getChannelFullName()
                                        .equals(channelModel.channelFullNameProperty().get())) {
                                    itemToRemove = channelModel;
                                    break;
                                }
                            }
                            if (itemToRemove != null)
                                FXOscilloscopeConfigController.this.removeChannelTriggerFromView(itemToRemove);
                        } else {
                            // we have to add the channel to the trigger view
                            FXOscilloscopeConfigController.this.addChannelToTriggerView(changedModel);
                        }
                    }
                }
            }
        };
    }

    
    /**
     * Trigger counterpart of addChannelToSelectionView; the add re-evaluates addTriggerEnabled and
     * armTriggerEnabled.
     */
    private void addChannelToTriggerView(IOscilloscopeSelectableChannel channel) {
        FXOscilloscopeTriggerChannelModel viewModel = null;
        try {
            viewModel = new FXOscilloscopeTriggerChannelModel(channel);
        } catch (NoSuchMethodException e) {
            IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
            ResourcesPlugin.getPlugin().getLog().log(status);
            Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
        }
        this.triggerChannelSelectionViewModel.getValue().add(viewModel);
    }
    
    
    /**
     * Trigger counterpart of removeChannelSelectionFromView, with the same remove-then-detach
     * order.
     */
    private void removeChannelTriggerFromView(IFXOscilloscopeTriggerChannelModel viewChannelModel) {
        // remove the corresponding data model
        this.triggerChannelSelectionViewModel.getValue().remove(viewChannelModel);
        // detach the corresponding XML model
        viewChannelModel.detachXMLModel();
    }

    /**
     * The root item holds no value, and each available channel becomes a top-level child. A
     * channel whose view model cannot be built is logged, and the loop goes on with the next one.
     */
    private TreeItem<IFXOscilloscopeChannelSelectionModel> buildChannelSelectionTree(
            IOscilloscopeRootConfiguration rootConfig) {
        TreeItem<IFXOscilloscopeChannelSelectionModel> result = new TreeItem<>();
        
        for (IOscilloscopeSelectableChannel channel : rootConfig.getAvailableChannels()) {
            try {
                this.addTreeChild(result.getChildren(), channel);
            } catch (NoSuchMethodException e) {
                IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
                ResourcesPlugin.getPlugin().getLog().log(status);
                Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
            }
        }
        
        return result;
    }
    
    private void addTreeChild(ObservableList<TreeItem<IFXOscilloscopeChannelSelectionModel>> childrenList,
            IOscilloscopeSelectableChannel channel) throws NoSuchMethodException {
        // Each selection model is injected into the shared context here and uninjected again in
        // removeTreeViewSelectionItems.
        IFXOscilloscopeChannelSelectionModel currentChild = new FXOscilloscopeChannelSelectionModel(channel);
        ContextInjectionFactory.inject(currentChild, this.context);
        TreeItem<IFXOscilloscopeChannelSelectionModel> treeElement = new TreeItem<>(currentChild);
        // a negative remote index marks a group node
        if (channel.getRemoteIndex() < 0) {
            // Groups only recurse into their children and never join the selection lists; leaves
            // are the only channels checked for trigger and acquisition flags.
            for (IOscilloscopeSelectableChannel childChannel : channel.getChildrenChannels())
                this.addTreeChild(treeElement.getChildren(), childChannel);
        } else {
            // A leaf flagged for both trigger and acquisition ends up in both lists.
            if (channel.getTriggerSelected()) {
                this.addChannelToTriggerView(channel);
            }
            if (channel.getAcquisitionSelected()) {
                this.addChannelToSelectionView(channel);
            }
        }
        // The element is appended only after its whole subtree is built.
        childrenList.add(treeElement);
    }
    

    /**
     * Walks depth-first: a child that has children is cleared first, then each child's model is
     * detached and uninjected, and finally the node's own list is emptied. A null node does
     * nothing, and the node's own value is left alone, which suits the valueless root.
     */
    private void removeTreeViewSelectionItems(TreeItem<IFXOscilloscopeChannelSelectionModel> node) {
        if( node != null) {
            for( TreeItem<IFXOscilloscopeChannelSelectionModel> child : node.getChildren() ) {
                if( !child.isLeaf())
                    this.removeTreeViewSelectionItems(child);
                child.getValue().detachXMLModel();
                ContextInjectionFactory.uninject(child.getValue(), this.context);
            }
            node.getChildren().clear();
        }
    }

    /**
     * Each listener getter returns the single instance made in the constructor, so a caller can
     * later remove exactly the listener it added.
     */
    public ChangeListener<? super Boolean> getTriggerSelectionListener() {
        return this.triggerSelectionListener;
    }

    public ChangeListener<? super Boolean> getAcquisitionSelectionListener() {
        return this.acquisitionSelectionListener;
    }

    public ChangeListener<? super Boolean> getDirtyChangeListener() {
        return this.dirtyChangeListener;
    }

    /**
     * Looks up this project's configuration file for the given model identifier; if none is found,
     * the logic controller keeps its current input file.
     */
    public void changeInputFile(IOscilloscopeModelIdentifier oscilloscopeModelIdentifier) {
        IFile configFile = this.configFilesService.getOscilloscopeConfigurationFile(this.project, oscilloscopeModelIdentifier);
        if( configFile != null) {
            this.oscilloConfigController.setInputFile(configFile);
        }
    }

}
