package eu.veltanix.xltp.RemoteDevice.provider;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;

/**
 * Test fixture: the event bus of the runtime, the OSGi {@link EventAdmin} the device callbacks send on and the
 * e4 {@link IEventBroker} the models post their answers on, one bus as in Equinox. Posted events are delivered
 * in order on one thread, sent events on the caller's thread. Every delivered event is kept so that a test can
 * wait for the answer it expects.
 */
final class TestBus implements EventAdmin, IEventBroker {

	private static final class Subscription {
		final String topic;
		final EventHandler handler;

		Subscription(String topic, EventHandler handler) {
			this.topic = topic;
			this.handler = handler;
		}
	}

	/**
	 * Copy-on-write, so delivery iterates over a snapshot while handlers subscribe or unsubscribe.
	 */
	private final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();
	/**
	 * Guarded by its own monitor and never cleared: await and all see every event of the run.
	 */
	private final List<Event> delivered = new ArrayList<>();
	/**
	 * One thread, so posted events are delivered in the order they were posted; as a daemon thread
	 * it does not keep the JVM alive.
	 */
	private final ExecutorService poster = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "TestBus");
		thread.setDaemon(true);
		return thread;
	});

	static boolean matches(String pattern, String topic) {
		if (pattern.equals("*") || pattern.equals(topic)) {
			return true;
		}
		return pattern.endsWith("/*") && topic.startsWith(pattern.substring(0, pattern.length() - 1));
	}

	@Override
	public void postEvent(Event event) {
		poster.execute(() -> deliver(event));
	}

	@Override
	public void sendEvent(Event event) {
		deliver(event);
	}

	private void deliver(Event event) {
		synchronized (delivered) {
			delivered.add(event);
			// The event is recorded and waiters woken before handlers run; the handlers run
			// outside the lock.
			delivered.notifyAll();
		}
		for (Subscription subscription : subscriptions) {
			if (matches(subscription.topic, event.getTopic())) {
				subscription.handler.handleEvent(event);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static Event newEvent(String topic, Object data) {
		// A Map is taken as the event's properties; any other value goes under IEventBroker.DATA.
		if (data instanceof Map) {
			return new Event(topic, (Map<String, ?>) data);
		}
		Hashtable<String, Object> properties = new Hashtable<>();
		properties.put(EventConstants.EVENT_TOPIC, topic);
		if (data != null) {
			properties.put(IEventBroker.DATA, data);
		}
		return new Event(topic, (Map<String, ?>) properties);
	}

	@Override
	public boolean send(String topic, Object data) {
		sendEvent(newEvent(topic, data));
		return true;
	}

	@Override
	public boolean post(String topic, Object data) {
		postEvent(newEvent(topic, data));
		return true;
	}

	@Override
	public boolean subscribe(String topic, EventHandler eventHandler) {
		subscriptions.add(new Subscription(topic, eventHandler));
		return true;
	}

	@Override
	public boolean subscribe(String topic, String filter, EventHandler eventHandler, boolean headless) {
		// The filter and headless are ignored.
		return subscribe(topic, eventHandler);
	}

	@Override
	public boolean unsubscribe(EventHandler eventHandler) {
		// Matches the handler by identity and removes all of its subscriptions.
		return subscriptions.removeIf(subscription -> subscription.handler == eventHandler);
	}

	/**
	 * Waits for an event on the topic that carries the given project (under any of the keys the models use) and
	 * satisfies the condition. Events already delivered count.
	 */
	Event await(String topic, Object project, Predicate<Event> condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		synchronized (delivered) {
			// Kept across waits, so each event is tested only once.
			int index = 0;
			while (true) {
				for (; index < delivered.size(); index++) {
					Event event = delivered.get(index);
					if (event.getTopic().equals(topic) && (project == null || isFor(event, project))
							&& condition.test(event)) {
						return event;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return null;
				}
				try {
					// Releases the lock until a delivery or the timeout; after any wake-up the
					// time left is worked out again.
					delivered.wait(left);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return null;
				}
			}
		}
	}

	Event await(String topic, Object project, long timeoutMillis) {
		return await(topic, project, event -> true, timeoutMillis);
	}

	/** The events on the topic for the project delivered so far. */
	List<Event> all(String topic, Object project) {
		List<Event> result = new ArrayList<>();
		synchronized (delivered) {
			for (Event event : delivered) {
				if (event.getTopic().equals(topic) && (project == null || isFor(event, project))) {
					result.add(event);
				}
			}
		}
		return result;
	}

	/**
	 * The models put the project under either of these two keys.
	 */
	private static boolean isFor(Event event, Object project) {
		return Objects.equals(event.getProperty("SELECTED_PROJECT"), project)
				|| Objects.equals(event.getProperty("Selected Project"), project);
	}
}
