/*
 * Backs a table of recently used oscilloscope configuration files for the controller's project.
 * Rows are fetched on a background thread and then put into the table on the JavaFX thread, both
 * when the controller is constructed and when a reload event names the same project. A
 * double-click or Enter passes an entry's node bean to the injected config controller, and a
 * right-click menu deletes the selected file on its own thread. That menu handler starts no reload
 * itself.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxOscilloscopeConfiguration;

import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeModelIdentifier;
import eu.veltanix.xltp.Oscilloscope.fxConfigDataModel.IFXOscilloscopeRecentDataModel;
import eu.veltanix.xltp.Project.IOscilloscopeConfigFilesService;
import eu.veltanix.xltp.ui.fxMultiPageEditor.AbstractFXController;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;

public class FXOscilloscopeRecentDataController extends AbstractFXController{
	
	@FXML
	private TableView<IFXOscilloscopeRecentDataModel> recentDataTable;
	@FXML
	private TableColumn<IFXOscilloscopeRecentDataModel,String> nameColumn;
	@FXML
	private TableColumn<IFXOscilloscopeRecentDataModel, String> dateColumn;
	@FXML
	private TableColumn<IFXOscilloscopeRecentDataModel, String> timeColumn;
	
	@Inject
	private IOscilloscopeConfigFilesService configFileService;
	@Inject
	private FXOscilloscopeConfigController fxController;	
	
	private ContextMenu contextMenu;
	
	private MenuItem removeFileItem;
	
	/**
	 * Text of the single context menu entry.
	 */
	private final String removeFileLabel = "Delete Config File"; 

	@PostConstruct
	public void oscilloscopeRecentDataControllerPostConstruct() {
		
		// Deletes whichever row is selected when the item is chosen, not the row that was
		// right-clicked.
		removeFileItem = new MenuItem(removeFileLabel);
		removeFileItem.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				IFXOscilloscopeRecentDataModel selected = recentDataTable.getSelectionModel().getSelectedItem();
				// The delete task runs on a plain new thread, so removing the file does not block
				// the JavaFX thread.
				Task<Void> deleteFileTask = new FXOscilloscopeDeleteConfigFileTask(configFileService,selected,project);
				new Thread(deleteFileTask).start();
			}
		});
		contextMenu = new ContextMenu(removeFileItem);
		
		// A primary click only closes an open menu. A secondary click shows the menu only over a
		// table cell holding an item; over an empty cell an open menu is hidden instead.
		recentDataTable.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent t) {
				if (t.getButton() == MouseButton.PRIMARY) {
					if(contextMenu.isShowing()) {
						contextMenu.hide();
					}
				} else if (t.getButton() == MouseButton.SECONDARY) {
					// Header and other non-cell nodes fall through to the empty branch, so
					// right-clicking there neither shows nor hides the menu.
					Node nodeUnderCursor = t.getPickResult().getIntersectedNode();
				   	if(nodeUnderCursor != null 
				   		&& nodeUnderCursor instanceof TableCell) {
				   		if( ((TableCell) nodeUnderCursor).getItem() != null) {
				   			contextMenu.show(recentDataTable,t.getScreenX(),t.getScreenY());
				   		}else {
				   			if(contextMenu.isShowing()) {
				   				contextMenu.hide();
				   			}
				   		}
				  	}else {
				  		// TODO: Czy można jakoś pobrać element pod kursorem myszy? Obecnie przez, że nazwy kolumn 
				  		// przykrywają komórki nie ma możliwości wywołania dla nich context menu.
				  	}
			    }
			}
		});
		
		// A custom row is built so that a double-click can check the row is non-empty before its
		// item is read.
		recentDataTable.setRowFactory(tableView ->{
			TableRow<IFXOscilloscopeRecentDataModel> row = new TableRow<>();	
			row.setOnMouseClicked(event ->{
				// Clicks with a count other than two, and clicks on empty filler rows, are
				// ignored.
				if(event.getClickCount() == 2 && (! row.isEmpty())) {
					IFXOscilloscopeRecentDataModel rowData = row.getItem();
					
					// DOUBLE-CLICK
					fxController.changeInputFile(rowData.getNodeBean());
				}
			});
			return row;
		});
		
		recentDataTable.setOnKeyReleased(event ->{
			// Enter, or a key whose code is UNDEFINED, opens the selected entry; the null check
			// skips the case with nothing selected.
			if(event.getCode().equals(KeyCode.ENTER) || event.getCode().equals(KeyCode.UNDEFINED)) {
				IFXOscilloscopeRecentDataModel item = 
						recentDataTable.getSelectionModel().getSelectedItem();
				if(item != null) {
					fxController.changeInputFile(item.getNodeBean());
				}
			}
		});
		
		//On focus select the first row, if no other row selected 
		recentDataTable.focusedProperty().addListener(
				(observable, oldValue, newValue) -> {
					// When the table gains focus with no selection, the first row is selected, so
					// Enter can act on it right away.
					if(newValue && recentDataTable.getSelectionModel().isEmpty()) {
						recentDataTable.getSelectionModel().selectFirst();
					}
				}
		);
		

		
		// Loads the rows once, after all handlers are attached.
		reloadRecentConfigDataTable();
	}

	/**
	 * Pre destroy of the configuration selection view
	 */
	@PreDestroy
	public void oscilloscopeRecentDataControllerPreDestroy() {
	}
	
	/**
	 * Fetching the identifiers from the service runs on the task's background thread; only the
	 * table update is posted to the JavaFX thread.
	 */
	private Task<Void> initializeUpdateTask(){
		return new Task<Void>() {
            @Override
            protected Void call() throws Exception {
            		IOscilloscopeModelIdentifier[] identifiers = configFileService.getRecentConfigIdentifiers(project);
            		
            		// the table's items change on the JavaFX thread
            		Platform.runLater(() -> {
            			// Clearing first makes each reload replace the rows instead of appending
            			// to them.
            			recentDataTable.getItems().clear();
            			for(IOscilloscopeModelIdentifier model : identifiers) {
            				try {
								// An identifier whose wrapper throws NoSuchMethodException is
								// logged to both the Eclipse log and the global logger, then
								// skipped; the remaining identifiers are still added.
								recentDataTable.getItems().add(new FXOscilloscopeRecentDataModel(model));
							} catch (NoSuchMethodException e) {
								IStatus status = new Status(Status.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
								ResourcesPlugin.getPlugin().getLog().log(status);
								Logger.getGlobal().log(Level.SEVERE,e.getMessage(),e);
							}
            			}
            		});
                return null;
                }
            };
	};
	
	/**
	 * It triggers update of the model values.
	 */
	private void reloadRecentConfigDataTable() {
		// Each call starts a new thread, so overlapping reloads may post their table updates in
		// either order.
		new Thread(initializeUpdateTask()).start();
	}
	
	@Inject
	@Optional
	private void handleEvent_OSCILLO_RELOAD_RECENT_DATA(
            @UIEventTopic("REMOTE_DEV_OSCI_CFG_DATA_MAIN_TOPIC/RELOAD_RECENT_DATA") org.osgi.service.event.Event event) {
		// Only an event whose SELECTED_PROJECT equals this controller's project reloads the table;
		// a missing project or a different project is ignored.
		IProject project = (IProject) event.getProperty("SELECTED_PROJECT");
		if(project != null && project.equals(this.project)) {
			this.reloadRecentConfigDataTable();
		}
	}
	
}
