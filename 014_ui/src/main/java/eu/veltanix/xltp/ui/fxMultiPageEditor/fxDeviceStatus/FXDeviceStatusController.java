/*
 * Drives a device status page made of a device info sub-controller and an alarms sub-controller.
 * postConstruct obtains an info/status controller from the manager, keyed by project and this
 * page, and publishes it in the Eclipse context. It then gives both sub-controllers the project
 * and injects them. preDestroy undoes these steps in reverse, and tab selection changes are
 * forwarded to the info/status controller.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxDeviceStatus;

import eu.veltanix.xltp.Project.IDeviceStatusFilesService;
import eu.veltanix.xltp.RemoteDevice.InfoStatus.IRemoteDeviceInfoStatusController;
import eu.veltanix.xltp.RemoteDevice.InfoStatus.IRemoteDeviceInfoStatusManager;
import eu.veltanix.xltp.ui.fxMultiPageEditor.AbstractFXController;

import javafx.fxml.FXML;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.core.resources.IProject;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;

public class FXDeviceStatusController extends AbstractFXController {

	@FXML private FXDeviceInfoController deviceInfoController;
	@FXML private FXDeviceAlarmsController deviceAlarmsController;

	@Inject private IEclipseContext context;

	@Inject private IDeviceStatusFilesService xltpXMLDeviceStatusFileService;
	@Inject private IRemoteDeviceInfoStatusManager deviceInfoStatusManager;

	private IRemoteDeviceInfoStatusController deviceInfoStatusController;

	@Override
	public void setProject(IProject project) {
		super.setProject(project);
	}

	@PostConstruct
	public void postConstruct() {
		// The controller must be in the context before injection, or the sub-controllers' injected
		// IRemoteDeviceInfoStatusController would not resolve. The project is set first because
		// their startup requests and event filters use it.
		deviceInfoStatusController = deviceInfoStatusManager.getControllerForProject(project, this);

		context.set(IRemoteDeviceInfoStatusController.class, deviceInfoStatusController);
		// sub-controllers get the project and the context injection explicitly
		deviceInfoController.setProject(project);
		deviceAlarmsController.setProject(project);
		ContextInjectionFactory.inject(deviceInfoController, context);
		ContextInjectionFactory.inject(deviceAlarmsController, context);
	}

	@PreDestroy
	public void preDestroy() {
		// Uninjecting first lets the sub-controllers' preDestroy run while the shared controller
		// is still present; only then is it removed and released.
		ContextInjectionFactory.uninject(deviceInfoController, context);
		ContextInjectionFactory.uninject(deviceAlarmsController, context);
		context.remove(IRemoteDeviceInfoStatusController.class);
		deviceInfoStatusManager.releaseControllerForProject(project, this);
		deviceInfoStatusController = null;
	}



	public String getInputName() {
		return xltpXMLDeviceStatusFileService.getLinkResource(project).getName();
	}

	@Override
	public void setTabSelection(boolean isTabSelected) {
		// This works only between postConstruct and preDestroy, while deviceInfoStatusController
		// is set.
		deviceInfoStatusController.changeModelVisibility(isTabSelected);
	}


}
