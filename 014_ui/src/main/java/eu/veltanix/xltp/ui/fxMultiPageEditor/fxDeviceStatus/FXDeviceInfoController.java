/*
 * Shows a fixed set of identification fields of a remote device in a read-only table, or a no-data
 * banner when no info is available. The table starts hidden. After construction the controller
 * asks for device info, and the reply arrives as a broker event filtered by project. The table
 * rebuild and the switch between the banners run on the JavaFX thread, and rows are detached from
 * their data model before disposal.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxDeviceStatus;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlDeviceInfo;
import eu.veltanix.xltp.RemoteDevice.InfoStatus.IRemoteDeviceInfoStatusController;
import eu.veltanix.xltp.ui.fxMultiPageEditor.AbstractFXController;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.control.TableView;
import javafx.scene.layout.HBox;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.osgi.service.event.Event;

public class FXDeviceInfoController extends AbstractFXController {

	@Inject private IRemoteDeviceInfoStatusController deviceInfoStatusController;

	@FXML private HBox noDataAvailableLabelHBox;
	@FXML private HBox dataAvailableLabelHBox;
	@FXML private TableView<FXDeviceInfoItem> deviceStatusTable;

	public void initialize() {
		// The table stays hidden until a reply shows there is data to display.
		deviceStatusTable.setVisible(false);
	}

	@PostConstruct
	public void postConstruct() {
		deviceStatusTable.setSelectionModel(null);
		// This only sends the request; the data arrives later through
		// handleEvent_NOTIFY_DEVICE_INFO_UPDATE.
		deviceInfoStatusController.requestDeviceInfo();
	}

	@PreDestroy
	public void preDestroy() {
		detachFromDataModel();
	}

	private void updateTableContent(IXmlDeviceInfo devInfo) {
		Task<Void> tableContentUpdateTask = new Task<Void>() {
			@Override
			protected Void call() throws Exception {
				try {
					// The table and the two banners switch together: with data, the table and the
					// data banner show; with null info, only the no-data banner shows.
					boolean hasContent = updateTableModel(devInfo);
					deviceStatusTable.setVisible(hasContent);
					noDataAvailableLabelHBox.setVisible(!hasContent);
					dataAvailableLabelHBox.setVisible(hasContent);
				} catch (NoSuchMethodException e) {
					// If any row cannot be built, the view falls back to the no-data state instead
					// of showing a partial table.
					deviceStatusTable.setVisible(false);
					noDataAvailableLabelHBox.setVisible(true);
					dataAvailableLabelHBox.setVisible(false);
				}
				return null;
			}
		};
		Platform.runLater(tableContentUpdateTask);
	}

	private void detachFromDataModel() {
		for (FXDeviceInfoItem tableItem: deviceStatusTable.getItems()) {
			tableItem.detachFromDataModel();
		}
	}

	private boolean updateTableModel(IXmlDeviceInfo devInfo) throws NoSuchMethodException {
		// A null devInfo leaves the current rows in place and returns false; otherwise setAll
		// replaces every row in one change.
		boolean result = (devInfo != null) ? true : false;
		if (result) {
			List<FXDeviceInfoItem> content = generateTableContent(devInfo);
			ObservableList<FXDeviceInfoItem> tableContent = deviceStatusTable.getItems();
			tableContent.setAll(content);
		}
		return result;
	}

	private List<FXDeviceInfoItem> generateTableContent(IXmlDeviceInfo devInfo) throws NoSuchMethodException {
		// Builds one row per listed name, in this order, 16 rows in all, each from the same
		// devInfo. A NoSuchMethodException from any row aborts the whole list.
		List<FXDeviceInfoItem> tableContent = new ArrayList<>();
		tableContent.add(new FXDeviceInfoItem( "deviceName", devInfo));
		tableContent.add(new FXDeviceInfoItem( "applicationUUID", devInfo));
		tableContent.add(new FXDeviceInfoItem( "applicationInfoName", devInfo));
		tableContent.add(new FXDeviceInfoItem( "paramTableSignature", devInfo));
		tableContent.add(new FXDeviceInfoItem( "paramTableDefaultsSignature", devInfo));
		tableContent.add(new FXDeviceInfoItem( "deviceSerial", devInfo));
		tableContent.add(new FXDeviceInfoItem( "applicationInfoVersion", devInfo));
		tableContent.add(new FXDeviceInfoItem( "friendlyName", devInfo));
		tableContent.add(new FXDeviceInfoItem( "recoveryVersion", devInfo));
		tableContent.add(new FXDeviceInfoItem( "protocolsList", devInfo));
		tableContent.add(new FXDeviceInfoItem( "platformOptions", devInfo));
		tableContent.add(new FXDeviceInfoItem( "firmwareRunningTarget", devInfo));
		tableContent.add(new FXDeviceInfoItem( "firmwareSubTarget", devInfo));
		tableContent.add(new FXDeviceInfoItem( "firmwareVersion", devInfo));
		tableContent.add(new FXDeviceInfoItem( "firmwareVerbose", devInfo));
		tableContent.add(new FXDeviceInfoItem( "firmwareSignature", devInfo));
		return tableContent;
	}

	@Inject @Optional
	private void handleEvent_NOTIFY_DEVICE_INFO_UPDATE(@UIEventTopic("INFO_STATUS_BROKER_TOPIC/ANS/INFO_UPDATE") Event event) {
		Object project = event.getProperty("SELECTED_PROJECT");
		if (project.equals(this.project)) {
			// The cast passes null through, and updateTableModel treats null as no data.
			IXmlDeviceInfo devInfo = (IXmlDeviceInfo)event.getProperty("DEVICE_INFO");
			updateTableContent(devInfo);
		}
	}
}
