/*
 * Checks which project RemoteDeviceConnectionTest asks about for each kind of receiver.
 * testerWithConnected plants a BundleContext proxy in the static Activator.context field. Through
 * that context the tester gets a status service proxy, which records in asked every project it is
 * asked about and answers true for only one of them. clearContext empties the field again after
 * each test.
 */
package eu.veltanix.xltp.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.veltanix.xltp.DeviceCommunication.IDeviceStatusService;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;

/** The property tester that enables the device items: which project a receiver stands for. */
class RemoteDeviceConnectionTestTest {

	private final List<IProject> asked = new ArrayList<>();

	/**
	 * Proxy that answers each method by its name from answers, and null for any name not in the
	 * map; hashCode and equals go by identity, so distinct fakes stay distinct in list
	 * comparisons.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T fake(Class<T> type, Map<String, Object> answers) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> switch (method.getName()) {
				case "hashCode" -> System.identityHashCode(proxy);
				case "equals" -> proxy == args[0];
				default -> answers.get(method.getName());
				});
	}

	private RemoteDeviceConnectionTest testerWithConnected(IProject connected) throws Exception {
		IDeviceStatusService statusService = (IDeviceStatusService) Proxy.newProxyInstance(
				IDeviceStatusService.class.getClassLoader(), new Class<?>[] { IDeviceStatusService.class },
				(proxy, method, args) -> {
					asked.add((IProject) args[0]);
					// Any call on the service counts as a query about its first argument; it is
					// true only for connected, so with null no project passed in is connected.
					return args[0] == connected;
				});
		BundleContext context = (BundleContext) Proxy.newProxyInstance(BundleContext.class.getClassLoader(),
				new Class<?>[] { BundleContext.class },
				(proxy, method, args) -> method.getName().equals("getService") ? statusService : null);
		// Set by reflection so the tester finds this context as though the bundle had started.
		Field contextField = Activator.class.getDeclaredField("context");
		contextField.setAccessible(true);
		contextField.set(null, context);
		return new RemoteDeviceConnectionTest();
	}

	@AfterEach
	void clearContext() throws Exception {
		// Cleared so one test's context never reaches another.
		Field contextField = Activator.class.getDeclaredField("context");
		contextField.setAccessible(true);
		contextField.set(null, null);
	}

	@Test
	void aProjectAFileOrAMarkerAsksForTheConnectionOfItsProject() throws Exception {
		IProject connected = fake(IProject.class, Map.of());
		IProject other = fake(IProject.class, Map.of());
		RemoteDeviceConnectionTest tester = testerWithConnected(connected);

		assertTrue(tester.test(connected, "isRemoteDeviceConnected", null, null));
		assertFalse(tester.test(other, "isRemoteDeviceConnected", null, null));

		IFile file = fake(IFile.class, Map.of("getProject", connected));
		assertTrue(tester.test(new TreeSelection(new TreePath(new Object[] { file })), null, null, null));

		IMarker marker = fake(IMarker.class, Map.of("getResource", file));
		// The marker is reachable only through getAdapter; the tester has to go from item to
		// marker, getResource, file and getProject.
		IAdaptable markerItem = new IAdaptable() {
			@Override
			public <T> T getAdapter(Class<T> adapter) {
				return adapter == IMarker.class ? adapter.cast(marker) : null;
			}
		};
		assertTrue(tester.test(new TreeSelection(new TreePath(new Object[] { markerItem })), null, null, null));

		// One query per call, in call order: each receiver was resolved to exactly one project.
		assertEquals(List.of(connected, other, connected, connected), asked);
	}

	@Test
	void anythingElseIsNotConnectedWithoutAsking() throws Exception {
		RemoteDeviceConnectionTest tester = testerWithConnected(null);

		// A plain string and an empty selection are false without the status service being asked.
		assertFalse(tester.test("not a resource", null, null, null));
		assertFalse(tester.test(TreeSelection.EMPTY, null, null, null));
		assertTrue(asked.isEmpty());
	}
}
