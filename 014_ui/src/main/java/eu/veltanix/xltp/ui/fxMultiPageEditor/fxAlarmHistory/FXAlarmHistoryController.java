/*
 * Shows the alarm history of the editor's project as a table, with a details table of the selected
 * alarm's snapshots beneath it. The FXML initialize hook creates the observable list, the bindings
 * and the table wiring. postConstruct then gets a remote alarm controller for the inherited
 * project, injects it into the Eclipse context and fills the list from that controller's events.
 * updateTableContent uses the list that initialize creates. A broker event for the same project
 * refills the list, tab selection is passed on to the remote controller, and preDestroy uninjects
 * the controller and detaches every item.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxAlarmHistory;

import eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML.IAlarmHistoryEntryXMLNode;
import eu.veltanix.xltp.Project.IAlarmHistoryFilesService;
import eu.veltanix.xltp.RemoteDevice.AlarmHistory.IRemoteDeviceAlarmControllersManager;
import eu.veltanix.xltp.RemoteDevice.AlarmHistory.IRemoteDeviceAlarmHistoryController;
import eu.veltanix.xltp.ui.fxMultiPageEditor.AbstractFXController;

import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.StringBinding;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableView;
import javafx.scene.layout.HBox;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.osgi.service.event.Event;

public class FXAlarmHistoryController extends AbstractFXController{
	
	/*
	 * fx controller contains:
	 * 		- alarmHistory
	 * 		- remote controller
	 *  
	 */
	
	@FXML
	private Label eventsCounterLabel;
	
	@FXML
	private TableView<FXAlarmHistoryItem> alarmsTable;
	
	@FXML
	private TableView<FXAlarmHistoryItemSnapshot> alarmDetails;
	
	@FXML
	private HBox dataSummary;
	
	@FXML
	private HBox alarmDetailsLabel;
	
	@FXML
	private HBox noDataSummary;
	
	@Inject
	private IEclipseContext context;
	
	@Inject
	private IAlarmHistoryFilesService alarmHistoryFileService;
	
	@Inject
	private IRemoteDeviceAlarmControllersManager remoteDevicesPool;
	
	/**
	 * Comes from the pool for the current project and is injected into the context, so it is
	 * uninjected before it is replaced or when the editor is destroyed.
	 */
	private IRemoteDeviceAlarmHistoryController remoteController;
	
	private ObservableList<FXAlarmHistoryItem> alarmHistory;
	
	/**
	 * Both bindings depend on alarmHistory, so they recompute whenever items are added or cleared,
	 * which keeps the visibility flags and the counter label current.
	 */
	private BooleanBinding alarmHistoryEmpty; 
	private StringBinding alarmCounts;
	
	/**
	 * Creates the list and the bindings before any widget binds to them, because the bind calls
	 * below need non-null values.
	 */
	public void initialize() {
		alarmHistory = FXCollections.<FXAlarmHistoryItem>observableArrayList();

		alarmHistoryEmpty = Bindings.createBooleanBinding(this::isHistoryEmpty, alarmHistory);
		alarmCounts = Bindings.createStringBinding(this::getEventsCount, alarmHistory);
		
		alarmDetails.getItems().clear();
		// One blank snapshot gives the details table an empty row to show while no alarm is
		// selected.
		alarmDetails.getItems().add(new FXAlarmHistoryItemSnapshot());
		
		// With no selection model, rows in the details table cannot be selected.
		alarmDetails.setSelectionModel(null);
		
		alarmsTable.setId("alarmHistory");
		alarmsTable.setEditable(true);
		alarmsTable.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		// Replaces the details rows with the newly selected alarm's snapshots, and puts the blank
		// row back when the selection becomes null.
		alarmsTable.getSelectionModel().selectedItemProperty().addListener((observable,
				oldItem,
				newItem) ->{
					ObservableList<FXAlarmHistoryItemSnapshot> snapShotlist = this.alarmDetails.getItems();
					snapShotlist.clear();
					if (newItem != null){
						snapShotlist.addAll(newItem.getSnapShots());
					}
					else{
						snapShotlist.add(new FXAlarmHistoryItemSnapshot());
					}
					
		});
		
		alarmsTable.setItems(alarmHistory);
		eventsCounterLabel.textProperty().bind(alarmCounts);

		// An empty history hides the table, the details and the data summary and shows only
		// noDataSummary; one item or more reverses this.
		alarmDetailsLabel.visibleProperty().bind(alarmHistoryEmpty.not());
		alarmDetails.visibleProperty().bind(alarmHistoryEmpty.not());
		alarmsTable.visibleProperty().bind(alarmHistoryEmpty.not());
		dataSummary.visibleProperty().bind(alarmHistoryEmpty.not());
		noDataSummary.visibleProperty().bind(alarmHistoryEmpty);
	
	}
	
	/**
	 * Uninjects any earlier controller before taking a new one from the pool, so only one remote
	 * controller stays injected into this context.
	 */
	public void initializeRemoteController(){
		if(remoteController != null){
			ContextInjectionFactory.uninject(remoteController, context);
			remoteController = null;
		}
		
		remoteController = remoteDevicesPool.getRemoteDeviceAlarmController(this.project);
		ContextInjectionFactory.inject(remoteController, context);
	}
	
	@PostConstruct
	public void postConstruct(){
		initializeRemoteController();
		updateTableContent();
	}
	
	@PreDestroy
	public void preDestroy(){
		ContextInjectionFactory.uninject(remoteController, context);
		detachFromDataModel();
	}
	
	private void detachFromDataModel() {
		for(FXAlarmHistoryItem item: alarmHistory){
			item.detachFromDataModel();
		}
	}



	private boolean isHistoryEmpty(){
		return alarmHistory.isEmpty();
	}
	
	private String getEventsCount(){
		return Integer.toString(alarmHistory.size());
	}
	
	/**
	 * Rebuilds the list from scratch on every call, creating one item per event. A null event list
	 * leaves the history empty, so the no-data summary is shown.
	 */
	private void updateTableContent(){
		alarmHistory.clear();
		List <IAlarmHistoryEntryXMLNode> events = remoteController.getAlarmHistoryEvents();
		if(events != null){
			for(IAlarmHistoryEntryXMLNode singleEvent: events){
				FXAlarmHistoryItem newItem = new FXAlarmHistoryItem(singleEvent);
				alarmHistory.add(newItem);
			}
		}
	}
	
	@Override
	public void setTabSelection(boolean isTabSelected) {
		super.setTabSelection(isTabSelected);
		// Tells the remote controller whether its model is on screen when this tab is selected or
		// deselected.
		remoteController.changeModelVisibility(isTabSelected);	
	}

	
	public String getInputName() {
		// The editor's input name is the name of the resource that the files service links to this
		// project.
		return alarmHistoryFileService.getLinkResource(project).getName();
	}
	
	/**
	 * Optional injection lets the editor exist without a broker. The handler refreshes only when
	 * the event's SELECTED_PROJECT equals this editor's project, so updates for other projects are
	 * ignored.
	 */
	@Inject @Optional
	private void handleEvent_NOTIFY_ALARM_HISTORY_UPDATE (@UIEventTopic("ALARM_HISTORY_BROKER_TOPIC/ANS/ALARM_HISTORY_UPDATE") Event event){
		Object project = event.getProperty("SELECTED_PROJECT");
		if(project.equals(this.project)){
			updateTableContent();
		}
	}


}
