/*
 * Manages a waveform editor. On construction it creates an axis broker and a cursors manager,
 * publishes them and the two FXML sub-controllers in the Eclipse context, and injects each of
 * them. setInput reads the data-file configuration on a background thread. On the first load it
 * then wraps the acquisition channels on the FX thread; on later loads it copies trigger times and
 * per-channel data into the existing wrappers. Reload events for this editor's URI call setInput.
 * The dirty flag is forwarded to the editor part, and the dark-background flag is mirrored into
 * the context under "darkBackground".
 */
package eu.veltanix.xltp.oscilloscope.provider.waveformEditor;

import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeRootConfiguration;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeSelectableChannel;
import eu.veltanix.xltp.Oscilloscope.configuration.IOscilloscopeConfigurationManager;
import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXAxisManagerBroker;
import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXSelectableChannelModelWrapper;
import eu.veltanix.xltp.Project.IOscilloscopeConfigFilesService;
import eu.veltanix.xltp.RemoteDevice.OscilloConfig.IRemoteDeviceOscilloConfigController;
import eu.veltanix.xltp.RemoteDevice.OscilloConfig.IRemoteDeviceOscilloControllersManager;
import eu.veltanix.xltp.oscilloscope.provider.fxOscilloscopeConfigurationModel.FXSelectableChannelModelWrapper;
import eu.veltanix.xltp.oscilloscope.provider.fxOscilloscopeConfigurationModel.JavaFXColorPalette;

import java.net.URI;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.fxml.FXML;
import javafx.scene.control.SplitPane;
import javafx.scene.layout.AnchorPane;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.osgi.service.event.Event;

/**
 * Controller of the waveform editor
 */
public class FXWaveformEditorController {

	/**
	 * Starts false. dirtyListener, added in postConstruct, passes every later change to the editor
	 * part.
	 */
	private BooleanProperty dirty = new SimpleBooleanProperty(this, "dirtyState", false);

	@Inject
	private FXWaveformEditorPart editorPart;

	@FXML
	private FXWaveformsControlsController waveformsControlsController;

	@FXML
	private FXWaveformsDisplayController waveformsDisplayController;

	@FXML
	private AnchorPane anchorPane;

	@FXML
	private SplitPane oscilloscopePane;

	@Inject
	private IEclipseContext context;

	@Inject
	private IOscilloscopeConfigurationManager configManager;

	@Inject
	private IOscilloscopeConfigFilesService configFileService;

	/**
	 * Null until the first setInput task loads it. Later reloads update this same object in place,
	 * so the wrappers and the context entry built from it stay valid. setupNewLocalAcquisition and
	 * getConfigFileURI call methods on it, so they need a finished first load.
	 */
	private IOscilloscopeRootConfiguration currentConfiguration;
	private IFXAxisManagerBroker axisBroker;

	private ChangeListener<Boolean> dirtyListener;

	private ChangeListener<Boolean> darkBackgroundListener;

	/**
	 * Sets the editor dirty whenever an observable it is attached to is invalidated. It is handed
	 * out through getDirtyInvalidationListener so other code can attach it to its own properties.
	 */
	private InvalidationListener invalidationListenerForDirty = new InvalidationListener() {

		@Override
		public void invalidated(Observable observable) {
			dirtyProperty().setValue(true);

		}
	};

	private FXCursorsManager cursorsManager;

	@Inject
	private IRemoteDeviceOscilloControllersManager oscilloConfigService;

	/**
	 * Defaults to true. Its value is copied to the context key "darkBackground" at startup and
	 * after every change.
	 */
	private BooleanProperty darkBackground = new SimpleBooleanProperty(this, "darkBackground", true);

	/**
	 * Filled by wrapDataChannels on the first load. getDataChannelsForDisplay returns filtered
	 * views that follow this list.
	 */
	private ObservableList<IFXSelectableChannelModelWrapper> dataAcquisitionChannels = FXCollections
			.observableArrayList();

	/**
	 * Lets only one input task run at a time. It is set before the task starts and cleared by each
	 * terminal handler, so a setInput call made while a task runs is dropped, not queued.
	 */
	private boolean isUpdateRunning;

	@PostConstruct
	public void postConstruct() {
		initializeDirtyListener();
		initializeDarkBackgroundListener();
		// Every object is put into the context before any injection runs, so each one can receive
		// the others, such as the broker or the sub-controllers, when it is injected.
		axisBroker = new FXAxisManagerBroker();
		context.set(IFXAxisManagerBroker.class, axisBroker);
		cursorsManager = new FXCursorsManager();
		context.set(FXCursorsManager.class, cursorsManager);
		context.set(FXWaveformsControlsController.class, waveformsControlsController);
		context.set(FXWaveformsDisplayController.class, waveformsDisplayController);
		ContextInjectionFactory.inject(cursorsManager, context);
		ContextInjectionFactory.inject(waveformsControlsController, context);
		ContextInjectionFactory.inject(waveformsDisplayController, context);
		ContextInjectionFactory.inject(axisBroker, context);
	}

	@PreDestroy
	public void preDestroy() {
		dataAcquisitionChannels.clear();
		if (currentConfiguration != null) {
			dirtyProperty().removeListener(dirtyListener);
		}
		// Releases the data manager that the config file service keeps for this editor's URI.
		configFileService.disposeDataManager(editorPart.getURI());
		darkBackground.removeListener(darkBackgroundListener);
		ContextInjectionFactory.uninject(cursorsManager, context);
		ContextInjectionFactory.uninject(axisBroker, context);
		ContextInjectionFactory.uninject(waveformsControlsController, context);
		ContextInjectionFactory.uninject(waveformsDisplayController, context);
	}

	private void initializeDirtyListener() {
		this.dirtyListener = new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				editorPart.setDirty(newValue);

			}
		};
		this.dirtyProperty().addListener(dirtyListener);
	}

	private void initializeDarkBackgroundListener() {
		this.darkBackgroundListener = new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				context.set("darkBackground", newValue);
			}

		};
		// Seeds the context with the current value, because the change listener fires only on
		// later changes.
		context.set("darkBackground", this.darkBackgroundProperty().getValue());
		this.darkBackgroundProperty().addListener(darkBackgroundListener);
	}

	public void saveChanges() {
		configFileService.saveModelToDataFile(editorPart.getURI());
		// Cleared only after the model has been written to the data file.
		dirtyProperty().setValue(false);
	}

	public void setInput(boolean rescaleAxes) {
		if (!isUpdateRunning) {
			this.isUpdateRunning = true;
			Task<Void> inputFileTask = new Task<Void>() {

				@Override
				protected Void call() throws Exception {
					// First load: the configuration is read and stored on the background thread.
					// The list, the controls and the context cursors are then updated through
					// Platform.runLater on the FX application thread. The new state is then marked
					// as not dirty.
					if (currentConfiguration == null) {
						currentConfiguration = configFileService
								.getConfigurationFromDataFile(FXWaveformEditorController.this.editorPart.getURI());
						context.set(IOscilloscopeRootConfiguration.class, currentConfiguration);
						Platform.runLater(() -> {
							dataAcquisitionChannels.clear();
							wrapDataChannels();
							waveformsControlsController.updateData(currentConfiguration.getAcquiredData());
							context.set("cursors", currentConfiguration.getDefinedCursors());
							dirtyProperty().set(false);
						});
					} else {
						// Reload: currentConfiguration is kept, and only trigger times, acquired
						// data and per-channel acquisition data are copied from the new file. If
						// newConfig is null nothing is copied, but a config status request is
						// still sent.
						URI configFileURI = editorPart.getURI();
						IOscilloscopeRootConfiguration newConfig = configFileService
								.getConfigurationFromDataFile(configFileURI);
						if (newConfig != null) {
							Platform.runLater(() -> {
								currentConfiguration.getDaqConfiguration()
										.setPreTriggerTime(newConfig.getDaqConfiguration().getPreTriggerTime());
								currentConfiguration.getDaqConfiguration()
										.setTriggerTime(newConfig.getDaqConfiguration().getTriggerTime());
								IOscilloscopeSelectableChannel[] dataChannels = configManager
										.getAcquisitionSelection(newConfig);
								for (IOscilloscopeSelectableChannel channel : dataChannels) {
									updateChannelData(channel, rescaleAxes);
								}
								// update configuration:
								currentConfiguration.setAcquiredData(newConfig.getAcquiredData());
								waveformsControlsController.updateData(currentConfiguration.getAcquiredData());
							});
						}
						// Runs on the background thread, so it may run before the
						// Platform.runLater block above has applied the new data.
						waveformsControlsController.requestConfigStatus();
					}
					return null;
				}

			};
			// Each of the three outcomes clears the guard, so later setInput calls are accepted
			// again. An exception thrown in call ends here and is not logged.
			inputFileTask.setOnFailed((WorkerStateEvent event) -> {
				FXWaveformEditorController.this.isUpdateRunning = false;
			});
			inputFileTask.setOnCancelled((WorkerStateEvent event) -> {
				FXWaveformEditorController.this.isUpdateRunning = false;
			});
			inputFileTask.setOnSucceeded((WorkerStateEvent event) -> {
				FXWaveformEditorController.this.isUpdateRunning = false;
			});
			Thread thread = new Thread(inputFileTask);
			thread.start();
		}
	}

	public void fullScaleAxes() {
		this.axisBroker.fullScaleAxes();
	}

	public BooleanProperty dirtyProperty() {
		return dirty;
	}

	public InvalidationListener getDirtyInvalidationListener() {
		return invalidationListenerForDirty;
	}

	public void staggerTraces() {
		this.axisBroker.staggerTraces();
	}

	public BooleanProperty darkBackgroundProperty() {
		return this.darkBackground;
	}

	public List<IFXSelectableChannelModelWrapper> getDataAcquisitionChannels() {
		return this.dataAcquisitionChannels;
	}

	/**
	 * Returns a live FilteredList over the channel list. For example, displayIndex 1 keeps only
	 * wrappers whose displayIndexProperty holds 1.
	 */
	public List<IFXSelectableChannelModelWrapper> getDataChannelsForDisplay(int displayIndex) {

		return this.dataAcquisitionChannels.filtered(new Predicate<IFXSelectableChannelModelWrapper>() {

			@Override
			public boolean test(IFXSelectableChannelModelWrapper wrapper) {
				if (wrapper.displayIndexProperty().getValue().intValue() == displayIndex) {
					return true;
				}
				return false;
			}
		});
	}

	public void addChannelListener(ListChangeListener<? super IFXSelectableChannelModelWrapper> listener) {
		this.dataAcquisitionChannels.addListener(listener);
	}

	public void removeChannelListener(ListChangeListener<? super IFXSelectableChannelModelWrapper> listener) {
		this.dataAcquisitionChannels.removeListener(listener);
	}

	private void wrapDataChannels() {
		IOscilloscopeSelectableChannel[] dataChannels = this.configManager.getAcquisitionSelection(currentConfiguration);
		// Arrays.asList is backed by the array, so sorting it reorders dataChannels as well.
		List<IOscilloscopeSelectableChannel> ordered = Arrays.asList(dataChannels);
		// Sorts by unit, then by full name, both compared in upper case. This puts channels with
		// the same unit next to each other, which the group counting below depends on.
		ordered.sort(Comparator.comparing((IOscilloscopeSelectableChannel channel) -> channel.getUnitOfMeasurement().toUpperCase())
				.thenComparing((channel) -> channel.getChannelFullName().toUpperCase()));

		// major counts unit groups and minor counts the position inside a group. For example,
		// units V, A, V sort to A, V, V and give (0,0), (1,0), (1,1).
		int major = 0;
		int minor = 0;

		for (int index = 0; index < ordered.size(); index++) {
			IOscilloscopeSelectableChannel channel = ordered.get(index);

			if (index > 0) {
				if (channel.getUnitOfMeasurement().toUpperCase()
						.equals(ordered.get(index - 1).getUnitOfMeasurement().toUpperCase())) {
					minor++;
				} else {
					major++;
					minor = 0;
				}
			}

			// Only channels without a colour get a palette colour and are made visible; channels
			// that already have a colour keep their colour and visibility.
			if (channel.getTraceColor() == null) {
				JavaFXColorPalette.assignColor(channel, major, minor);
				channel.setTraceVisible(true);
			}

			// If a wrapper can't be built, the error goes to the plug-in log and the global
			// logger, that channel is left out, and the loop goes on with the next channel.
			try {
				FXSelectableChannelModelWrapper wrappedChannel = new FXSelectableChannelModelWrapper(channel);
				this.dataAcquisitionChannels.add(wrappedChannel);
			} catch (NoSuchMethodException e) {
				IStatus status = new Status(Status.ERROR, getClass().getPackageName(), e.getMessage(), e);
				ResourcesPlugin.getPlugin().getLog().log(status);
				Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	/**
	 * Matches wrappers to the channel by full name. Every wrapper with that name gets the new
	 * data, and a channel with no matching wrapper is ignored.
	 */
	private void updateChannelData(IOscilloscopeSelectableChannel channel, boolean rescaleAxes) {
		String name = channel.getChannelFullName();
		for (IFXSelectableChannelModelWrapper model : this.dataAcquisitionChannels) {
			if (name.equals(model.channelFullNameProperty().getValue())) {
				model.updateChannelData(channel.getAcquisitionData(), rescaleAxes);
			}
		}

	}

	@Inject
	@Optional
	private void handleEvent_REMOTE_DEV_DATA_BROKER_PARAM_TABLE_GUI_UPDATE(
			@UIEventTopic("REMOTE_DEV_OSCI_CFG_DATA_MAIN_TOPIC/RELOAD_WAVEFORMS") Event event) {
		// Object that was actually updated:
		Object file = event.getProperty("INPUT_FILE");
		// Only events whose INPUT_FILE is a URI equal to this editor's URI start a reload; any
		// other event is ignored.
		if (file instanceof URI) {
			URI input = (URI) file;
			if (editorPart.getURI().equals(input)) {
				boolean rescaleAxes = (boolean) event.getProperty("RESCALE_AXES");
				setInput(rescaleAxes);
			}
		}
	}

	public boolean showData(ZonedDateTime rowData) {
		URI fileUri = editorPart.getURI();
		// Passes the file URI and the loaded configuration to the service, which decides the
		// result for the given timestamp.
		return configFileService.showData(fileUri, currentConfiguration, rowData);

	}

	public void removeAcquisitionData(ZonedDateTime valueToRemove) {
		URI fileUri = editorPart.getURI();
		// Removes the acquisition entry with this timestamp through the service, then sets the
		// dirty flag to false.
		configFileService.removeAcquisitionData(fileUri, currentConfiguration, valueToRemove);
		dirtyProperty().setValue(false);
	}

	public void setupNewLocalAcquisition(IProject targetProject) {
		// We need a configuration file for the opened model:
		IFile configFile = configFileService.getOscilloscopeConfigurationFile(targetProject,
				currentConfiguration.getModelIdentifier());
		// A missing or absent file is generated from the loaded configuration in the target
		// project.
		if ((configFile == null) || (!configFile.exists())) {
			//we create one:
			configFile = configFileService.generateOscilloscopeConfigFile(currentConfiguration, targetProject);
		}

		// Requires an active workbench window and page.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {

			IEditorInput input = new FileEditorInput(configFile);
			// Finds editors of the parameter-table editor id for this input. The loop below keeps
			// the first one whose file is in the same project as configFile.
			IEditorReference[] partRefs = page.findEditors(input,"eu.veltanix.xltp.ui.fxparamtable.editors.ParamsMultiPageEditor", IWorkbenchPage.MATCH_INPUT);
			IEditorReference result = null;
			for (IEditorReference ref: partRefs) {
				IProject editorPrj = ((IFile) ref.getEditorInput().getAdapter(IFile.class)).getProject();
				IProject filePrj = configFile.getProject();
				if (editorPrj.equals(filePrj)) {
					result = ref;
					break;
				}
			}
			if (result != null) {
				// activate the already open editor
				page.activate(result.getEditor(true));
			} else {
				// create a new editor
				page.openEditor(input, "eu.veltanix.xltp.ui.fxparamtable.editors.ParamsMultiPageEditor");
			}
			//Now update controller input file
			IRemoteDeviceOscilloConfigController oscilloConfigController = oscilloConfigService
					.getRemoteDeviceOscilloController(targetProject);
			oscilloConfigController.setInputFile(configFile);
			oscilloConfigService.releaseRemoteDeviceOscilloController(targetProject, oscilloConfigController);
		} catch (PartInitException e) {
			// The failure to open the editor is written to the plug-in log and the global logger;
			// no exception leaves this method.
			IStatus status = new Status(Status.ERROR, getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}

	}

	/**
	 * Returns null when the editor input is not a FileEditorInput, or when its project has no
	 * configuration file for the loaded model.
	 */
	public URI getConfigFileURI() {
		URI result = null;
		IEditorInput editorInput = this.editorPart.getEditorInput();
		if (editorInput instanceof FileEditorInput) {
			IFile fileInput = ((FileEditorInput) editorInput).getFile();
			IFile configFile = configFileService.getOscilloscopeConfigurationFile(fileInput.getProject(),
					currentConfiguration.getModelIdentifier());
			if (configFile != null) {
				result = configFile.getLocationURI();
			}
		}
		return result;
	}

}
