package eu.veltanix.xltp.oscilloscope.provider.waveformEditor;

import static eu.veltanix.xltp.oscilloscope.provider.OscilloscopeServices.channel;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigitalScopeRoot;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeModelIdentifier;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeRootConfiguration;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeXMLManager;
import eu.veltanix.xltp.Oscilloscope.configuration.IOscilloscopeConfigurationManager;
import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXAxisManagerBroker;
import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXDisplayAxisManager;
import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXDisplayStack;
import eu.veltanix.xltp.Project.IOscilloscopeConfigFilesService;
import eu.veltanix.xltp.RemoteDevice.OscilloConfig.IRemoteDeviceOscilloControllersManager;
import eu.veltanix.xltp.oscilloscope.provider.OscilloscopeServices;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.zoomToolbar.ZoomType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.chart.Axis;
import javafx.scene.chart.ValueAxis;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.shape.Rectangle;
import javafx.stage.Stage;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.service.event.EventAdmin;

/**
 * The waveform editor's model jobs on the sample data file: tracks, zoom and cursors.
 * <p>The editor content (FXWaveformEditor.fxml and its controllers) runs on the headless JavaFX
 * platform, injected from an e4 context as the editor part injects it. The part itself (an SWT
 * editor) is a mock; the data file service of the project bundle is a double that serves the
 * sample model and imports the sample acquisition when it is shown, as the project bundle does.</p>
 */
class FXWaveformEditorTest {

	/**
	 * The URI is never opened: the data file service double serves the model whatever URI it is
	 * given.
	 */
	private static final URI DATA_FILE = URI.create("file:/workspace/bench/System%20Manager/Digital%20Scope/bench.xosd");

	private OscilloscopeServices services;
	private IOscilloscopeRootConfiguration model;
	private IDigitalScopeRoot acquisition;
	private FXWaveformEditorPart part;
	private IEclipseContext context;
	private FXWaveformEditorController controller;
	private Parent root;
	private Stage stage;
	private DataFileService dataFiles;

	@BeforeAll
	static void startPlatform() throws Exception {
		// Platform.startup throws IllegalStateException when another test class has already
		// started JavaFX in this JVM. Its runnable then never runs, so the future is completed
		// here.
		CompletableFuture<Void> started = new CompletableFuture<>();
		try {
			Platform.startup(() -> started.complete(null));
		} catch (IllegalStateException alreadyStarted) {
			started.complete(null);
		}
		started.get(30, TimeUnit.SECONDS);
		// Without this, closing the last stage in closeEditor would end the JavaFX platform, and
		// the next test's runLater jobs would never run.
		Platform.setImplicitExit(false);
	}

	@BeforeEach
	void openEditor() throws Exception {
		services = new OscilloscopeServices();
		model = services.loadModel();
		acquisition = services.loadAcquisition();

		part = mock(FXWaveformEditorPart.class);
		when(part.getURI()).thenReturn(DATA_FILE);
		// A Mockito mock would answer null for the zoom type, so NONE is given.
		when(part.getSelectedZoom()).thenReturn(ZoomType.NONE);

		context = EclipseContextFactory.create();
		context.set(FXWaveformEditorPart.class, part);
		context.set(IOscilloscopeConfigurationManager.class, services.configManager);
		context.set(IOscilloscopeXMLManager.class, services.xmlManager);
		dataFiles = new DataFileService();
		context.set(IOscilloscopeConfigFilesService.class, dataFiles);
		// This is present only for injection: any call on it fails.
		context.set(IRemoteDeviceOscilloControllersManager.class, unused(IRemoteDeviceOscilloControllersManager.class));
		// Every posted event is dropped, RELOAD_WAVEFORMS included. That is why showAcquisition
		// reloads the input by hand.
		context.set(EventAdmin.class, (EventAdmin) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { EventAdmin.class }, (proxy, method, args) -> null));

		// as FXWaveformEditorPart.createPartControl does
		onFx(() -> {
			// FXML loading, injection and the Stage all have to run on the JavaFX thread.
			FXMLLoader loader = new FXMLLoader(FXWaveformEditorPart.class.getResource("FXWaveformEditor.fxml"));
			root = loader.load();
			controller = loader.getController();
			context.set(FXWaveformEditorController.class, controller);
			ContextInjectionFactory.inject(controller, context);
			controller.setInput(false);
			stage = new Stage();
			stage.setScene(new Scene(root, 1200, 800));
			stage.show();
			return null;
		});
		// setInput fills the channels later. The wait is for the three acquired ones: speed,
		// current and voltage.
		waitFor(() -> controller.getDataAcquisitionChannels().size() == 3);
	}

	@AfterEach
	void closeEditor() throws Exception {
		onFx(() -> {
			// as FXWaveformEditorPart.preDestroy does
			ContextInjectionFactory.uninject(controller, context);
			stage.close();
			return null;
		});
	}

	/** The acquired channels become tracks: one display per display index, one vertical axis per unit, one colour per unit. */
	@Test
	void tracksAreStackedByDisplayAndUnit() throws Exception {
		// Display 0 holds the A and rpm axes, display 1 the V axis.
		assertEquals(List.of(List.of("A", "rpm"), List.of("V")), onFx(this::unitsByDisplay));
		// a control view per axis: the tracks and the time axis
		assertEquals(4, onFx(() -> nodes(root, FXAxisManagerControlView.class).size()));
		// one colour of the oscilloscope palette per unit: yellow for the first one (A), cyan for the second (rpm)
		byte[] current = channel(model, "motor.current").getTraceColor();
		byte[] speed = channel(model, "motor.speed").getTraceColor();
		// Bytes are signed, so & 0xFF reads them as 0 to 255. Yellow has high red and green with
		// no blue, cyan high green and blue with no red.
		assertTrue((current[0] & 0xFF) > 0xF0 && (current[1] & 0xFF) > 0xF0 && current[2] == 0, Arrays.toString(current));
		assertTrue(speed[0] == 0 && (speed[1] & 0xFF) > 0xF0 && (speed[2] & 0xFF) > 0xF0, Arrays.toString(speed));
	}

	/** The shown acquisition scales every axis to its data: ten divisions of a 1-2-5 step around the data. */
	@Test
	void shownAcquisitionScalesTheAxesToItsData() throws Exception {
		showAcquisition();

		// A span of 5000 is ten divisions of 500.
		assertBounds(-50, 4950, axis("rpm"));
		assertFullScale(-5, 4, axis("A"));
		assertFullScale(20, 69, axis("V"));
		// time of the samples from the trigger
		assertFullScale(-0.010, 0.039, onFx(() -> broker().getTimeAxisManager().getAxis()));
	}

	/**
	 * The grid of a display follows its floating axis: with Floating Grid on, the ticks sit on the multiples
	 * of the division step (the grid moves with the waves); off, on the ten divisions of the display.
	 */
	@Test
	void gridFollowsTheFloatingTimeAxis() throws Exception {
		showAcquisition();
		IFXDisplayAxisManager time = onFx(() -> broker().getTimeAxisManager());
		IFXDisplayStack display = onFx(() -> broker().getAvailableDisplays()[0]);
		double lower = onFx(() -> time.getAxis().getLowerBound());
		// One division: a tenth of the time axis span.
		double step = (onFx(() -> time.getAxis().getUpperBound()) - lower) / 10;

		assertTrue(onFx(() -> time.floatingAxisProperty().get()));
		List<Double> ticks = onFx(() -> ticks(time.getAxis()));
		// With Floating Grid on there are 10 ticks, each an integer multiple of the step. Off,
		// there are 11 ticks at lower + i × step, both ends included.
		assertEquals(10, ticks.size(), ticks.toString());
		for (double tick : ticks) {
			assertEquals(Math.round(tick / step), tick / step, 1e-6, ticks.toString());
		}
		// The hidden x axis of the display carries the same ticks as the time axis.
		assertEquals(ticks, onFx(() -> ticks(display.getHiddenXAxis())));

		onFx(() -> {
			time.floatingAxisProperty().set(false);
			return null;
		});
		ticks = onFx(() -> ticks(time.getAxis()));
		assertEquals(11, ticks.size(), ticks.toString());
		for (int index = 0; index < ticks.size(); index++) {
			assertEquals(lower + index * step, ticks.get(index), step * 1e-6, ticks.toString());
		}
		assertEquals(ticks, onFx(() -> ticks(display.getHiddenXAxis())));
	}

	/** The magnitude steps through 1-2-5 values, no further out than ten times the data range; it is kept in the model. */
	@Test
	void magnitudeStepsAreLimitedAndKeptInTheModel() throws Exception {
		showAcquisition();
		IFXDisplayAxisManager speed = manager("rpm");

		onFx(() -> {
			speed.stepChangeMagnitude(-1);
			return null;
		});
		// One step down goes from 500 to 200 per division: 10 × 200 = 2000 around the centre 2450,
		// giving 1450 to 3450.
		assertBounds(1450, 3450, axis("rpm"));
		onFx(() -> {
			speed.stepChangeMagnitude(-1);
			speed.stepChangeMagnitude(1);
			for (int step = 0; step < 5; step++) {
				speed.stepChangeMagnitude(1);
			}
			return null;
		});
		// 200, 500, 1000, 2000, 5000: no more once the visible range passes ten times the data range
		assertBounds(2450 - 25000, 2450 + 25000, axis("rpm"));
		// The magnitude is stored in the channel of the model, and the part is marked dirty.
		assertEquals(5000, channel(model, "motor.speed").getChannelVerticalMagnitude(), 1e-9);
		verify(part, atLeastOnce()).setDirty(true);
	}

	/** Magnitude and offset are typed in the axis control view, in the unit multiplier it shows. */
	@Test
	void magnitudeAndOffsetAreTypedInTheControlView() throws Exception {
		showAcquisition();
		onFx(() -> {
			// The magnitude is shown in rpm per division, the offset in krpm. 2.45 krpm is the
			// centre 2450.
			TextField magnitude = fieldBeside(" rpm/div");
			assertEquals("500", magnitude.getText());
			TextField offset = fieldBeside("krpm");
			assertEquals("2.45", offset.getText());
			// An offset of 1 krpm with a magnitude of 200 gives 1000 ± 5 × 200, so 0 to 2000.
			offset.setText("1");
			// The ActionEvent stands for pressing Enter and reaches the field's onAction handler.
			offset.fireEvent(new ActionEvent());
			magnitude.setText("200");
			magnitude.fireEvent(new ActionEvent());
			return null;
		});
		assertBounds(0, 2000, axis("rpm"));
	}

	/** A rubberband selection on a display zooms its time and value axes to the selected area. */
	@Test
	void rubberbandZoomRescalesToTheSelectedArea() throws Exception {
		showAcquisition();
		IFXDisplayStack display = onFx(() -> broker().getAvailableDisplays()[0]);
		onFx(() -> {
			// the upper half of the display, all along the time axis
			((FXAxisManagerBroker) broker()).doZoom(display, new Rectangle(0, 0, display.getWidth(), display.getHeight() / 2));
			// at once, before the next layout: the waves and the cursors map through the new bounds
			ValueAxis<Double> axis = managerOf("rpm").getAxis();
			assertEquals(axis.getUpperBound(), axis.getValueForDisplay(0), 1e-6, "top of the zoomed axis");
			return null;
		});
		ValueAxis<Double> rpm = axis("rpm");
		// The tolerance of 250 is half a division of the full-scale step of 500.
		assertEquals(2450, rpm.getLowerBound(), 250);
		assertEquals(4950, rpm.getUpperBound(), 250);
		// The rectangle spans the whole width, so the time axis keeps its full scale.
		assertFullScale(-0.010, 0.039, onFx(() -> broker().getTimeAxisManager().getAxis()));
	}

	/** Stagger gathers the traces in one display, then spreads them one per display. */
	@Test
	void staggerGathersThenSpreadsTheTraces() throws Exception {
		onFx(() -> {
			broker().staggerTraces();
			return null;
		});
		assertEquals(List.of(List.of("A", "rpm", "V")), onFx(this::unitsByDisplay));
		onFx(() -> {
			broker().staggerTraces();
			return null;
		});
		assertEquals(List.of(List.of("A"), List.of("rpm"), List.of("V")), onFx(this::unitsByDisplay));
	}

	/** Cursors are added to the model and to the displays they belong to, saved with the file, and removed. */
	@Test
	void cursorsAreKeptInTheModelAndShownOnTheirDisplays() throws Exception {
		FXCursorsManager cursors = context.get(FXCursorsManager.class);
		// Calls made while opening are cleared, so the single setDirty(true) verified below covers
		// both cursor additions.
		clearInvocations(part);
		onFx(() -> {
			cursors.addVerticalCursor();
			return null;
		});
		assertEquals(1, model.getDefinedCursors().size());
		assertTrue(model.getDefinedCursors().iterator().next().isVertical());
		// The one vertical cursor shows on both displays.
		assertEquals(List.of(1, 1), onFx(this::cursorsByDisplay));

		onFx(() -> {
			// one horizontal cursor for each display
			cursors.addHorizontalCursor();
			return null;
		});
		// A horizontal cursor is added per display, so there are 2 of them, 3 cursors in all.
		assertEquals(3, model.getDefinedCursors().size());
		assertEquals(List.of(2, 2), onFx(this::cursorsByDisplay));
		verify(part).setDirty(true);

		onFx(() -> {
			controller.saveChanges();
			return null;
		});
		verify(part).setDirty(false);
		// The bytes kept by the double's saveModelToDataFile are read back to check that the
		// cursors went into the file.
		IOscilloscopeRootConfiguration saved = services.xmlManager.unmarshallConfigAndDataFromFile(new ByteArrayInputStream(dataFiles.saved));
		assertEquals(3, saved.getDefinedCursors().size());

		onFx(() -> {
			cursors.removeAllCursors();
			return null;
		});
		assertEquals(0, model.getDefinedCursors().size());
		assertEquals(List.of(0, 0), onFx(this::cursorsByDisplay));
	}

	/**
	 * Shows the acquisition of the file: selecting it in the list of acquisitions imports it (the data file
	 * service), then the editor reloads its input, as on the RELOAD_WAVEFORMS event the service posts.
	 */
	private void showAcquisition() throws Exception {
		// First wait for showData to import the acquisition. Then setInput is repeated until the
		// time axis and the V axis are scaled to the data.
		waitFor(() -> channel(model, "motor.speed").getAcquisitionData() != null);
		waitFor(() -> {
			controller.setInput(false);
			return broker().getTimeAxisManager().getAxis().getUpperBound() > 0 && managerOf("V").getAxis().getUpperBound() > 0;
		});
	}

	/** On the JavaFX thread: the major tick values of an axis, laid out. */
	private static List<Double> ticks(ValueAxis<Double> axis) {
		// The layout is forced so the ticks reflect the current bounds without waiting for a
		// pulse.
		axis.requestAxisLayout();
		axis.layout();
		List<Double> result = new ArrayList<>();
		for (Axis.TickMark<Double> tick : axis.getTickMarks()) {
			result.add(tick.getValue());
		}
		return result;
	}

	private IFXAxisManagerBroker broker() {
		return context.get(IFXAxisManagerBroker.class);
	}

	private List<List<String>> unitsByDisplay() {
		List<List<String>> result = new ArrayList<>();
		for (IFXDisplayStack display : broker().getAvailableDisplays()) {
			List<String> labels = new ArrayList<>();
			for (IFXDisplayAxisManager manager : display.getVerticalManagersForDisplay()) {
				labels.add(manager.axisLabelProperty().get());
			}
			result.add(labels);
		}
		return result;
	}

	private List<Integer> cursorsByDisplay() {
		List<Integer> result = new ArrayList<>();
		for (IFXDisplayStack display : broker().getAvailableDisplays()) {
			result.add(display.getCursorsInStack().size());
		}
		return result;
	}

	private IFXDisplayAxisManager manager(String unit) throws Exception {
		return onFx(() -> managerOf(unit));
	}

	/** On the JavaFX thread: the vertical axis manager of that unit. */
	private IFXDisplayAxisManager managerOf(String unit) {
		for (IFXDisplayStack display : broker().getAvailableDisplays()) {
			for (IFXDisplayAxisManager manager : display.getVerticalManagersForDisplay()) {
				if (manager.axisLabelProperty().get().equals(unit)) {
					return manager;
				}
			}
		}
		throw new AssertionError("no axis " + unit);
	}

	private ValueAxis<Double> axis(String unit) throws Exception {
		return manager(unit).getAxis();
	}

	/** The text field beside the label that shows this text, in the axis control views. */
	private TextField fieldBeside(String labelText) {
		for (Label label : nodes(root, Label.class)) {
			// Only a label inside an HBox counts, and the first TextField among its siblings is
			// taken.
			if (labelText.equals(label.getText()) && label.getParent() instanceof HBox) {
				for (Node sibling : label.getParent().getChildrenUnmodifiable()) {
					if (sibling instanceof TextField) {
						return (TextField) sibling;
					}
				}
			}
		}
		throw new AssertionError("no field beside " + labelText);
	}

	private static <T> List<T> nodes(Node node, Class<T> type) {
		List<T> result = new ArrayList<>();
		if (type.isInstance(node)) {
			result.add(type.cast(node));
		}
		if (node instanceof Parent) {
			for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
				result.addAll(nodes(child, type));
			}
		}
		return result;
	}

	private static void assertBounds(double lower, double upper, ValueAxis<Double> axis) throws Exception {
		double[] bounds = onFx(() -> new double[] { axis.getLowerBound(), axis.getUpperBound() });
		// The tolerance scales with the span: 1e-9 of it.
		assertEquals(lower, bounds[0], Math.abs(upper - lower) * 1e-9, "lower bound");
		assertEquals(upper, bounds[1], Math.abs(upper - lower) * 1e-9, "upper bound");
	}

	/** Full scale: the data lies within the bounds, which span ten divisions of a 1, 2 or 5 step. */
	private static void assertFullScale(double min, double max, ValueAxis<Double> axis) throws Exception {
		double[] bounds = onFx(() -> new double[] { axis.getLowerBound(), axis.getUpperBound() });
		assertTrue(bounds[0] <= min && max <= bounds[1], min + ".." + max + " within " + bounds[0] + ".." + bounds[1]);
		double step = (bounds[1] - bounds[0]) / 10;
		// The step is normalised to [1, 10): 500 gives floor(2.699) = 2, so the mantissa is 5. The
		// 1e-9 keeps an exact power of ten whose log10 lands just below an integer from getting a
		// mantissa of 10.
		double mantissa = step / Math.pow(10, Math.floor(Math.log10(step) + 1e-9));
		assertTrue(Math.abs(mantissa - 1) < 1e-6 || Math.abs(mantissa - 2) < 1e-6 || Math.abs(mantissa - 5) < 1e-6, "step " + step);
	}

	private static <T> T unused(Class<T> type) {
		// Any call on this proxy throws.
		return type.cast(Proxy.newProxyInstance(FXWaveformEditorTest.class.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> {
					throw new UnsupportedOperationException(method.getName());
				}));
	}

	/**
	 * Runs the job on the JavaFX thread and blocks for up to 30 s. A failure inside, assertions
	 * included, comes back wrapped in an ExecutionException. Called from the JavaFX thread itself,
	 * it would only time out.
	 */
	static <T> T onFx(Callable<T> job) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(job.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		return result.get(30, TimeUnit.SECONDS);
	}

	static void waitFor(BooleanSupplier condition) throws Exception {
		// Polls every 20 ms for up to 20 s, each check running on the JavaFX thread.
		long end = System.currentTimeMillis() + 20000;
		while (!onFx(condition::getAsBoolean)) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(20);
		}
	}

	/**
	 * The data file service of the project bundle, for one data file: it serves the model of the file and,
	 * when an acquisition is shown, imports it into the model (the editor then reloads, see showAcquisition).
	 */
	private class DataFileService implements IOscilloscopeConfigFilesService {
		byte[] saved;

		@Override
		public IOscilloscopeRootConfiguration getConfigurationFromDataFile(URI uri) {
			return model;
		}

		@Override
		public boolean showData(URI dataFileUri, IOscilloscopeRootConfiguration configuration, ZonedDateTime timestamp) {
			// The import happens at once on the calling thread, into the configuration given.
			services.configManager.importAcquiredData(configuration, acquisition);
			return false;
		}

		@Override
		public void saveModelToDataFile(URI dataFileUri) {
			try {
				// The bytes are kept in memory rather than written to a file.
				saved = services.xmlManager.marshallDAQConfigAndDataToStream(model).readAllBytes();
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		}

		@Override
		public void disposeDataManager(URI dataFileUri) {
		}

		/**
		 * The operations below are not served by this double and fail at once.
		 */
		@Override public String getConfigFileExtension() { throw new UnsupportedOperationException(); }
		@Override public String getConfigFileLinkExtension() { throw new UnsupportedOperationException(); }
		@Override public IOscilloscopeRootConfiguration getConfigurationFromFile(IFile scopeConfig) { throw new UnsupportedOperationException(); }
		@Override public IFile generateOscilloscopeConfigFile(IOscilloscopeRootConfiguration configuration, IProject project) { throw new UnsupportedOperationException(); }
		@Override public IOscilloscopeModelIdentifier[] getRecentConfigIdentifiers(IProject project) { throw new UnsupportedOperationException(); }
		@Override public IFile getOscilloscopeConfigurationFile(IProject project, IOscilloscopeModelIdentifier uri) { throw new UnsupportedOperationException(); }
		@Override public void deleteConfigurationFile(IOscilloscopeModelIdentifier identifier, IProject project) { throw new UnsupportedOperationException(); }
		@Override public IOscilloscopeRootConfiguration createNewOscilloscopeConfiguration(IProject project) { throw new UnsupportedOperationException(); }
		@Override public void saveAcquisitionDataToDataFile(IProject project, IOscilloscopeRootConfiguration configuration, IDigitalScopeRoot scopeData) { throw new UnsupportedOperationException(); }
		@Override public IFile getConFigLinkFile(IFile configFile) { throw new UnsupportedOperationException(); }
		@Override public void removeAcquisitionData(URI dataFileUri, IOscilloscopeRootConfiguration configuration, ZonedDateTime timestamp) { throw new UnsupportedOperationException(); }
	}
}
