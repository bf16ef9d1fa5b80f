/*
 * Shows the cursors of one display in a display stack as views inside a clipped region. After
 * injection it creates a child context, adds views for the cursor manager's cursors that are
 * vertical or belong to this display index, and then listens to the manager's list to add or
 * remove views as it changes. Each cursor gets its own child context holding its model wrapper and
 * view, and both are injected from it. The axis methods convert between a cursor's relative
 * display position and its value on a chart axis. Pre-destroy undoes all of this in reverse.
 */
package eu.veltanix.xltp.oscilloscope.provider.waveformEditor;

import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeCursor;
import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXDisplayCursor;
import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXDisplayStack;
import eu.veltanix.xltp.oscilloscope.provider.fxOscilloscopeConfigurationModel.FXDisplayCursorModelWrapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.DoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.collections.transformation.FilteredList;
import javafx.css.PseudoClass;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.chart.Axis;
import javafx.scene.layout.Region;
import javafx.scene.shape.Rectangle;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;

public class FXStackableCursorsPanel extends Region  {

	@Inject private IFXDisplayStack displayStack;
	@Inject private IEclipseContext context;
	/**
	 * Parent of the per-cursor contexts; it also publishes this panel so injected cursor objects
	 * can reach it.
	 */
	private IEclipseContext cursorsContext;

	@Inject
	private FXCursorsManager cursorsManager;

	/**
	 * Kept in a field so the same instance can be unregistered in pre-destroy.
	 */
	private ListChangeListener<IOscilloscopeCursor> cursorsChangeListener;

	private Rectangle clipArea;



	public FXStackableCursorsPanel() {
		// Clicks on empty parts of the panel fall through to nodes beneath it; only the cursor
		// views themselves receive mouse events.
		this.setPickOnBounds(false);
	}


	@PostConstruct
	public void stackableCursorPanelPostContruct() {
		this.cursorsContext = context.createChild();
		cursorsContext.set(FXStackableCursorsPanel.class, this);

		// The clip starts at the current size and is then kept equal to the layout bounds, hiding
		// any part of a cursor view drawn outside the panel.
		clipArea = new Rectangle(getLayoutX(), getLayoutY(), getWidth(), getHeight());
		layoutBoundsProperty().addListener((ChangeListener<Bounds>) (observable, oldBounds, newBounds) -> {
			clipArea.setX(newBounds.getMinX());
			clipArea.setY(newBounds.getMinY());
			clipArea.setWidth(newBounds.getWidth());
			clipArea.setHeight(newBounds.getHeight());
		});
		
		setClip(clipArea );
		
		// Horizontal cursors are kept only on the display they belong to, while vertical cursors
		// are shown on every display.
		for(IOscilloscopeCursor cursor: cursorsManager.getCursors()) {
			if (cursor.isVertical() || cursor.getDisplayIndex() == this.displayStack.displayIndexProperty().getValue()) {
				addCursor(cursor );

			}
		}
		initializeCursorsChangeListener();

	}

	@PreDestroy
	public void stackableCursorPanelPreDestroy() {
		// The listener is removed first so that no manager change can add or remove views while
		// the existing ones are torn down.
		cursorsManager.removeCursorsChangeListener(cursorsChangeListener);
		// getAssignedCursors returns a separate list, so removing views from the children while
		// looping over it does not disturb the loop.
		for(IFXDisplayCursor item: getAssignedCursors()) {
			removeCursor(item.getXmlModel());
		}
		
		
		
		cursorsContext.remove(FXStackableCursorsPanel.class);
		cursorsContext.deactivate();
		cursorsContext.dispose();
	}

	private void initializeCursorsChangeListener() {
		this.cursorsChangeListener = new ListChangeListener<IOscilloscopeCursor>() {

			@Override
			public void onChanged(ListChangeListener.Change<? extends IOscilloscopeCursor> change) {
				// For a change that adds items, only the added cursors are handled; removed
				// cursors are handled only for changes that add nothing. Both use the same
				// vertical-or-same-display filter as startup.
				while(change.next()) {
					if(change.wasAdded()) {
						for(IOscilloscopeCursor addedCursor : change.getAddedSubList()) {
							if(  (addedCursor.isVertical() || addedCursor.getDisplayIndex() == displayStack.displayIndexProperty().get())   ) {
								addCursor(addedCursor);								
							}
						}
					}else if(change.wasRemoved()) {
						for(IOscilloscopeCursor removedCursor : change.getRemoved()) {
							if( (removedCursor.isVertical() || removedCursor.getDisplayIndex() == displayStack.displayIndexProperty().get())) {
								removeCursor(removedCursor);
							}
						}
					}
				}
			}
		};
		cursorsManager.addCursorsChangeListener(cursorsChangeListener);
	}

	/**
	 * UNSAFE METHOD: a cursor must not be added without the conditions for its visibility are controlled from the caller
	 * 
	 *
	 * @param xmlCursor metadata definition for the cursor tha must be added to the graphical display
	 */
	private void addCursor(IOscilloscopeCursor xmlCursor) {
		try {
			// The wrapper's constructor can throw NoSuchMethodException; the error is then written
			// to the plugin log and the global logger, and no view is added.
			IFXDisplayCursor cursor = new FXDisplayCursorModelWrapper(xmlCursor);
			// The child context is named after the XML cursor's hash code and holds the wrapper
			// and view so both can be injected from it.
			IEclipseContext cursorCtx = this.cursorsContext.createChild(Integer.toString(xmlCursor.hashCode()));
			cursorCtx.set(IFXDisplayCursor.class,cursor);
			FXDisplayCursorView cursorView = new FXDisplayCursorView();
			cursorCtx.set(FXDisplayCursorView.class, cursorView);

			ContextInjectionFactory.inject(cursor, cursorCtx);
			ContextInjectionFactory.inject(cursorView, cursorCtx);
			
			getChildren().add(cursorView);
		} catch (NoSuchMethodException e) {
			IStatus status = new Status(IStatus.ERROR, getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status );
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	private void removeCursor(IOscilloscopeCursor xmlCursor) {
		
		IFXDisplayCursor selectedCursor = null;
		
		for(IFXDisplayCursor cursor : this.getAssignedCursors()) {
			// The view is found by equality of the XML model. The cursor must currently have a
			// view on this panel, because the loop leaves selectedCursor null otherwise.
			if(cursor.getXmlModel().equals(xmlCursor)) {
				selectedCursor = cursor;
				break;
			}
		}
		
		IEclipseContext cursorCtx = selectedCursor.getContext();
		FXDisplayCursorView cursorView = cursorCtx.get(FXDisplayCursorView.class);
		getChildren().remove(cursorView );
		
		// The view is taken out of the scene graph before its injection is undone and its context
		// disposed.
		ContextInjectionFactory.uninject(cursorView, cursorCtx);
		ContextInjectionFactory.uninject(selectedCursor, cursorCtx);
		
		cursorCtx.dispose();
		
	}

	/**
	 * Exposes the clip rectangle's size properties so other code can bind to the visible area.
	 */
	public DoubleProperty getClipWidth(){
		return clipArea.widthProperty();
	}

	public DoubleProperty getClipHeight(){
		return clipArea.heightProperty();
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
	}

	@Override
	protected double computePrefWidth(double height) {
		// The preferred size is just the current size, so the panel takes whatever size its parent
		// assigns.
		return getWidth();
	}


	@Override
	protected double computePrefHeight(double width) {
		return getHeight();
	}

	/**
	 * Builds a new list of the models behind every cursor view among the children, read from each
	 * view's context and sorted by display position in ascending order.
	 */
	public List<IFXDisplayCursor> getAssignedCursors(){
		FilteredList<Node> cursorsInDisplay = getChildren().filtered(new Predicate<Node>() {

			@Override
			public boolean test(Node t) {
				return t instanceof FXDisplayCursorView;
			}
		});

		List<IFXDisplayCursor> result =  new ArrayList<>();

		for(Node item: cursorsInDisplay) {
			IFXDisplayCursor cursorModel = ((FXDisplayCursorView) item ).getContext().get(IFXDisplayCursor.class);
			result.add(cursorModel);
		}

		result.sort(new Comparator<IFXDisplayCursor>() {

			@Override
			public int compare(IFXDisplayCursor o1, IFXDisplayCursor o2) {
				return Double.compare(o1.getDisplayPosition(), o2.getDisplayPosition());
			}
		});

		return result;
	}

	public void storeCursorsPositionOverAxes(Axis<Double> xAxis, Axis<Double> yAxis) {

		for(IFXDisplayCursor cursor: getAssignedCursors()) {
			double relativePosition = cursor.displayRelativePositionProperty().get();
			if(cursor.isVertical()) {
				if(xAxis != null) {
					// The relative position is a fraction of the panel size. For example, 0.25 on
					// a 400 wide panel gives pixel 100, which the x axis turns into a data value.
					Double positionOverAxis = xAxis.getValueForDisplay(relativePosition*getWidth());
					cursor.valueOnAxisProperty().set(positionOverAxis );	
				}
			}else {
				// A null axis skips every cursor of that orientation, leaving its stored value
				// unchanged.
				if(yAxis != null) {
				Double positionOverAxis = yAxis.getValueForDisplay(relativePosition*getHeight());
				cursor.valueOnAxisProperty().set(positionOverAxis );
				}
			}
		}

	}

	public void restoreCursorsPositionFromAxesValues(Axis<Double> xAxis, Axis<Double> yAxis) {

		for(IFXDisplayCursor cursor: getAssignedCursors()) {
			if(cursor.isVertical()) {
				if(xAxis != null) {
					double positionOverAxis = cursor.valueOnAxisProperty().getValue();
					double displayPosition = xAxis.getDisplayPosition(positionOverAxis);
					// This is the inverse of the store step: pixel 100 on a 400 wide panel gives
					// 0.25. A zero width or height yields an infinite or NaN fraction.
					double relativePosition = displayPosition / getWidth();
					cursor.displayRelativePositionProperty().set(relativePosition);					
				}
			}else {
				if(yAxis != null) {
					double positionOverAxis = cursor.valueOnAxisProperty().get();
					double displayPosition = yAxis.getDisplayPosition(positionOverAxis);
					double relativePosition = displayPosition / getHeight();
					cursor.displayRelativePositionProperty().set(relativePosition);
				}
			}
		}

	}


	/**
	 * A public overload taking a boxed Boolean that forwards to the inherited method, letting
	 * other classes toggle pseudo-classes on the panel; a null argument fails on unboxing.
	 */
	public void pseudoClassStateChanged(PseudoClass pseudoClass, Boolean active) {
		super.pseudoClassStateChanged(pseudoClass, active);
	}
	
	public void removeAllCursors() {
		int removingDisplayIndex = this.displayStack.displayIndexProperty().get();
		// Removal goes through the manager, and the panel changes its views only through its
		// change listener.
		cursorsManager.removeCursorsForDisplay(removingDisplayIndex);
	}
	
	public void clearCursorSelection() {
		// Passes null to the manager as the selected cursor.
		cursorsManager.setCursorSelected(null);
	}
}
