/*
 * Builds one oscilloscope display as a JavaFX StackPane that layers a mouse-transparent background
 * grid chart, a zoom-selection rectangle, one chart per channel and a cursors panel kept on top.
 * Channels enter through addChannelToStack, which gives each one a child Eclipse context stored
 * under its full name, reuses or creates its chart, and registers it with the horizontal axis
 * manager passed in and with a vertical axis manager shared by every channel of the same unit of
 * measurement. removeChannelFromStack undoes these steps and drops a vertical manager once it
 * reports no channels left. postConstruct must run before any channel is added, because it creates
 * the display context that the channel and manager contexts hang from. The zoom and selection
 * methods share the anchor point and rectangle, and the mouse handlers installed in postConstruct
 * call them; preDestroy removes every channel and disposes the context.
 */
package eu.veltanix.xltp.oscilloscope.provider.waveformEditor;

import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXAxisManagerBroker;
import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXDisplayAxisManager;
import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXDisplayCursor;
import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXDisplayStack;
import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXSelectableChannelModelWrapper;
import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXStackableDisplay;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.displayStackMouseListeners.DisplayStackDragDetectedEventHandler;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.displayStackMouseListeners.DisplayStackDragDoneEventHandler;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.displayStackMouseListeners.DisplayStackDragDroppedEventHandler;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.displayStackMouseListeners.DisplayStackDragEnteredEventHandler;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.displayStackMouseListeners.DisplayStackDragExitedEventHandler;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.displayStackMouseListeners.DisplayStackDragOverEventHandler;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.displayStackMouseListeners.DisplayStackMouseDraggedEventHandler;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.displayStackMouseListeners.DisplayStackMousePressedEventHandler;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.displayStackMouseListeners.DisplayStackMouseReleasedEventHandler;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.displayStackMouseListeners.DisplayStackWheelScrollEventHandler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.css.PseudoClass;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.chart.Axis;
import javafx.scene.chart.ValueAxis;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.contexts.RunAndTrack;

/**
 * Main Display Component of the Oscilloscope Creates and Manages Connections among Managers and Displays
 */
public class FXDisplayStack extends StackPane implements IFXDisplayStack {

    /**
     * Grid-only chart with its own two axes; the sync methods bind its axis bounds to real axes,
     * and preDestroy sets it to null.
     */
    private FXStackableDisplay backGroundChart;
    /**
     * One vertical axis manager per unit-of-measurement string, so channels measured in the same
     * unit share one axis; the controller listens to this map from postConstruct on.
     */
    private ObservableMap<String, IFXDisplayAxisManager> verticalAxisManagersMap = FXCollections.observableMap(new HashMap<>());
    private Rectangle zoomSelection;
    /**
     * Point where the current zoom drag began; it is null until updateZoomAnchor or
     * updateSelectedNodes sets it.
     */
    private ObjectProperty<Point2D> zoomAnchor;
    /**
     * Holds the channel names of the waves currently selected in this stack.
     */
    private FXDisplayStackClipboardContent selectedWavesInStack;
    private ObjectProperty<Color> backgroundColor;
    @Inject
    private IFXAxisManagerBroker managerBroker;
    /**
     * Every channel in the stack and every vertical axis manager created here binds its own
     * display index to this property.
     */
    private IntegerProperty displayIndex;
    /**
     * Whether this set is empty after a removal decides the result of removeChannelFromStack.
     */
    private Set<IFXSelectableChannelModelWrapper> channelsInStack;
    private FXStackableCursorsPanel cursorsPanel;
    @Inject
    private IEclipseContext context;
    /**
     * Child of the injected context, created in postConstruct; channel contexts are stored in it
     * as values keyed by channel full name, and manager contexts are created from it.
     */
    private IEclipseContext displayContext;
    @Inject
    private FXWaveformsControlsController waveformsControlsController;
    private ToggleGroup verticalAxisToggleGroup = new ToggleGroup();
    /**
     * Holds the axis node of each vertical manager, sorted by label; this class never adds it to
     * its own children, and callers get it through getVerticalAxesContainer.
     */
    private HBox verticalAxesContainer;

    public FXDisplayStack() {

        // Only plain objects are built here; injected fields are still null, so everything that
        // needs the context waits for postConstruct.
        initializeVerticalAxesContainer();
        zoomAnchor = new SimpleObjectProperty<>();
        zoomSelection = new Rectangle();
        // Unmanaged, so the StackPane neither centres nor resizes it and the x, y, width and
        // height set by the zoom methods stay as given.
        zoomSelection.setManaged(false);
        zoomSelection.getStyleClass().add("zoom-selection-area");
        zoomSelection.setWidth(0);
        zoomSelection.setHeight(0);
        backGroundChart = new FXStackableDisplay(new FXOscilloscopeAxis(), new FXOscilloscopeAxis());
        backGroundChart.setupXAxis(backGroundChart.getRealXAxis());
        backGroundChart.setupYAxis(backGroundChart.getRealYAxis());
        // Lets clicks pass through the grid chart.
        backGroundChart.setMouseTransparent(true);
        cursorsPanel = new FXStackableCursorsPanel();
        selectedWavesInStack = new FXDisplayStackClipboardContent();
        displayIndex = new SimpleIntegerProperty();
        channelsInStack = new HashSet<>();
        backgroundColor = new SimpleObjectProperty<>();
        // Must come last, because it adds the background chart, the zoom rectangle and the cursors
        // panel as children.
        initializePane();
    }

    /**
     * The GridPane constraints make this pane fill and grow in its cell when placed in a GridPane.
     * Children go in bottom to top: background chart, zoom rectangle, cursors panel.
     */
    private void initializePane() {
        GridPane.setMargin(this, null);
        GridPane.setHalignment(this, HPos.CENTER);
        GridPane.setValignment(this, VPos.CENTER);
        GridPane.setFillHeight(this, true);
        GridPane.setFillWidth(this, true);
        GridPane.setVgrow(this, Priority.ALWAYS);
        GridPane.setHgrow(this, Priority.ALWAYS);

        addDisplayToStackPane(backGroundChart);

        // JavaFX rejects a node added twice to the same children list, hence the check.
        if (!getChildren().contains(zoomSelection)) {
            getChildren().add(zoomSelection);
        }
        getChildren().add(cursorsPanel);

    }

    /**
     * Runs after field injection, so context, managerBroker and the controller are available here.
     */
    @PostConstruct
    public void postConstruct() {
        /* Let the controller track changes of the vertical axis managers */
        verticalAxisManagersMap.addListener(waveformsControlsController.getVerticalAxesManagersMapChangeListener());
        /* Represents the Local Context of This Display Inside the Global Context */
        displayContext = context.createChild();
        // Objects injected from displayContext or its children receive this stack when they ask
        // for IFXDisplayStack.
        displayContext.set(IFXDisplayStack.class, this);
        ContextInjectionFactory.inject(cursorsPanel, displayContext);


        /* CSS */
        getStyleClass().add("display-pane");
        backGroundChart.getStyleClass().add("display-pane");
        backGroundChart.getStyleClass().add("background-pane");
        /* Follow the dark background setting of the context */
        context.runAndTrack(new RunAndTrack() {
            @Override
            public boolean changed(IEclipseContext context) {
                Boolean isDark = (Boolean) context.get("darkBackground");
                if (isDark != null) {
                    changeDarkBackground(isDark.booleanValue());
                }
                return true;
            }
        });

        /* Add Mouse and Drag Handlers */
        addMouseHandlers();

    }

    @PreDestroy
    public void preDestroy() {
        // A copy is iterated because removeChannelFromStack removes each channel from
        // channelsInStack, which would break an iterator over the set itself.
        IFXSelectableChannelModelWrapper[] workingCopy = channelsInStack.toArray(new IFXSelectableChannelModelWrapper[channelsInStack.size()]);
        for (IFXSelectableChannelModelWrapper channel : workingCopy) {
            removeChannelFromStack(channel);
            channel.getContext().remove(IFXStackableDisplay.class);
        }

        verticalAxisManagersMap.removeListener(waveformsControlsController.getVerticalAxesManagersMapChangeListener());
        getChildren().remove(zoomSelection);
        getChildren().remove(backGroundChart);
        getChildren().remove(cursorsPanel);
        // The cursors panel is uninjected while displayContext is still active, before it is
        // deactivated and disposed.
        ContextInjectionFactory.uninject(cursorsPanel, displayContext);
        displayContext.remove(IFXDisplayStack.class);
        displayContext.deactivate();
        displayContext.dispose();
        backGroundChart.backgroundProperty().unbind();
        // changeDarkBackground skips the background chart once it is null.
        backGroundChart = null;
        backgroundColor.unbind();
        removeMouseHandlers();

    }

    /**
     * Binds the grid chart's horizontal bounds and floating flag to the given axis, so the
     * vertical grid lines follow its ticks; both axes must be FXOscilloscopeAxis or the casts
     * throw. A null axis only unbinds.
     */
    @Override
    public void syncVerticalGridWithAxis(ValueAxis<Double> axis) {
        /* Tie in the grid to the same horizontal values of the axis */
        if (axis != null) {
            backGroundChart.getXAxis().lowerBoundProperty().bind(axis.lowerBoundProperty());
            backGroundChart.getXAxis().upperBoundProperty().bind(axis.upperBoundProperty());
            ((FXOscilloscopeAxis) backGroundChart.getXAxis()).floatingAxisProperty().bind(((FXOscilloscopeAxis) axis).floatingAxisProperty());
            ((FXOscilloscopeAxis) backGroundChart.getXAxis()).floatingAxisProperty().addListener(e -> {
                // Switching the grid lines off and on again makes the chart redraw them after the
                // floating flag changes.
                backGroundChart.setVerticalGridLinesVisible(false);
                backGroundChart.setVerticalGridLinesVisible(true);
            });
        } else {
            backGroundChart.getXAxis().lowerBoundProperty().unbind();
            backGroundChart.getXAxis().upperBoundProperty().unbind();
            ((FXOscilloscopeAxis) backGroundChart.getXAxis()).floatingAxisProperty().unbind();
        }
        requestLayout();
    }

    @Override
    public IntegerProperty displayIndexProperty() {
        return displayIndex;
    }

    /**
     * Mirror of syncVerticalGridWithAxis for the grid chart's vertical axis and horizontal grid
     * lines.
     */
    @Override
    public void syncHorizontalGridWithAxis(ValueAxis<Double> axis) {
        /* Tie in the grid to the same vertical values of the axis */
        if (axis != null) {
            backGroundChart.getYAxis().lowerBoundProperty().bind(axis.lowerBoundProperty());
            backGroundChart.getYAxis().upperBoundProperty().bind(axis.upperBoundProperty());
            ((FXOscilloscopeAxis) backGroundChart.getYAxis()).floatingAxisProperty().bind(((FXOscilloscopeAxis) axis).floatingAxisProperty());
            ((FXOscilloscopeAxis) backGroundChart.getYAxis()).floatingAxisProperty().addListener(e -> {
                backGroundChart.setHorizontalGridLinesVisible(false);
                backGroundChart.setHorizontalGridLinesVisible(true);
            });
        } else {
            backGroundChart.getYAxis().lowerBoundProperty().unbind();
            backGroundChart.getYAxis().upperBoundProperty().unbind();
            ((FXOscilloscopeAxis) backGroundChart.getYAxis()).floatingAxisProperty().unbind();
        }
        requestLayout();
    }

    /**
     * Returns the manager for the channel's unit and creates it on first use. For example,
     * channels in "V", "V" and "A" end up with two managers, one per unit. A new manager gets its
     * own child context of displayContext, so postConstruct must already have run.
     */
    private IFXDisplayAxisManager getVerticalAxisManagerForChannel(IFXSelectableChannelModelWrapper fullChannel) {
        String key = fullChannel.unitOfMeasurementProperty().get();
        if (!verticalAxisManagersMap.containsKey(key)) {
            IFXDisplayAxisManager axisManager = new FXDisplayAxisManager(key, Side.LEFT);
            axisManager.displayIndexProperty().bind(displayIndexProperty());
            IEclipseContext managerContext = displayContext.createChild();
            managerContext.set(IFXDisplayAxisManager.class, axisManager);
            ContextInjectionFactory.inject(axisManager, managerContext);
            verticalAxisManagersMap.put(key, axisManager);
            verticalAxesContainer.getChildren().add(axisManager.getAxis()); // Add to the pane to show
            // A container holding one child after the add means this is the only axis shown, so it
            // becomes the floating one; later units do not take over.
            if (verticalAxesContainer.getChildren().size() == 1) { //Set the first one as the new active floating axis
                axisManager.floatingAxisProperty().setValue(true);
            }
        }
        return verticalAxisManagersMap.get(key);
    }

    /**
     * The two-argument remove drops the entry only while the unit still maps to this exact
     * manager.
     */
    private void removeVerticalAxisManagerForChannel(IFXSelectableChannelModelWrapper fullChannel, IFXDisplayAxisManager axisManager) {
        String key = fullChannel.unitOfMeasurementProperty().get();
        verticalAxisManagersMap.remove(key, axisManager);
    }

    /**
     * The channel must not already be in another stack, since its display index is bound to this
     * one. A context or display already stored under the channel's full name is reused, not
     * replaced.
     */
    @Override
    public void addChannelToStack(IFXSelectableChannelModelWrapper channel, IFXDisplayAxisManager horizontalAxisManager) {
        channelsInStack.add(channel);
        /*
         * One channel can be part of only one display
         * Updating the display or its content might require access to the index property of the others
         */
        channel.displayIndexProperty().bind(displayIndex);
        IFXDisplayAxisManager axisManager = getVerticalAxisManagerForChannel(channel);

        String channelName = channel.channelFullNameProperty().getValue();
        /* Inject the currently stored graphics object into the new context */
        IEclipseContext channelContext = (IEclipseContext) displayContext.get(channelName);
        if (channelContext == null) {
            channelContext = displayContext.createChild(channelName);
            displayContext.set(channelName, channelContext);
        }

        ContextInjectionFactory.inject(channel, channelContext);

        IFXStackableDisplay display = channelContext.get(IFXStackableDisplay.class);
        if (display == null) {
            // The new chart draws on the horizontal manager's axis and the vertical manager's
            // axis, so it shares both scales with the other charts using those managers.
            display = new FXStackableDisplay(horizontalAxisManager.getAxis(), axisManager.getAxis());
            channelContext.set(IFXStackableDisplay.class, display);
            ContextInjectionFactory.inject(display, channelContext);
        }


        // Puts the axis back if the manager already existed but its axis node is not in the
        // container; the check avoids adding a node twice.
        if (!verticalAxesContainer.getChildren().contains(axisManager.getAxis())) {
            verticalAxesContainer.getChildren().add(axisManager.getAxis());
        }

        addDisplayToStackPane(display);
        horizontalAxisManager.addChannelToManagedList(display, channel);
        axisManager.addChannelToManagedList(display, channel);

        // Sort axes in order of their labels
        ObservableList<Node> workingCollection = FXCollections.observableArrayList(verticalAxesContainer.getChildren());

        workingCollection.sort((e1, e2) -> {
            if ((e1 instanceof ValueAxis) && (e2 instanceof ValueAxis)) {
                return ((ValueAxis<?>) e1).getLabel().toUpperCase().compareTo(((ValueAxis<?>) e2).getLabel().toUpperCase());
            } else {
                return 0;
            }
        });
        verticalAxesContainer.getChildren().setAll(workingCollection);
    }


    /**
     * The channel must have been added first: the context stored under its full name is used
     * without a null check. Returns true when the stack is left with no channels, and then all
     * cursors are removed as well.
     */
    @Override
    public boolean removeChannelFromStack(IFXSelectableChannelModelWrapper channel) {
        String channelName = channel.channelFullNameProperty().getValue();
        IEclipseContext channelContext = (IEclipseContext) displayContext.get(channelName);
        IFXStackableDisplay display = channelContext.get(IFXStackableDisplay.class);
        if (display != null) {
            display.removeDisplayContent();
            removeDisplayFromStackPane(display);
            channelContext.remove(IFXStackableDisplay.class);
            ContextInjectionFactory.uninject(display, channelContext);
        }
        channelsInStack.remove(channel);
        channel.displayIndexProperty().unbind();
        // For an unchanged unit this returns the existing manager, not a new one.
        IFXDisplayAxisManager axisManager = getVerticalAxisManagerForChannel(channel);
        // When this returns true, the axis is removed and the manager is dropped from the map and
        // its context.
        boolean hasVerticalManagerNoChannels = axisManager.removeChannelFromManagedList(channel);
        if (hasVerticalManagerNoChannels) {
            verticalAxesContainer.getChildren().remove(axisManager.getAxis()); // Remove from local container so a later channel with the same unit recreates the axis
            removeVerticalAxisManagerForChannel(channel, axisManager);
            IEclipseContext managerContext = axisManager.getContext();
            managerContext.remove(IFXDisplayAxisManager.class);
            ContextInjectionFactory.uninject(axisManager, managerContext);
        }
        // The channel context is removed and disposed, so adding the channel again builds a fresh
        // context and chart.
        ContextInjectionFactory.uninject(channel, channelContext);
        displayContext.remove(channelName);
        channelContext.dispose();

        boolean result = channelsInStack.size() == 0;
        if (result) {
            cursorsPanel.removeAllCursors();
        }
        return result;
    }

    /**
     * Builds a new list on each call, ordered by uppercased unit: keys "V" and "mA" give the
     * manager for "mA" first, then the one for "V".
     */
    @Override
    public List<IFXDisplayAxisManager> getVerticalManagersForDisplay() {
        /* Return a stable-ordered list of vertical axes for channels in the stack */
        return verticalAxisManagersMap.keySet().stream().sorted((e1, e2) -> e1.toUpperCase().compareTo(e2.toUpperCase())).map(el -> verticalAxisManagersMap.get(el)).collect(Collectors.toList());
    }


    /**
     * Clears the wave selection even when the chart is already a child. The argument must be a
     * Node, or the cast throws.
     */
    private void addDisplayToStackPane(IFXStackableDisplay node) {
        node.clearWaveSelection();
        if (!getChildren().contains((Node) node)) {
            getChildren().add((Node) node);
            // Later charts are added above the cursors panel, so it is moved back to the top each
            // time.
            cursorsPanel.toFront(); // Always keep cursors over new waves to make them easier to interact with
            requestLayout();
        }

    }


    private void removeDisplayFromStackPane(IFXStackableDisplay node) {
        if (getChildren().contains((Node) node)) {
            getChildren().remove((Node) node);
            // Pref-size bindings are released only when the chart was actually removed from this
            // pane.
            node.prefWidthProperty().unbind();
            node.prefHeightProperty().unbind();
        }
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    /**
     * Widens layoutChildren from protected to public; the behaviour is that of StackPane.
     */
    @Override
    public void layoutChildren() {
        super.layoutChildren();
    }

    public void updateZoomAnchor(Point2D value) {
        zoomAnchor.set(value);
    }

    public Point2D getZoomAnchor() {
        return zoomAnchor.get();
    }

    /**
     * Zeroing the size means computeZoomTargetArea returns an empty area until the next drag.
     */
    public void collapseSelectionShape() {
        zoomSelection.setVisible(false);
        zoomSelection.setWidth(0);
        zoomSelection.setHeight(0);
    }

    /**
     * The anchor must already be set. With anchor (100, 50) and pointer (40, 80), the rectangle is
     * at (40, 50) with width 60 and height 30, whichever way the drag goes.
     */
    public void updateSelectionShape(double x, double y) {
        double anchorX = zoomAnchor.get().getX();
        double anchorY = zoomAnchor.get().getY();
        zoomSelection.setVisible(true);
        zoomSelection.setX(Math.min(x, anchorX));
        zoomSelection.setY(Math.min(y, anchorY));
        zoomSelection.setWidth(Math.abs(x - anchorX));
        zoomSelection.setHeight(Math.abs(y - anchorY));
    }

    /**
     * Returns a copy, so the caller can change it without moving the rectangle on screen.
     */
    public Rectangle computeZoomTargetArea() {
        Rectangle target = new Rectangle();
        target.setX(zoomSelection.getX());
        target.setY(zoomSelection.getY());
        target.setWidth(zoomSelection.getWidth());
        target.setHeight(zoomSelection.getHeight());
        return target;
    }

    /**
     * Selection only changes on a click, that is when the pointer is still exactly at the anchor;
     * a drag leaves it as is. With Ctrl held, waves under the pointer are added and the rest stay
     * selected; without it the selection is rebuilt from the hits alone.
     */
    public void updateSelectedNodes(MouseEvent event) {
        Point2D eventPoint = new Point2D(event.getX(), event.getY());
        // With no anchor yet, the current point becomes the anchor, so the event counts as a
        // click.
        if (zoomAnchor.get() == null) {
            zoomAnchor.set(eventPoint);
            // No anchor may have been set yet, so use the current point
        }
        if (zoomAnchor.get().distance(eventPoint) == 0) {
            boolean multipleSelection = event.isControlDown();
            if (!multipleSelection) {
                selectedWavesInStack.clear();
            }

            for (Node child : getChildren()) {
                if (child instanceof FXStackableDisplay) {
                    FXStackableDisplay display = (FXStackableDisplay) child;
                    // The grid chart holds no channel and is never selected.
                    if (!display.equals(backGroundChart)) {
                        if (display.isWaveUnderCursor(event.getX(), event.getY())) {
                            selectedWavesInStack.add(display.getChannelName());
                            display.setWaveSelected();
                        } else {
                            if (!multipleSelection) {
                                selectedWavesInStack.remove(display.getChannelName());
                                display.clearWaveSelection();
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Returns the live selection object, not a copy.
     */
    public FXDisplayStackClipboardContent getWaveSelection() {
        return selectedWavesInStack;
    }

    /**
     * During Drag Operations, signal to the user the drop is available
     */
    public void setDragTargetEntered() {
        // Sets the "drag-hover" CSS pseudo-class on this pane; setDragTargetExited clears it.
        PseudoClass dragHover = PseudoClass.getPseudoClass("drag-hover");
        pseudoClassStateChanged(dragHover, true);
    }

    /**
     * During Drag Operations, signal to the user the location is not a valid drop target
     */
    public void setDragTargetExited() {
        PseudoClass dragHover = PseudoClass.getPseudoClass("drag-hover");
        pseudoClassStateChanged(dragHover, false);
    }

    /**
     * Clears the waves selected in this stack.
     */
    public void clearClipboardContent() {
        selectedWavesInStack.clear();
    }

    /**
     * Returns the set itself, not a copy.
     */
    public Set<IFXSelectableChannelModelWrapper> getChannelsInStack() {
        return channelsInStack;
    }

    /**
     * The injected broker must be an FXAxisManagerBroker, or the cast throws.
     */
    public FXAxisManagerBroker getAxisBroker() {
        return (FXAxisManagerBroker) managerBroker;
    }

    /**
     * Each call installs fresh handler instances and replaces any handler already set for that
     * event.
     */
    private void addMouseHandlers() {
        setOnMousePressed(new DisplayStackMousePressedEventHandler());
        setOnMouseDragged(new DisplayStackMouseDraggedEventHandler());
        setOnMouseReleased(new DisplayStackMouseReleasedEventHandler());
        setOnScroll(new DisplayStackWheelScrollEventHandler());
        setOnDragDetected(new DisplayStackDragDetectedEventHandler());
        setOnDragOver(new DisplayStackDragOverEventHandler());
        setOnDragEntered(new DisplayStackDragEnteredEventHandler());
        setOnDragExited(new DisplayStackDragExitedEventHandler());
        setOnDragDropped(new DisplayStackDragDroppedEventHandler());
        setOnDragDone(new DisplayStackDragDoneEventHandler());
    }

    /**
     * Clears every handler that addMouseHandlers sets.
     */
    private void removeMouseHandlers() {
        setOnMousePressed(null);
        setOnMouseDragged(null);
        setOnMouseReleased(null);
        setOnScroll(null);
        setOnDragDetected(null);
        setOnDragOver(null);
        setOnDragEntered(null);
        setOnDragExited(null);
        setOnDragDropped(null);
        setOnDragDone(null);
    }

    @Override
    public List<IFXDisplayCursor> getCursorsInStack() {
        return cursorsPanel.getAssignedCursors();
    }


    /**
     * Forwards to the cursors panel.
     */
    @Override
    public void storeCursorsPositionOverAxes(Axis<Double> xAxis, Axis<Double> yAxis) {
        cursorsPanel.storeCursorsPositionOverAxes(xAxis, yAxis);

    }

    @Override
    public void restoreCursorsPositionFromAxesValues(Axis<Double> xAxis, Axis<Double> yAxis) {
        cursorsPanel.restoreCursorsPositionFromAxesValues(xAxis, yAxis);
    }

    /**
     * Applies the "dark-background" pseudo-class to this pane, the grid chart while it still
     * exists, and the cursors panel.
     */
    private void changeDarkBackground(boolean active) {
        PseudoClass darkPC = PseudoClass.getPseudoClass("dark-background");
        super.pseudoClassStateChanged(darkPC, active);
        if (backGroundChart != null) {
            backGroundChart.pseudoClassStateChanged(darkPC, active);
        }
        cursorsPanel.pseudoClassStateChanged(darkPC, active);
    }

    /* Clears the cursor selection of the cursors panel */
    public void clearCursorSelection() {
        cursorsPanel.clearCursorSelection();
    }

    @Override
    public ToggleGroup getVerticalToggleGroup() {
        return verticalAxisToggleGroup;
    }

    /**
     * Runs from the constructor, before any vertical manager puts its axis in the container.
     */
    private void initializeVerticalAxesContainer() {
        verticalAxesContainer = new HBox();
        verticalAxesContainer.setBorder(null);
        verticalAxesContainer.setPadding(Insets.EMPTY);
        verticalAxesContainer.setAlignment(Pos.CENTER_RIGHT);

        GridPane.setMargin(verticalAxesContainer, null);
        GridPane.setHalignment(verticalAxesContainer, HPos.LEFT);
        GridPane.setValignment(verticalAxesContainer, VPos.TOP);
        GridPane.setFillHeight(verticalAxesContainer, true);
        GridPane.setVgrow(verticalAxesContainer, Priority.ALWAYS);
    }

    @Override
    public HBox getVerticalAxesContainer() {
        return verticalAxesContainer;
    }


    /**
     * Axes of the grid chart itself, not those of any channel.
     */
    @Override
    public ValueAxis<Double> getHiddenXAxis() {
        return backGroundChart.getRealXAxis();
    }

    @Override
    public ValueAxis<Double> getHiddenYAxis() {
        return backGroundChart.getRealYAxis();
    }


    /**
     * Forwards to the vertical manager for the channel's unit, creating one if none exists yet,
     * and to the broker's time axis manager.
     */
    @Override
    public void updateDataRange(IFXStackableDisplay newDisplay, IFXSelectableChannelModelWrapper channel) {
        getVerticalAxisManagerForChannel(channel).updateDataRange(newDisplay, channel);
        this.managerBroker.getTimeAxisManager().updateDataRange(newDisplay, channel);

    }
}
