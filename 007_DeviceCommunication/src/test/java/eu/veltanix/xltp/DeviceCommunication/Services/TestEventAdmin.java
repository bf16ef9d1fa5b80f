package eu.veltanix.xltp.DeviceCommunication.Services;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

/**
 * An event admin that keeps the events sent or posted until a test takes them.
 */
public class TestEventAdmin implements EventAdmin {

	private final List<Event> pending = new ArrayList<>();

	@Override
	public void postEvent(Event event) {
		// Posted events are kept like sent ones, in the same list and in the order they came.
		sendEvent(event);
	}

	@Override
	public synchronized void sendEvent(Event event) {
		pending.add(event);
		notifyAll();
	}

	/**
	 * Takes the first event that matches, waiting for it if none came yet.
	 * @return the event, or null when none came within the timeout
	 */
	public synchronized Event await(Predicate<Event> filter, long timeoutMillis) throws InterruptedException {
		// The deadline is fixed once, so wakeups for events that do not match never extend the
		// total wait.
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			for (Iterator<Event> it = pending.iterator(); it.hasNext();) {
				Event event = it.next();
				if (filter.test(event)) {
					// Removed, so one event satisfies only one await; events that do not match
					// stay pending for later calls.
					it.remove();
					return event;
				}
			}
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return null;
			}
			wait(left);
		}
	}
}
