/*
 * Hands out one shared oscilloscope configuration controller per Eclipse project and keeps it
 * alive while callers still hold it. Each project gets a lazily created semaphore of 100 permits
 * that serves as a reference count. getRemoteDeviceOscilloController takes a permit and creates
 * the controller on first use. releaseRemoteDeviceOscilloController gives a permit back and drops
 * the controller once all permits are free again, so every get should be paired with one release
 * for the same project.
 */
package eu.veltanix.xltp.RemoteDevice.provider.OscilloConfig;

import eu.veltanix.xltp.RemoteDevice.OscilloConfig.IRemoteDeviceOscilloConfigController;
import eu.veltanix.xltp.RemoteDevice.OscilloConfig.IRemoteDeviceOscilloControllersManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component
public class RemoteDeviceOscilloControllersManager implements IRemoteDeviceOscilloControllersManager {
	/**
	 * Upper bound on simultaneous holders per project; a caller beyond this count blocks in
	 * acquire until another holder releases.
	 */
	private final int SEMAPHORE_MAX_COUNT = 100;

	private Map<IProject, IRemoteDeviceOscilloConfigController> controllersMap;
	private Map<IProject, Semaphore> countingAccessesMap = new HashMap<>();

	@Activate
	public synchronized void activate() {

	}

	@Deactivate
	public synchronized void deactivate() {

	}

	public RemoteDeviceOscilloControllersManager() {
		controllersMap = new HashMap<>();
	}

	private void acquireSemaphore(IProject project) {
		try {
			Semaphore sem = getSemaphoreFromMap(project);
			sem.acquire();
		} catch (InterruptedException e) {
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
	}

	private boolean releaseSemaphore(IProject project) {
		Semaphore sem = getSemaphoreFromMap(project);
		sem.release();
		// Returns true only when no holder remains: after two gets the semaphore has 98 permits,
		// the first release brings it to 99 (false), and the second brings it to 100 (true).
		if (sem.availablePermits() == SEMAPHORE_MAX_COUNT)
			return true;
		return false;
	}

	/**
	 * Semaphores are created on first use and never removed from the map, so a project that is
	 * used again later starts from the full count.
	 */
	private Semaphore getSemaphoreFromMap(IProject project) {
		if (!countingAccessesMap.containsKey(project)) {
			countingAccessesMap.put(project, new Semaphore(SEMAPHORE_MAX_COUNT));
		}
		return countingAccessesMap.get(project);
	}

	public IRemoteDeviceOscilloConfigController getRemoteDeviceOscilloController(IProject project) {
		acquireSemaphore(project);
		if (!controllersMap.containsKey(project)) {
			IRemoteDeviceOscilloConfigController controller = new RemoteDeviceOscilloConfigController(project);
			controllersMap.put(project, controller);
		}
		return controllersMap.get(project);
	}

	public void releaseRemoteDeviceOscilloController(IProject project, IRemoteDeviceOscilloConfigController controller) {
		// If the project has no controller, the short-circuit skips releaseSemaphore, so no permit
		// is given back.
		if (controllersMap.containsKey(project) && releaseSemaphore(project)) {
			controllersMap.remove(project, controller);
			if (controller.getContext() != null)
				ContextInjectionFactory.uninject(controller, (IEclipseContext) controller.getContext());
		}
	}

}
