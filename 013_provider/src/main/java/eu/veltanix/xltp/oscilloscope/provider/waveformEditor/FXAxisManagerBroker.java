/*
 * Coordinates the stacked oscilloscope displays of a waveform editor with one shared time axis and
 * each display's vertical axes. Channel additions and removals from the main controller create,
 * fill, empty and drop display stacks by row index. Zoom, pan, full-scale and cursor-hint requests
 * are forwarded to the axis managers. Around each rescale, cursor positions are stored against the
 * axes and restored afterwards. Shared state is the ordered display list, whose positions are
 * copied into each stack's display index, and the map of horizontal axis managers keyed by unit;
 * the time manager is created lazily under the key "s".
 */
package eu.veltanix.xltp.oscilloscope.provider.waveformEditor;

import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXAxisManagerBroker;
import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXDisplayAxisManager;
import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXDisplayCursor;
import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXDisplayStack;
import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXSelectableChannelModelWrapper;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.zoomToolbar.ZoomType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.geometry.Side;
import javafx.geometry.VPos;
import javafx.scene.chart.Axis;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Rectangle;
import javafx.util.Pair;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;

/**
 * Manager delegated to lay and coordinate Display Stacks
 *
 */
public class FXAxisManagerBroker implements IFXAxisManagerBroker {

	/**
	 * Parent context; each new horizontal axis manager gets a child of it, and stacks are injected
	 * straight into it.
	 */
	@Inject private IEclipseContext context;
	
	@Inject private FXWaveformEditorPart editorPart;
	/**
	 * Horizontal axis managers keyed by data unit; observable so outside listeners can follow
	 * additions through the map listener methods at the end of the class.
	 */
	private ObservableMap<String, IFXDisplayAxisManager> horizontalAxisManagersMap;
	/**
	 * Display stacks in row order; the listener added in the constructor keeps each stack's
	 * display index equal to its position here.
	 */
	private ObservableList<IFXDisplayStack> displaysList;
	private VBox horizontalAxisPane;
	@Inject
	private FXWaveformEditorController mainController;
	/**
	 * Kept so preDestroy can unregister the same instance that postConstruct registered.
	 */
	private ListChangeListener<? super IFXSelectableChannelModelWrapper> channelsChangeListener;

	/**
	 * Map key of the shared time axis manager.
	 */
	private final String timeAxisLabel= "s";

	public FXAxisManagerBroker() {
		this.horizontalAxisManagersMap= FXCollections.observableMap(new HashMap<>());
		this.displaysList= FXCollections.observableArrayList();
		// Runs on every change to the list and rewrites every stack's index. indexOf returns the
		// first match, so a stack listed twice would get its first position both times.
		this.displaysList.addListener((InvalidationListener) e-> {
			for (IFXDisplayStack item : displaysList) {
				item.displayIndexProperty().set(displaysList.indexOf(item));
			}
		});
		
		
		// Built here and not in postConstruct because getTimeAxisManager, which stacks depend on,
		// adds the time axis to this pane.
		initializeHorizontalAxisPane();
	}
	
	@PostConstruct
	public synchronized void postConstruct() {
		// Done after construction because mainController is field-injected and is still null while
		// the constructor runs.
		initializeChannelChangeListener();
	}

	@PreDestroy
	public synchronized void preDestroy() {
		// Unregisters first so no channel change can rebuild stacks while they are being
		// uninjected below.
		this.mainController.removeChannelListener(channelsChangeListener);
		// If no time manager exists yet, this call creates and injects one just so it can be
		// uninjected.
		ContextInjectionFactory.uninject(getTimeAxisManager(), context);
		for (IFXDisplayAxisManager horizontalAxisManager : this.horizontalAxisManagersMap.values()) {
			ContextInjectionFactory.uninject(horizontalAxisManager, context);
		}
		for (IFXDisplayStack stack : this.displaysList) {
			ContextInjectionFactory.uninject(stack, context);
		}
	}
	
	private void initializeChannelChangeListener() {
		// Adds or removes channel panels by the row stored in each channel's display index. Rows
		// that do not exist yet are created, even for a removed channel.
		this.channelsChangeListener = new ListChangeListener<IFXSelectableChannelModelWrapper>() {

			@Override
			public void onChanged(ListChangeListener.Change<? extends IFXSelectableChannelModelWrapper> change) {
				while (change.next()) {
					if (change.wasAdded()) {
						List<? extends IFXSelectableChannelModelWrapper> changed= change.getAddedSubList();
						for (int index = 0; index < change.getAddedSize(); index++) {
							IFXSelectableChannelModelWrapper fullChannel= changed.get(index);
							int displayIndex= fullChannel.displayIndexProperty().get();
							IFXDisplayStack targetStack = getDisplayStackForRow(displayIndex);
							FXAxisManagerBroker.this.composePanelForChannel(targetStack , fullChannel);
						}
					} else if (change.wasRemoved()) {
						List<? extends IFXSelectableChannelModelWrapper> changed= change.getRemoved();
						for (int index = 0; index < change.getRemovedSize(); index++) {
							IFXSelectableChannelModelWrapper fullChannel= changed.get(index);
							int displayIndex= fullChannel.displayIndexProperty().get();
							IFXDisplayStack targetStack = getDisplayStackForRow(displayIndex);
							FXAxisManagerBroker.this.removeChannelFromPanel(targetStack, fullChannel);
							// Detached only after the channel has left both the time manager and
							// its stack.
							fullChannel.detachModel();
						}
					}else {
						System.out.println("not evaluated change");
					}
				}
			}
		};
		
		this.mainController.addChannelListener(channelsChangeListener);
	}

	@Override
	public IFXDisplayAxisManager getTimeAxisManager() {
		// The time manager is created on first use. Its axis is added to the horizontal pane only
		// once, so repeated calls are cheap and leave the pane unchanged.
		IFXDisplayAxisManager result= getHorizontalAxisManagerForDataUnit(timeAxisLabel);
		if (!this.horizontalAxisPane.getChildren().contains(result.getAxis())) {
			this.horizontalAxisPane.getChildren().add(result.getAxis());
		}
		return result;
	}

	/**
	 * Return an axis manager for the input unit type. If not yet present a new axis manager is created.
	 * @param key The unit to search. Null allowed.
	 * @return A manager that can control a time axis.
	 */
	private IFXDisplayAxisManager getHorizontalAxisManagerForDataUnit(String key) {
		if (!this.horizontalAxisManagersMap.containsKey(key)) {
			// create new
			IFXDisplayAxisManager axisManager=new FXDisplayAxisManager(timeAxisLabel,Side.BOTTOM);
			// A child context carrying the manager under its interface lets objects injected into
			// the manager resolve it.
			IEclipseContext managerContext= context.createChild();
			managerContext.set(IFXDisplayAxisManager.class, axisManager);
			ContextInjectionFactory.inject(axisManager, managerContext);
			horizontalAxisManagersMap.put(key, axisManager);
			// Only the first manager ever added to the map is marked floating; later ones keep
			// their default.
			if (horizontalAxisManagersMap.size()==1) {
				axisManager.floatingAxisProperty().setValue(true);
			}
		}
		return horizontalAxisManagersMap.get(key);
	}

	/**
	 * Return a stack suitable to receive the input row of the scroll layout. Create stacks as needed to arrive to the necessary row index.
	 * @param rowIndex The index of the row of the scroll layout pane. Note: the index starts at 0
	 * @return The Display Stack at the given row.
	 */
	private IFXDisplayStack getDisplayStackForRow(int rowIndex) {
		// Fills any gap: asking for row 3 while two stacks exist appends stacks at rows 2 and 3
		// and returns the one at row 3.
		while (this.displaysList.size()<=rowIndex) {
			addNewDisplayStack();
		}
		return this.displaysList.get(rowIndex);
	}

	public IFXDisplayStack addNewDisplayStack() {
		// Fetched first so the time manager and its axis exist before the grid is synced to it.
		IFXDisplayAxisManager timeAxisManager = this.getTimeAxisManager();
		FXDisplayStack newStack = new FXDisplayStack();
		// Added before injection, so the index listener and any registered display-list listeners
		// see the stack before its injection has run.
		displaysList.add(newStack);
		ContextInjectionFactory.inject(newStack, context);
		// Ties the new stack's vertical grid lines to the shared time axis.
		newStack.syncVerticalGridWithAxis(timeAxisManager.getAxis());
		return newStack;
	}

	public void composePanelForChannel(IFXDisplayStack targetStack, IFXSelectableChannelModelWrapper fullChannel) {
		// Registers the channel on the stack together with the shared time manager.
		targetStack.addChannelToStack(fullChannel, getTimeAxisManager());
		getTimeAxisManager();
	}
	
	public void removeChannelFromPanel(IFXDisplayStack targetStack, IFXSelectableChannelModelWrapper fullChannel) {
		// Unregisters the channel from the time manager before the stack, then drops the stack
		// when it reports it holds no channels; the index listener then shifts the later rows down
		// by one.
		getTimeAxisManager().removeChannelFromManagedList(fullChannel);
		boolean isDisplayEmpty = targetStack.removeChannelFromStack(fullChannel);
		if (isDisplayEmpty) {
			removeDisplayStack(targetStack);
			this.displaysList.size();
		}
	}

	private void removeDisplayStack(IFXDisplayStack stack) {
		// Removal reindexes the remaining stacks and notifies list listeners before the grids are
		// unbound and the stack is uninjected.
		this.displaysList.remove(stack);
		stack.syncVerticalGridWithAxis(null);
		stack.syncHorizontalGridWithAxis(null);
		ContextInjectionFactory.uninject(stack, context);
	}
	
	public void doZoom(IFXDisplayStack displayStack, Rectangle zoomSelection) {
		// Time axis first, then the stack's vertical axes, each step keeping its own cursor store
		// and restore.
		doHorizontalZoom(displayStack, zoomSelection);
		doVerticalZoom(displayStack, zoomSelection);
	}
	
	public void doHorizontalZoom(IFXDisplayStack displayStack, Rectangle zoomSelection) {
		// Null for the vertical axis limits the stored cursor positions to the time axis, which is
		// the only one rescaled here.
		displayStack.storeCursorsPositionOverAxes(getTimeAxisManager().getAxis(),null);
		rescaleAxis(getTimeAxisManager(), zoomSelection, true);
		displayStack.restoreCursorsPositionFromAxesValues(getTimeAxisManager().getAxis(),null);
	}

	public void doVerticalZoom(IFXDisplayStack displayStack, Rectangle zoomSelection) {
		// Cursors are stored and restored only against the first vertical manager; the others are
		// rescaled with no cursor handling.
		List<IFXDisplayAxisManager> selectedManagers = displayStack.getVerticalManagersForDisplay();
		for (int index = 0; index < selectedManagers.size(); index++) {
			IFXDisplayAxisManager managed = selectedManagers.get(index);
			if (index==0) {
				//store cursor values first manager
				displayStack.storeCursorsPositionOverAxes(getTimeAxisManager().getAxis(),managed.getAxis());
				rescaleAxis(managed, zoomSelection, false);
				displayStack.restoreCursorsPositionFromAxesValues(getTimeAxisManager().getAxis(),managed.getAxis());
			}else {
				rescaleAxis(managed, zoomSelection, false);
			}
		}
	}

	/**
	 * Turns the selection's pixel edges into axis values and rescales to them. For example, x 100
	 * and width 50 maps the values at pixels 100 and 150. The vertical case uses y and y plus
	 * height. The casts assume the axis reports Double values.
	 */
	private void rescaleAxis(IFXDisplayAxisManager axisManager, Rectangle bounds, boolean horizontal) {
		Point2D localPosition = new Point2D(bounds.getX(), bounds.getY());
		Double xLower=0D;
		Double xUpper=0D;
		if (horizontal) {
			xLower=(Double) axisManager.getAxis().getValueForDisplay(localPosition.getX());
			xUpper=(Double) axisManager.getAxis().getValueForDisplay(localPosition.getX()+bounds.getWidth());
		}else {
			xLower=(Double) axisManager.getAxis().getValueForDisplay(localPosition.getY());
			xUpper=(Double) axisManager.getAxis().getValueForDisplay(localPosition.getY()+bounds.getHeight());
		}
		axisManager.rescaleToRange(xLower, xUpper);
	}
	
	public void moveOffset(IFXDisplayStack displayStack, Point2D offsetPoint) {
		List<IFXDisplayAxisManager> selectedManagers = displayStack.getVerticalManagersForDisplay();
		// The time axis is shifted inside the first-manager branch, so a stack with no vertical
		// managers pans neither axis.
		for (int index = 0; index < selectedManagers.size(); index++) {
			IFXDisplayAxisManager managed = selectedManagers.get(index);
			if (index == 0) {
				//store cursor values first manager
				Axis<Double> xAxis= getTimeAxisManager().getAxis();
				Axis<Double> yAxis= managed.getAxis();
				displayStack.storeCursorsPositionOverAxes(xAxis, yAxis);
				// Only the x part of the drag moves the time axis, and the y part moves each
				// vertical axis.
				getTimeAxisManager().moveOffset(offsetPoint.getX());
				managed.moveOffset(offsetPoint.getY());
				displayStack.restoreCursorsPositionFromAxesValues(xAxis, yAxis);
			} else {
				managed.moveOffset(offsetPoint.getY());
			}
		}
		// Asks the stack to lay out again so the shifted axes are redrawn.
		displayStack.requestLayout();	}

	public void zoomIn(IFXDisplayStack displayStack, Point2D offsetPoint) {
		zoomInHorizontally(displayStack, offsetPoint);
		zoomInVertically(displayStack, offsetPoint);
	}

	public void zoomInHorizontally(IFXDisplayStack displayStack, Point2D offsetPoint) {
		displayStack.storeCursorsPositionOverAxes(getTimeAxisManager().getAxis(), null);
		// The cursor x is the zoom anchor, and the stack width gives the extent in pixels.
		getTimeAxisManager().zoomIn(offsetPoint.getX(), displayStack.getWidth());
		displayStack.restoreCursorsPositionFromAxesValues(getTimeAxisManager().getAxis(), null);
	}

	public void zoomInVertically(IFXDisplayStack displayStack, Point2D offsetPoint) {
		List<IFXDisplayAxisManager> selectedManagers = displayStack.getVerticalManagersForDisplay();
		for (int index = 0; index < selectedManagers.size(); index++) {
			IFXDisplayAxisManager managed = selectedManagers.get(index);
			if (index == 0) {
				// store cursor values first manager
				displayStack.storeCursorsPositionOverAxes(null, managed.getAxis());
				// The cursor y is the anchor, and the stack height gives the extent in pixels.
				managed.zoomIn(offsetPoint.getY(), displayStack.getHeight());
				displayStack.restoreCursorsPositionFromAxesValues(null,managed.getAxis());
			} else {
				managed.zoomIn(offsetPoint.getY(), displayStack.getHeight());
			}
		}
	}

	public void zoomOut(IFXDisplayStack displayStack, Point2D locationInParent) {
		zoomOutHorizontally(displayStack, locationInParent);
		zoomOutVertically(displayStack, locationInParent);
	}

	public void zoomOutHorizontally(IFXDisplayStack displayStack, Point2D offsetPoint) {
		displayStack.storeCursorsPositionOverAxes(getTimeAxisManager().getAxis(), null);
		// Mirrors zoomInHorizontally, with the time axis widened around the cursor x.
		getTimeAxisManager().zoomOut(offsetPoint.getX(), displayStack.getWidth());
		displayStack.restoreCursorsPositionFromAxesValues(getTimeAxisManager().getAxis(), null);
	}

	public void zoomOutVertically(IFXDisplayStack displayStack, Point2D offsetPoint) {
		List<IFXDisplayAxisManager> selectedManagers = displayStack.getVerticalManagersForDisplay();
		for (int index = 0; index < selectedManagers.size(); index++) {
			IFXDisplayAxisManager managed = selectedManagers.get(index);
			if (index == 0) {
				// store cursor values first manager
				displayStack.storeCursorsPositionOverAxes(null, managed.getAxis());
				// Mirrors zoomInVertically, with each vertical axis widened around the cursor y.
				managed.zoomOut(offsetPoint.getY(), displayStack.getHeight());
				displayStack.restoreCursorsPositionFromAxesValues(null, managed.getAxis());
			} else {
				managed.zoomOut(offsetPoint.getY(), displayStack.getHeight());
			}
		}
	}

	private List<IFXDisplayStack> getOrderedDisplays() {
		// A sorted view by display index. Because the index listener keeps indexes equal to
		// positions, this follows list order, and it must be fetched again after the list changes.
		return this.displaysList.sorted((e1, e2)->Integer.compare(e1.displayIndexProperty().get(),e2.displayIndexProperty().get()));
	}
	
	@Override
	public void fullScaleAxes() {
		List<IFXDisplayStack> displays = getOrderedDisplays();
		for (int displayIndex = 0; displayIndex < displays.size(); displayIndex++) {
			IFXDisplayStack displayStack = displays.get(displayIndex);
			// The shared time axis is full-scaled once, at the first display, so only that
			// display's cursors are preserved on time.
			if (displayIndex==0) {
				displayStack.storeCursorsPositionOverAxes(getTimeAxisManager().getAxis(),null);
				getTimeAxisManager().fullScaleAxis();
				//restore cursor values on time axis
				displayStack.restoreCursorsPositionFromAxesValues(getTimeAxisManager().getAxis(),null);
			}
			// Every display, the first included, then full-scales its own vertical axes, with
			// cursor handling only for its first manager.
			List<IFXDisplayAxisManager> selectedManagers = displayStack.getVerticalManagersForDisplay();
			for (int index = 0; index < selectedManagers.size(); index++) {
				IFXDisplayAxisManager managed = selectedManagers.get(index);
				if (index==0) {
					//store cursor values first manager
					displayStack.storeCursorsPositionOverAxes(null,managed.getAxis());
					managed.fullScaleAxis();
					displayStack.restoreCursorsPositionFromAxesValues(null,managed.getAxis());
				}else {
					managed.fullScaleAxis();
				}
			}
		}
	}

	@Override
	public void staggerTraces() {
		List<IFXDisplayStack> displays = getOrderedDisplays();
		int displayCount = displays.size();
		// With several displays, the last one is merged into the first until one remains. With one
		// display, its channels are spread out so each gets its own row.
		if (displayCount>1) {
			IFXDisplayStack targetStack = displays.get(0);
			do {
				// Always the last position, since each pass removes that display.
				int index = displayCount - 1;
				IFXDisplayStack sourceStack = displays.get(index);
				// Relies on the controller's display numbering matching the positions in the
				// ordered list.
				List<IFXSelectableChannelModelWrapper> channels = this.mainController.getDataChannelsForDisplay(index);
				for (IFXSelectableChannelModelWrapper channel : channels) {
					// Moving its last channel empties the source, so removeChannelFromPanel drops
					// it; an already empty display is dropped just below instead.
					removeChannelFromPanel(sourceStack, channel);
					composePanelForChannel(targetStack, channel);
				}
				if (channels.isEmpty()) {
					removeDisplayStack(sourceStack);
				}
				// Re-fetched because the sorted view reflects the removal; for example, with three
				// displays the passes leave two, then one, and the loop ends.
				displays = getOrderedDisplays();
				displayCount= displays.size();
			} while(displayCount>1);
		}else if (displayCount==1) {
			// Taken once before any move, so later reindexing cannot change which channels are
			// spread.
			List<IFXSelectableChannelModelWrapper> channels = this.mainController.getDataChannelsForDisplay(0);
			IFXDisplayStack sourceStack = displays.get(0);
			// Channel 0 stays on row 0, and channel n moves to row n, which is created if missing.
			// With three channels, rows 1 and 2 are added, and the source never empties.
			for (int index = 1; index < channels.size(); index++) {
				IFXSelectableChannelModelWrapper channel = channels.get(index);
				IFXDisplayStack targetStack= getDisplayStackForRow(index);
				removeChannelFromPanel(sourceStack, channel);
				composePanelForChannel(targetStack, channel);
			}
		}
	}
	
	@Override
	public VBox getHorizontalAxisPane() {
		return this.horizontalAxisPane;
	}

	private void initializeHorizontalAxisPane() {
		// The bare VBox below holds the horizontal axes. Its grid constraints place it top-left,
		// let it grow vertically and make it fill its cell's height.
		this.horizontalAxisPane = new VBox();
		this.horizontalAxisPane.setBorder(null);
		this.horizontalAxisPane.setPadding(Insets.EMPTY);
		GridPane.setMargin(this.horizontalAxisPane, null);
		GridPane.setHalignment(this.horizontalAxisPane, HPos.LEFT);
		GridPane.setValignment(this.horizontalAxisPane, VPos.TOP);
		GridPane.setVgrow(this.horizontalAxisPane, Priority.ALWAYS);
		GridPane.setFillHeight(this.horizontalAxisPane, true);
	}

	@Override
	public void addDisplayListChangeListener(ListChangeListener<IFXDisplayStack> listener) {
		this.displaysList.addListener(listener);
	}

	@Override
	public void removeDisplayListChangeListener(ListChangeListener<IFXDisplayStack> listener) {
		this.displaysList.removeListener(listener);
	}

	public ZoomType getZoomType() {
		return this.editorPart.getSelectedZoom();
	}

	@Override
	public boolean isZoomActive() {
		// Any zoom tool other than NONE counts as active; a null selection would throw here.
		return !getZoomType().equals(ZoomType.NONE);
	}

	@Override
	public IFXDisplayStack[] getAvailableDisplays() {
		// A snapshot array in row order; later list changes do not affect it.
		return this.displaysList.toArray(new IFXDisplayStack[this.displaysList.size()]);
	}

	@Override
	public List<Pair<String,ObjectProperty<? extends Paint>>> getValueAtThatTimeForDisplay(IFXDisplayStack displayStack, Double newValue){
		List<Pair<String,ObjectProperty<? extends Paint>>> result=new ArrayList<>();
		// newValue is a pixel on the time axis. It is turned into a time for the waveform lookups
		// and also formatted as the first entry, which takes the time axis text color.
		Double timeInstant= (Double) getTimeAxisManager().getAxis().getValueForDisplay(newValue);
		String value=getTimeAxisManager().getValueOnAxis(newValue);
		ObjectProperty<Paint> color = getTimeAxisManager().axisTextColorProperty();
		result.add(new Pair<String,ObjectProperty<? extends Paint>>(value,color));
		for (IFXDisplayAxisManager manager : displayStack.getVerticalManagersForDisplay()) {
			// Managers with no visible channel add nothing.
			if (manager.hasVisibleChannel()) {
				result.addAll(manager.getWaveformsValuesAtTime(timeInstant));
			}
		}
		return result;
	}
	
	@Override
	public List<Pair<String,ObjectProperty<? extends Paint>>> getValueOnVerticalAxesForDisplay(IFXDisplayStack displayStack, Double newValue){
		List<Pair<String,ObjectProperty<? extends Paint>>> result=new ArrayList<>();
		for (IFXDisplayAxisManager manager : displayStack.getVerticalManagersForDisplay()) {
			if (manager.hasVisibleChannel()) {
				// Each entry reads as the axis label, a colon and the formatted value at that
				// pixel.
				String valueForThisAxis = manager.axisLabelProperty().get()+": "+manager.getValueOnAxis(newValue);
				ObjectProperty<? extends Paint> color = manager.axisTextColorProperty();
				result.add(new Pair<String,ObjectProperty<? extends Paint>>(valueForThisAxis,color));			}
		}
		return result;
	}
	
	@Override
	public List<List<Pair<String, ObjectProperty<? extends Paint>>>> getHintsForAxis(IFXDisplayStack displayStack,
			IFXDisplayCursor reference) {
		List<List<Pair<String, ObjectProperty<? extends Paint>>>> result=new ArrayList<>();
		List<IFXDisplayCursor> cursors = displayStack.getCursorsInStack();
		for (IFXDisplayCursor running : cursors) {
			// Pairs the reference only with other cursors of the same orientation, giving one hint
			// list per pair; reference must be non-null.
			if (!running.equals(reference) && running.isVertical()==reference.isVertical()) {
				List<Pair<String, ObjectProperty<? extends Paint>>> hintsToAdd=new ArrayList<>();
				if (reference.isVertical()) {
					computeHintsForVerticalCursor(displayStack, reference, running, hintsToAdd);
				}else {
					computeHintsForHorizontalCursor(displayStack, reference, running, hintsToAdd);
				}
				result.add(hintsToAdd);
			}
		}
		return result;
	}

	private void computeHintsForHorizontalCursor(IFXDisplayStack displayStack, IFXDisplayCursor reference,
			IFXDisplayCursor running, List<Pair<String, ObjectProperty<? extends Paint>>> hintsToAdd) {
		double referencePosition= reference.getDisplayPosition();
		double runningPosition= running.getDisplayPosition();
		for (IFXDisplayAxisManager manager : displayStack.getVerticalManagersForDisplay()) {
			if (manager.hasVisibleChannel()) {
				// One delta per visible vertical axis, taken between the two cursor pixel
				// positions and prefixed with a capital delta and the axis label.
				String value = "\u0394" + manager.axisLabelProperty().get()+": ";
				value += manager.getDeltaOnAxis(referencePosition, runningPosition);
				ObjectProperty<? extends Paint> color = manager.axisTextColorProperty();
				hintsToAdd.add(new Pair<String,ObjectProperty<? extends Paint>>(value,color));			
			}
		}
	}

	private void computeHintsForVerticalCursor(IFXDisplayStack displayStack, IFXDisplayCursor reference,
			IFXDisplayCursor running, List<Pair<String, ObjectProperty<? extends Paint>>> hintsToAdd) {
		double referencePosition= reference.getDisplayPosition();
		double runningPosition= running.getDisplayPosition();
		// Both cursor pixels are turned into times so the waveform deltas can be read at matching
		// instants.
		Double referenceTimeInstant=(Double) getTimeAxisManager().getAxis().getValueForDisplay(referencePosition);
		Double runningTimeInstant=(Double) getTimeAxisManager().getAxis().getValueForDisplay(runningPosition);
		// The first hint is the time difference, and the per-waveform deltas follow it.
		String value = "\u0394t" + ": ";
		value+= getTimeAxisManager().getDeltaOnAxis(referencePosition, runningPosition);
		ObjectProperty<? extends Paint> color = getTimeAxisManager().axisTextColorProperty();
		hintsToAdd.add(new Pair<String,ObjectProperty<? extends Paint>>(value,color));
		// Unlike the horizontal case, every vertical manager is asked here, whether or not it has
		// a visible channel.
		for (IFXDisplayAxisManager manager : displayStack.getVerticalManagersForDisplay()) {
			hintsToAdd.addAll(manager.getDeltaOnWaveforms(referenceTimeInstant,runningTimeInstant));
		}
	}

	@Override
	public void addHorizontalAxesManagersMapChangeListener(
			MapChangeListener<String, ? super IFXDisplayAxisManager> horizontalAxesManagersMapChangeListener) {
		// Listeners see later insertions into the manager map, including the lazy creation of the
		// time manager.
		this.horizontalAxisManagersMap.addListener(horizontalAxesManagersMapChangeListener);
	}

	@Override
	public void removeHorizontalAxesManagersMapChangeListener(
			MapChangeListener<String, ? super IFXDisplayAxisManager> horizontalAxesManagersMapChangeListener) {
		this.horizontalAxisManagersMap.removeListener(horizontalAxesManagersMapChangeListener);
	}
}
