/*
 * Lays out a waveform editor's display stacks in a grid. Each stack sits in column 1, and its
 * vertical axes container sits in column 0 of the same row, with one horizontal axis container
 * below them. After injection, postConstruct registers a list listener on the axis broker that
 * rebuilds rows when the display list changes. It also drives one shared cursor property from the
 * zoom state and the context's "darkBackground" value. Every added stack binds its cursor to that
 * property, so a single set updates all stacks.
 */
package eu.veltanix.xltp.oscilloscope.provider.waveformEditor;

import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXAxisManagerBroker;
import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXDisplayGrid;
import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXDisplayStack;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.zoomToolbar.ZoomType;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ListChangeListener;
import javafx.css.PseudoClass;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.core.commands.IStateListener;
import org.eclipse.core.commands.State;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.contexts.RunAndTrack;

public class FXDisplayGrid extends GridPane implements IFXDisplayGrid {
	
	
	@Inject
	private IFXAxisManagerBroker axisBroker;
	
	@Inject
	private FXWaveformEditorPart part;
	
	@Inject
	private IEclipseContext context;
	
	/**
	 * The single cursor source that every added display stack is bound to, set from the zoom type
	 * and the dark-background flag.
	 */
	private ObjectProperty<Cursor> localCursorProperty;
	private IStateListener zoomStateListener;
	private ListChangeListener<IFXDisplayStack> displayListener;
	
	public FXDisplayGrid() {
		super();
		localCursorProperty = new SimpleObjectProperty<>();
		getStyleClass().add("oscilloscope-grid-pane");
	}
	
	@PostConstruct
	public void postConstruct() {
		zoomStateListener = new IStateListener() {
			
			@Override
			public void handleStateChange(State state, Object oldValue) {
				// The state value is the name of a zoom type, and a missing "darkBackground" entry
				// counts as a light background.
				ZoomType type = ZoomType.valueOf((String)state.getValue());
				Boolean isDark = (Boolean) context.get("darkBackground");
				if (isDark == null) {
					isDark = false;
				}
				Cursor cur = type.getCursor(isDark);
				localCursorProperty.set(cur);
				
			}
		};
	
		// runAndTrack calls changed once now and again whenever "darkBackground" changes in the
		// context, and returning true keeps tracking. While the value is null, neither the cursor
		// nor the pseudo-class is touched.
		context.runAndTrack(new RunAndTrack() {
			
			@Override
			public boolean changed(IEclipseContext context) {
				Boolean isDark = (Boolean) context.get("darkBackground");
				if (isDark != null) {
					localCursorProperty.set(part.getSelectedZoom().getCursor(isDark));
					changeDarkBackground(isDark);
				}
				return true;
			}
			
		});
		initializeAxisBrokerListeners();
		this.part.addStateListener(zoomStateListener);
	}
	
	private void changeDarkBackground(boolean active) {
		// Toggles the "dark-background" CSS pseudo-class so stylesheets can restyle the grid.
		PseudoClass darkPC = PseudoClass.getPseudoClass("dark-background");
		pseudoClassStateChanged(darkPC, active);
	}
	
	private void initializeAxisBrokerListeners() {
		displayListener = new ListChangeListener<IFXDisplayStack>() {

			@Override
			public void onChanged(Change<? extends IFXDisplayStack> change) {
				// The horizontal axis is taken out first, and its row becomes the start row for
				// new stacks. For example, with the axis in row 2, two added stacks land in rows 2
				// and 3.
				VBox horizontalAxisContainer = axisBroker.getHorizontalAxisPane();
				int insertRowIndex = 0;
				if (getChildren().contains(horizontalAxisContainer)) {
					insertRowIndex = GridPane.getRowIndex(horizontalAxisContainer) ;
					getChildren().remove(horizontalAxisContainer);
				}
				
				while (change.next()) {
					if (change.wasAdded()){
						for (IFXDisplayStack displayStack : change.getAddedSubList()) {
							addFXStackPaneToGrid(insertRowIndex, displayStack);
							insertRowIndex++;
						}
					} else if (change.wasRemoved()) {
						for (IFXDisplayStack displayStack: change.getRemoved()) {
							removeFXStackPaneFromGrid(displayStack);
						}
					}
				}
				addHorizontalAxisToGrid(insertRowIndex, horizontalAxisContainer);
			}

		};
		
		axisBroker.addDisplayListChangeListener(displayListener);
	}
	
	
	@PreDestroy
	public void preDestroy() {
		// Detaches from the broker so list changes no longer reach this grid after disposal.
		axisBroker.removeDisplayListChangeListener(displayListener);
	}

	@Override
	public void layoutChildren() {
		super.layoutChildren();

	}
	
	private void addFXStackPaneToGrid(int rowNumber, IFXDisplayStack displayStack) {
		// While bound, the stack's cursor follows localCursorProperty and cannot be set directly
		// until removeFXStackPaneFromGrid unbinds it.
		displayStack.cursorProperty().bind(localCursorProperty);
		addVerticalAxisToGrid(rowNumber, displayStack.getVerticalAxesContainer());
		add((Node)displayStack, 1, rowNumber);
		// Manage appropriate margins
		setMargin((Node)displayStack, new Insets(20,3,3,3));
		// The stack always takes spare width and height, while the axis column only grows
		// sometimes.
		setHgrow((Node)displayStack, Priority.ALWAYS);
		setVgrow((Node)displayStack, Priority.ALWAYS);
	}

	private void addVerticalAxisToGrid(int rowNumber, HBox axisContainer) {
		add(axisContainer, 0, rowNumber);
		setMargin(axisContainer, new Insets(20,3,3,3));
		setHgrow(axisContainer, Priority.SOMETIMES);
		setVgrow(axisContainer, Priority.ALWAYS);
	}

	private void addHorizontalAxisToGrid(int rowNumber, VBox axisContainer) {
		// getRowCount counts the rows in use, so the axis always lands in the row just below the
		// lowest occupied one.
		add(axisContainer, 1, super.getRowCount());
		setMargin(axisContainer, new Insets(3,3,3,3));
		setHgrow(axisContainer, Priority.ALWAYS);
		setVgrow(axisContainer, Priority.SOMETIMES);
	}

	private void removeFXStackPaneFromGrid(IFXDisplayStack displayStack) {
		// Unbind the cursor
		displayStack.cursorProperty().unbind();
		
		// Remove from display
		getChildren().remove(displayStack.getVerticalAxesContainer());
		getChildren().remove((Node) displayStack);
	}

}
