package eu.veltanix.xltp.oscilloscope.provider.waveformEditor;

import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeCursor;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeRootConfiguration;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeXMLManager;
import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXAxisManagerBroker;
import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXDisplayCursor;
import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXDisplayStack;

import java.util.Set;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;

/**
 * The cursors manager.
 *
 */
public class FXCursorsManager {
	/**
	 * The defined cursors.<br/>
	 */
	private ObservableList<IOscilloscopeCursor> definedCursors;


	// INJECTED FIELDS
	/**
	 * The context instance.
	 */
	@Inject
	private IEclipseContext context;
	/**
	 * The editor controller.
	 */
	@Inject
	private FXWaveformEditorController waveformController;
	/**
	 * The configuration XML manager.
	 */
	@Inject
	private IOscilloscopeXMLManager xmlManager;
	/**
	 * The axis manager broker.
	 */
	@Inject
	private IFXAxisManagerBroker managerBroker;
	
	
	/**
	 * The selected cursor.
	 */
	private ObjectProperty<IFXDisplayCursor> selectedCursor;
	/**
	 * The add/remove cursor listeners.
	 */
	private ListChangeListener<IOscilloscopeCursor> cursorsChangeListener;

	// CONSTRUCTOR
	/**
	 * Instantiates a new cursors manager.
	 */
	public FXCursorsManager() {
		this.selectedCursor = new SimpleObjectProperty<IFXDisplayCursor>();
		this.definedCursors = FXCollections.observableArrayList();
	}

	// PUBLIC METHODS
	/**
	 * Initialize this model after injection completed.<br/>
	 */
	@PostConstruct
	public void cursorsManagerPostConstruct(){
		this.cursorsChangeListener = new ListChangeListener<IOscilloscopeCursor>() {
			@Override
			public void onChanged(Change<? extends IOscilloscopeCursor> change) {
				while (change.next()) {
					if (change.wasAdded()) {
						for (IOscilloscopeCursor addedCursor : change.getAddedSubList()) {
							IOscilloscopeRootConfiguration xmlModelBean = (IOscilloscopeRootConfiguration) context.get(IOscilloscopeRootConfiguration.class);
							xmlModelBean.getDefinedCursors().add(addedCursor);
						}
					} else if (change.wasRemoved()) {
						for (IOscilloscopeCursor removedCursor : change.getRemoved()) {
							IOscilloscopeRootConfiguration xmlModelBean = (IOscilloscopeRootConfiguration) context.get(IOscilloscopeRootConfiguration.class);
							xmlModelBean.getDefinedCursors().remove(removedCursor);
						}
					}
				}
			}
		
		};
		this.definedCursors.addListener(this.cursorsChangeListener);
		this.definedCursors.addListener(this.waveformController.getDirtyInvalidationListener());
	}
	
	/**
	 * Preremove this model before uninjection.<br/>
	 */
	@PreDestroy
	public void cursorsManagerPreDestroy(){
		this.definedCursors.removeListener(this.cursorsChangeListener);
		this.definedCursors.removeListener(this.waveformController.getDirtyInvalidationListener());
	}
	
	/**
	 * Create a new cursor of the given type and display index.<br/>
	 * A new cursor has its position in the center of the display.
	 * @param vertical : the boolean indicating whether the created cursor is vertical or horizontal
	 * @param displayIndex : the display index where the created cursor should be displayed
	 */
	private void createNewCursor(boolean vertical, int displayIndex) {
		IOscilloscopeCursor newCursor = this.xmlManager.createNewCursor();
		newCursor.setVertical(vertical);
		newCursor.setDisplayRelativePosition(0.5);
		newCursor.setDisplayIndex(displayIndex);
		this.definedCursors.add(newCursor);
	}
	
	/**
	 * Add a vertical cursor.
	 */
	public void addVerticalCursor() {
		this.createNewCursor(true, -1);
	}
	
	/**
	 * Add a horizontal cursor for each available display.
	 */
	public void addHorizontalCursor() {
		for(IFXDisplayStack item : this.managerBroker.getAvailableDisplays()){
			this.createNewCursor(false, item.displayIndexProperty().get());
		}
	}
	
	/**
	 * Remove the selected cursor.
	 */
	public void removeCursor(){
		IFXDisplayCursor cursorToRemove = this.selectedCursor.get();
		this.setCursorSelected(null);
		this.definedCursors.remove(cursorToRemove.getXmlModel());
	}
	
	/**
	 * Update the selected cursor.<br/>
	 * @param selection : the value to give to the selected cursor property
	 */
	public void setCursorSelected(IFXDisplayCursor selection){
		this.selectedCursor.set(selection);
	}

	/**
	 * Access the property containing the currently selected cursor if any otherwise null.<br/>
	 * This property is used to bind cursor selection between the grid view and the manager view.
	 * @return the property containing the currently selected cursor
	 */
	public ObjectProperty<IFXDisplayCursor> selectedCursorProperty(){
		return selectedCursor;
	}

	/**
	 * Check if a cursor is currently selected.
	 * @return a boolean binding indicating whether a cursor is currently selected
	 */
	public BooleanBinding isCursorSelected(){
		return Bindings.isNotNull(this.selectedCursor);
	}

	/**
	 * Add a change listener on defined cursors.
	 * @param cursorsChangeListener : the change listener to add
	 */
	public void addCursorsChangeListener(ListChangeListener<IOscilloscopeCursor> cursorsChangeListener) {
		this.definedCursors.addListener(cursorsChangeListener);
	}
	
	/**
	 * Remove a change listener on defined cursors.
	 * @param cursorsChangeListener : the change listener to remove
	 */
	public void removeCursorsChangeListener(ListChangeListener<IOscilloscopeCursor> cursorsChangeListener) {
		this.definedCursors.removeListener(cursorsChangeListener);
	}

	/**
	 * Get a copy of the defined cursors.<br/>
	 * @return the defined cursors
	 */
	public IOscilloscopeCursor[] getCursors() {
		return this.definedCursors.toArray(new IOscilloscopeCursor[this.definedCursors.size()]);
	}

	/**
	 * Remove the cursors linked to a removing display stack index.<br/>
	 * @param removingDisplayIndex : the display stack index whose cursors are removed
	 */
	public void removeCursorsForDisplay(int removingDisplayIndex) {
		IOscilloscopeCursor[] cursors = this.getCursors();
		for(IOscilloscopeCursor current : cursors) {
			if(current.getDisplayIndex() == removingDisplayIndex) {
				this.definedCursors.remove(current);
			}
		}
	}
	
	/**
	 * Property object injected by Eclipse Context.
	 * @param cursors - the cursor set available for the selection.
	 */
	@Inject
	@Optional
	private void setupCursors(@Named("cursors") Set<IOscilloscopeCursor> cursors) {
		this.definedCursors.addAll(cursors);
	}
	
	/**
	 * Remove all defined cursors.<br/>
	 */
	public void removeAllCursors() {
		this.definedCursors.clear();
	}
}
