/*
 * Coordinates a tab pane of five tabs, each with its own FXML-injected sub-controller. initialize
 * wires each tab's selection change to its controller's selection flag. postConstruct hands the
 * project down and publishes this controller, the objects-dictionary controller and a per-project
 * oscilloscope config controller in the Eclipse context, then injects every sub-controller from
 * that context. preDestroy undoes those steps and returns the oscilloscope config controller to
 * the manager. The project is read only in postConstruct, so a project set afterwards never
 * reaches the sub-controllers.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor;

import eu.veltanix.xltp.RemoteDevice.OscilloConfig.IRemoteDeviceOscilloConfigController;
import eu.veltanix.xltp.RemoteDevice.OscilloConfig.IRemoteDeviceOscilloControllersManager;
import eu.veltanix.xltp.ui.fxMultiPageEditor.fxAlarmHistory.FXAlarmHistoryController;
import eu.veltanix.xltp.ui.fxMultiPageEditor.fxDeviceStatus.FXDeviceStatusController;
import eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.FXObjectsDictionaryController;
import eu.veltanix.xltp.ui.fxMultiPageEditor.fxOscilloscopeConfiguration.FXOscilloscopeConfigController;
import eu.veltanix.xltp.ui.fxMultiPageEditor.fxParamTable.FXParamTableController;

import javafx.fxml.FXML;
import javafx.scene.CacheHint;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;

public class FXMultiPageEditorController extends AbstractFXController {

	@FXML private FXParamTableController paramTableController;
	@FXML private FXDeviceStatusController deviceStatusController;
	@FXML private FXAlarmHistoryController alarmHistoryController;
	@FXML private FXOscilloscopeConfigController oscilloscopeConfigurationController;
	@FXML private FXObjectsDictionaryController objectsDictionaryController;

	@FXML private Tab oscilloscopeConfigTab;
	@FXML private Tab paramTableTab;
	@FXML private Tab deviceStatusTab;
	@FXML private Tab alarmHistoryTab;
	@FXML private Tab objectsDictionaryTab;

	@FXML private TabPane tabPane;

	@Inject private IEclipseContext context;

	@Inject private IRemoteDeviceOscilloControllersManager oscilloConfigService;

	@Override
	public void setProject(IProject project) {
		this.project = project;
	}

	@PostConstruct
	public void postConstruct() {
		// Makes this controller available to other context consumers; preDestroy removes it again.
		context.set(FXMultiPageEditorController.class, this);
		// Caches the tab pane's rendering, preferring speed over visual quality.
		tabPane.setCacheHint(CacheHint.SPEED);
		tabPane.setCache(true);

		paramTableController.setProject(project);
		deviceStatusController.setProject(project);
		alarmHistoryController.setProject(project);
		oscilloscopeConfigurationController.setProject(project);
		objectsDictionaryController.setProject(project);

		// The context entry set next is the only reference kept to this controller; preDestroy
		// reads it back from the context to release it.
		IRemoteDeviceOscilloConfigController oscilloConfigController=oscilloConfigService.getRemoteDeviceOscilloController(project);
		context.set(IRemoteDeviceOscilloConfigController.class, oscilloConfigController);

		// Set before the injections below so that sub-controllers requesting the
		// objects-dictionary controller can receive it.
		context.set(FXObjectsDictionaryController.class, objectsDictionaryController);
		ContextInjectionFactory.inject(paramTableController, context);
		ContextInjectionFactory.inject(deviceStatusController, context);
		ContextInjectionFactory.inject(alarmHistoryController, context);
		ContextInjectionFactory.inject(oscilloscopeConfigurationController, context);
		ContextInjectionFactory.inject(objectsDictionaryController, context);
		// Injects the oscilloscope controller only when it has no context yet; one that already
		// has a context is left untouched.
		if(oscilloConfigController.getContext()==null) {
			ContextInjectionFactory.inject(oscilloConfigController, context);
		}
	}

	@PreDestroy
	public void preDestroy() {
		// Uninjects the five sub-controllers; the oscilloscope config controller is not uninjected
		// here but returned to the manager below.
		ContextInjectionFactory.uninject(objectsDictionaryController, context);
		ContextInjectionFactory.uninject(paramTableController, context);
		ContextInjectionFactory.uninject(deviceStatusController, context);
		ContextInjectionFactory.uninject(alarmHistoryController, context);
		ContextInjectionFactory.uninject(oscilloscopeConfigurationController, context);
		context.remove(FXMultiPageEditorController.class);
		context.remove(FXObjectsDictionaryController.class);
		IRemoteDeviceOscilloConfigController oscilloConfigController=(IRemoteDeviceOscilloConfigController)context.get(IRemoteDeviceOscilloConfigController.class);
		oscilloConfigService.releaseRemoteDeviceOscilloController(project, oscilloConfigController);

	}

	public void initialize() {
		tabPane.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
		paramTableTab.setOnSelectionChanged(event->{
			paramTableController.setTabSelection(paramTableTab.isSelected());
		});
		deviceStatusTab.setOnSelectionChanged(event->{
			deviceStatusController.setTabSelection(deviceStatusTab.isSelected());
		});
		alarmHistoryTab.setOnSelectionChanged(event->{
			alarmHistoryController.setTabSelection(alarmHistoryTab.isSelected());
		});
		oscilloscopeConfigTab.setOnSelectionChanged(event->{
			oscilloscopeConfigurationController.setTabSelection(oscilloscopeConfigTab.isSelected());
		});
		objectsDictionaryTab.setOnSelectionChanged(event->{
			objectsDictionaryController.setTabSelection(objectsDictionaryTab.isSelected());
		});
	}

	public void sendVisibilityEvent(boolean parentVisibility) {
		// Only the parameter table gets visibility. It counts as visible only when the parent is
		// visible and its tab is selected, e.g. parent visible with another tab selected sends
		// false.
		paramTableController.sendVisibilityEvent(parentVisibility && paramTableTab.isSelected());
	}

	/**
	 * Matches the resource name against the device status, parameters and alarm history input
	 * names in that order, then any name ending in xoscxml. A non-matching name leaves the
	 * selection unchanged, and the objects-dictionary tab is never picked.
	 */
	public synchronized void switchEditor(IResource inputResource) {
		Tab selected=null;
		if(inputResource!=null) {
			if(inputResource.getName().equals(deviceStatusController.getInputName())){
				selected=deviceStatusTab;
			}
			else if(inputResource.getName().equals(paramTableController.getInputName())){
				selected=paramTableTab;
			}
			else if(inputResource.getName().equals(alarmHistoryController.getInputName())){
				selected=alarmHistoryTab;
			}
			else if(inputResource.getName().endsWith("xoscxml")) {
				selected=oscilloscopeConfigTab;
			}
			if(selected!=null) {
				tabPane.getSelectionModel().select(selected);
			}
		}else {
			// With no resource, device status is selected and its flag set directly, because the
			// selection listener fires only when the selection actually changes.
			tabPane.getSelectionModel().select(deviceStatusTab);
			deviceStatusController.setTabSelection(true);
		}
	}

	/**
	 * Maps the selected tab back to its controller's input name; the objects-dictionary tab falls
	 * through all branches and yields null.
	 */
	public String getActiveTabInputName() {
		String result=null;
		Tab selected=tabPane.getSelectionModel().getSelectedItem();
		if(selected.equals(deviceStatusTab)) {
			result=deviceStatusController.getInputName();
		}
		else if(selected.equals(paramTableTab)) {
			result=paramTableController.getInputName();
		}
		else if(selected.equals(alarmHistoryTab)) {
			result=alarmHistoryController.getInputName();
		}
		else if(selected.equals(oscilloscopeConfigTab)) {
			result=oscilloscopeConfigurationController.getInputName();
		}

		return result;
	}

	/**
	 * Only the parameter table and objects dictionary have a save step here.
	 */
	public void saveChanges() {
		paramTableController.saveChanges();
        objectsDictionaryController.saveChanges();
    }

    public void setFxFocus() {
        tabPane.requestFocus();
    }

    public void changeSelectionToOscilloscopeTab() {
        tabPane.getSelectionModel().select(oscilloscopeConfigTab);
    }

    public void commitPendingChanges() {
        objectsDictionaryController.commitPendingChanges();
    }
}
