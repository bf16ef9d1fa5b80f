/*
 * Hands out a RemoteDeviceImageController for a project, registered as a declarative-services
 * component under IRemoteDeviceImageManager.
 */
package eu.veltanix.xltp.RemoteDevice.provider;

import eu.veltanix.xltp.RemoteDevice.IRemoteDeviceImageController;
import eu.veltanix.xltp.RemoteDevice.IRemoteDeviceImageManager;

import org.eclipse.core.resources.IProject;
import org.osgi.service.component.annotations.Component;

@Component
public class RemoteDeviceImageManager implements IRemoteDeviceImageManager {
 
	@Override
	public IRemoteDeviceImageController getRemoteDeviceImageController(IProject project) {
		IRemoteDeviceImageController result ;
		// Nothing is cached, so two calls for the same project return two separate controllers.
		result = new RemoteDeviceImageController(project);
		return result;
	}

}
