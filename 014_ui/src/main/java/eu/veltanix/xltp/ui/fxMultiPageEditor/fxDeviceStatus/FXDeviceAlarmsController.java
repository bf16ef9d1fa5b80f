/*
 * Shows a device's active alarms in a table whose rows are coloured by severity. After
 * construction it asks the info-status controller for the event list. The reply arrives as a
 * broker event, is filtered by project, and the table rebuild is queued onto the JavaFX thread.
 * Each severity cell looks up its code through the system-resource service to get text, an icon
 * and a row background colour. Before disposal every row is detached from its data model and the
 * table is emptied.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxDeviceStatus;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsEvent;
import eu.veltanix.xltp.ApplicationXML.SystemResourceXML.ISystemResourceSeverityCode;
import eu.veltanix.xltp.DeviceCommunication.ISystemResourceService;
import eu.veltanix.xltp.RemoteDevice.InfoStatus.IRemoteDeviceInfoStatusController;
import eu.veltanix.xltp.ui.fxMultiPageEditor.AbstractFXController;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.embed.swt.SWTFXUtils;
import javafx.fxml.FXML;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.HBox;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.osgi.service.event.Event;

public class FXDeviceAlarmsController extends AbstractFXController {

	@FXML private TableView<FXDeviceAlarmsItem> deviceAlarmTable;

	@FXML private HBox alarmTableTitle;

	@FXML private TableColumn<FXDeviceAlarmsItem, String> severityColumn;

	@Inject private IRemoteDeviceInfoStatusController deviceInfoStatusController;

	@Inject private ISystemResourceService sysresService;

	public void initialize() {
		// Rows are display-only: with a null selection model, clicks select nothing.
		deviceAlarmTable.setSelectionModel(null);
		initializeSeverityColumn();
	}

	private void initializeSeverityColumn() {
		severityColumn.setCellFactory((TableColumn<FXDeviceAlarmsItem,  String> column) -> {
			TableCell<FXDeviceAlarmsItem, String> result = new TableCell<FXDeviceAlarmsItem, String>() {
				// Each cell keeps one icon view and reuses it across updateItem calls; its 32x16
				// size matches the blank fallback from getIconImage.
				ImageView severityIcon = new ImageView(); { // instance initializer
					severityIcon.setFitHeight(16);
					severityIcon.setFitWidth(32);
					severityIcon.setCache(true);
				}

				@Override
				protected void updateItem(String item, boolean empty) {
					super.updateItem(item, empty);

					if ((item != null) && (!empty)) {
						setContentDisplay(ContentDisplay.LEFT);
						ISystemResourceSeverityCode alarmSeverity = null;
						try {
							// Resolves the cell's string against the current project; on a
							// CoreException the failure goes to both the workspace log and the
							// global logger, and no severity styling is applied.
							alarmSeverity = sysresService.findAlarmSeverityNode(project, item);
						} catch (CoreException e) {
							IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
							ResourcesPlugin.getPlugin().getLog().log(status);
							Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
						}
						if (alarmSeverity != null) {
							setText(alarmSeverity.getText());
							severityIcon.setImage(getIconImage(alarmSeverity.getIcon()));
							setGraphic(severityIcon);
							if (getTableRow() != null) {
								// Colours the whole row, not only the cell; for example a bgColor
								// of red yields the style "-fx-background-color: red;".
								getTableRow().setStyle(new StringBuilder("-fx-background-color: ").append(alarmSeverity.getBgColor()).append(";").toString());
							}
						}
					} else {
						// The table reuses cells, so an empty cell must clear the icon, text and
						// row style left by an earlier item.
						setContentDisplay(ContentDisplay.LEFT);
						severityIcon.setImage(null);
						setText(null);
						setGraphic(null);
						if (getTableRow() != null) {
							getTableRow().setStyle("");
						}
					}
				}
			};
			return result;
		});
	}


	/**
	 * Splits iconPath into folder and file name and reads that file from the project's system
	 * resources; for example "icons/sev/high.png" becomes "icons/sev" and "high.png". If the
	 * stream is null or reading fails, the caller gets the blank 32x16 image.
	 */
	protected Image getIconImage(String iconPath) {
		IPath filePath = new Path(iconPath);
		WritableImage result = new WritableImage(32, 16);
		
		try (InputStream imageStream = sysresService.getSystemResourceDataFileStream(project, filePath.removeLastSegments(1).toString(), filePath.lastSegment())) {
			if (imageStream!=null) {
				org.eclipse.swt.graphics.Image swtImage = new org.eclipse.swt.graphics.Image(Display.getDefault(), imageStream);
				ImageData data = swtImage.getImageData();
				result  = SWTFXUtils.toFXImage(data,null);
				
				// The SWT image holds native resources, so it is disposed once its pixel data has
				// been converted to the JavaFX image.
				swtImage.dispose();
			}
		} catch (IOException | CoreException e) {
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
		return result;
	}


	@PostConstruct
	public void postConstruct() {
		// This only sends the request; the list comes back later through
		// handleEvent_DEVICE_STATUS_EVENTS_CHANGED.
		deviceInfoStatusController.requestEventsList();
	}

	@PreDestroy
	public void preDestroy() {
		cleanupAlarmsLists();
	}


	private void updateTableContent(List<IXmlAnnotationsEvent> alarmContent) {
		Task<Void> tableContentUpdateTask = new Task<Void>() {
			@Override
			protected Void call() throws Exception {
				try {
					updateAlarmsList(alarmContent);
				} catch (NoSuchMethodException e) {
					IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
					ResourcesPlugin.getPlugin().getLog().log(status);
					Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
				}
				return null;
			}
		};
		// Queues the task onto the JavaFX application thread, the thread that may change the
		// table's items.
		Platform.runLater(tableContentUpdateTask);
		
	}

	private void cleanupAlarmsLists() {
		// Each row is detached before the list is cleared, so no discarded row stays attached to
		// its data model.
		for (FXDeviceAlarmsItem item: deviceAlarmTable.getItems()) {
			item.detachFromDataModel();
		}
		deviceAlarmTable.getItems().clear();
	}

	private void updateAlarmsList(List<IXmlAnnotationsEvent> events) throws NoSuchMethodException {
		if (events!=null) {
			// A null list is only logged and leaves the table as it is, while an empty list just
			// empties it. For example, three events with one active leave one row.
			boolean hasEvents = (events.size()>0) ? true : false ;
			cleanupAlarmsLists();
			ObservableList<FXDeviceAlarmsItem> alarmsList = deviceAlarmTable.getItems();
			if (hasEvents) {
				for (IXmlAnnotationsEvent singleEvent: events) {
					FXDeviceAlarmsItemObservable newItem =  new FXDeviceAlarmsItemObservable(singleEvent);
					// only "active":true items are added into the display 
					if (singleEvent.getActive()) {
						alarmsList.add(newItem.getValue());
					}
				}
			}
		} else {
			Logger.getGlobal().severe("no events found ");
		}
	}

	@Inject @Optional
	private void handleEvent_DEVICE_STATUS_EVENTS_CHANGED(@UIEventTopic("INFO_STATUS_BROKER_TOPIC/ANS/STATUS_UPDATE") Event event) {
		Logger.getGlobal().severe("dev status update ");
		Object project = event.getProperty("SELECTED_PROJECT");
		// Broadcasts for other projects are ignored; only this editor's project triggers a
		// refresh.
		if (project.equals(this.project)) {
			Object content = event.getProperty("ALARMS_CONTENT");
			// Content that is not a List is ignored; the element type is taken on trust by the
			// unchecked cast.
			if (content instanceof List) {
				@SuppressWarnings("unchecked")
				List<IXmlAnnotationsEvent> alarmContent = (List<IXmlAnnotationsEvent>) content;
				updateTableContent(alarmContent);
			}
		}
	}


}
