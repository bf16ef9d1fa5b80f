package eu.veltanix.xltp.RemoteDevice.provider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.e4.core.di.IInjector;
import org.eclipse.e4.core.di.extensions.EventTopic;
import org.eclipse.e4.core.di.suppliers.ExtendedObjectSupplier;
import org.eclipse.e4.core.di.suppliers.IObjectDescriptor;
import org.eclipse.e4.core.di.suppliers.IRequestor;
import org.eclipse.e4.core.internal.di.osgi.ProviderHelper;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

/**
 * Test fixture: what the e4 extension bundle does at run time for {@code @EventTopic} parameters, without the
 * OSGi runtime. A method injected with an event topic is subscribed on the {@link TestBus} and called again with
 * each event published there.
 */
@SuppressWarnings("restriction")
final class EventTopicSupplier extends ExtendedObjectSupplier {

	/** Makes the injector find this supplier for {@code @EventTopic}, as the DS component does at run time. */
	private static final class Registration extends ProviderHelper {
		/**
		 * Keyed by the annotation's class name; a later supplier replaces an earlier one.
		 */
		static void add(ExtendedObjectSupplier supplier) {
			synchronized (extendedSuppliers) {
				extendedSuppliers.put(EventTopic.class.getName(), supplier);
			}
		}
	}

	private final TestBus bus;
	private final Map<IRequestor, EventHandler> handlers = new ConcurrentHashMap<>();
	private final ThreadLocal<Event> current = new ThreadLocal<>();

	EventTopicSupplier(TestBus bus) {
		this.bus = bus;
		Registration.add(this);
	}

	@Override
	public Object get(IObjectDescriptor descriptor, IRequestor requestor, boolean track, boolean group) {
		String topic = descriptor.getQualifier(EventTopic.class).value();
		// Subscribes once per requestor and only when it is tracked.
		if (track && requestor != null && !handlers.containsKey(requestor)) {
			EventHandler handler = event -> {
				// A disposed requestor is unsubscribed on its next event and that event is not
				// delivered.
				if (!requestor.isValid()) {
					bus.unsubscribe(handlers.remove(requestor));
					return;
				}
				// The event is visible only to this thread while the requestor resolves and runs,
				// and is cleared even when it throws.
				current.set(event);
				try {
					requestor.resolveArguments(false);
					requestor.execute();
				} finally {
					current.remove();
				}
			};
			handlers.put(requestor, handler);
			bus.subscribe(topic, handler);
		}
		Event event = current.get();
		// Outside a delivery or for another topic the method is not called with an event.
		return event != null && TestBus.matches(topic, event.getTopic()) ? event : IInjector.NOT_A_VALUE;
	}
}
