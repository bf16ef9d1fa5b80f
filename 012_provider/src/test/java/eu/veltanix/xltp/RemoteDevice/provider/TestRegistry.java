/*
 * Stands in for the OSGi service registry: register files a service under the name of every
 * interface it provides, and the BundleContext proxy answers lookups from those two maps.
 * Listeners added through the context hear of each registration once the maps are updated. The
 * maps and the id counter are guarded by the registry's monitor, which the proxy handler also
 * takes, and only the last service registered under an interface is found by name.
 */
package eu.veltanix.xltp.RemoteDevice.provider;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;

/**
 * Test fixture: the service registry DS fills at run time, seen through a {@link BundleContext}. The bundles'
 * Activators, the e4 service contexts and the DS activate methods that take a BundleContext get this one, and
 * find here the components the tests have wired.
 */
final class TestRegistry {

	private final Map<String, ServiceReference<?>> references = new LinkedHashMap<>();
	private final Map<ServiceReference<?>, Object> services = new LinkedHashMap<>();
	private final List<ServiceListener> listeners = new CopyOnWriteArrayList<>();
	/**
	 * Ids start at 1 and grow by one per reference; only newReference advances the counter, and
	 * only register calls it, under the registry's lock.
	 */
	private long nextId = 1;

	final BundleContext context = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { BundleContext.class }, (proxy, method, args) -> {
				switch (method.getName()) {
				case "getServiceReference":
					// A Class argument is looked up by its name, so lookups by Class and by String
					// find the same reference.
					return reference(args[0] instanceof Class ? ((Class<?>) args[0]).getName() : (String) args[0]);
				case "getServiceReferences":
				case "getAllServiceReferences": {
					ServiceReference<?> ref = reference(args[0] instanceof Class ? ((Class<?>) args[0]).getName() : (String) args[0]);
					// The Class form of getServiceReferences returns a collection, and the String
					// form an array, or null when nothing is found; the filter argument is not
					// read, and at most one reference comes back.
					if (args[0] instanceof Class) {
						return ref == null ? List.of() : List.of(ref);
					}
					return ref == null ? null : new ServiceReference<?>[] { ref };
				}
				case "getService":
					// Inside the lambda, this is the enclosing registry, so the lookup takes the
					// same lock as register.
					synchronized (this) {
						return services.get(args[0]);
					}
				case "ungetService":
					return Boolean.TRUE;
				case "addServiceListener":
					listeners.add((ServiceListener) args[0]);
					return null;
				case "removeServiceListener":
					listeners.remove(args[0]);
					return null;
				case "addBundleListener":
				case "removeBundleListener":
					return null;
				case "getProperty":
					return System.getProperty((String) args[0]);
				case "getBundle":
					return bundle();
				case "hashCode":
					return System.identityHashCode(proxy);
				case "equals":
					return proxy == args[0];
				case "toString":
					return "TestRegistry";
				default:
					throw new UnsupportedOperationException(method.getName());
				}
			});

	/**
	 * Registers a component under the interfaces it provides, as DS does once its references are bound and it is
	 * activated.
	 */
	<T> T register(T service, Class<?>... provides) {
		return register(service, Map.of(), provides);
	}

	/** registers a component with service properties */
	<T> T register(T service, Map<String, Object> properties, Class<?>... provides) {
		List<ServiceEvent> events = new ArrayList<>();
		// Each interface gets its own reference and id, all mapped to the one service object; a
		// later registration under the same interface replaces the earlier entry in references.
		synchronized (this) {
			for (Class<?> name : provides) {
				ServiceReference<?> ref = newReference(name.getName(), properties);
				references.put(name.getName(), ref);
				services.put(ref, service);
				events.add(new ServiceEvent(ServiceEvent.REGISTERED, ref));
			}
		}
		// Listeners run after the lock is released, so no listener code runs while the registry is
		// locked.
		for (ServiceEvent event : events) {
			for (ServiceListener listener : listeners) {
				listener.serviceChanged(event);
			}
		}
		return service;
	}

	@SuppressWarnings("unchecked")
	<T> T get(Class<T> name) {
		synchronized (this) {
			// Gives null when nothing is registered under the class's name.
			return (T) services.get(references.get(name.getName()));
		}
	}

	private synchronized ServiceReference<?> reference(String name) {
		return references.get(name);
	}

	private ServiceReference<?> newReference(String name, Map<String, Object> serviceProperties) {
		Hashtable<String, Object> properties = new Hashtable<>(serviceProperties);
		// The caller's properties are copied first, so objectClass, service.id and service.ranking
		// override any same-named keys they hold.
		properties.put(Constants.OBJECTCLASS, new String[] { name });
		properties.put(Constants.SERVICE_ID, nextId++);
		properties.put(Constants.SERVICE_RANKING, 0);
		return (ServiceReference<?>) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ServiceReference.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getProperty":
						return properties.get(args[0]);
					case "getPropertyKeys":
						return properties.keySet().toArray(new String[0]);
					case "getProperties":
						return properties;
					case "getBundle":
						return bundle();
					case "isAssignableTo":
						return Boolean.TRUE;
					// All rankings are 0, so the lower id ranks higher: a reference with id 1
					// compared to one with id 2 gives compare(2, 1) = 1, making it the greater.
					case "compareTo":
						return Long.compare((Long) ((ServiceReference<?>) args[0]).getProperty(Constants.SERVICE_ID),
								(Long) properties.get(Constants.SERVICE_ID));
					case "hashCode":
						return System.identityHashCode(proxy);
					case "equals":
						return proxy == args[0];
					case "toString":
						return "ServiceReference " + name;
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});
	}

	private Bundle bundle() {
		// A fresh proxy is built on each call; its getBundleContext leads back to this registry's
		// context.
		return (Bundle) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Bundle.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getSymbolicName":
						return "eu.veltanix.xltp.RemoteDevice.provider.test";
					case "getBundleId":
						return 1L;
					case "getBundleContext":
						return context;
					case "getState":
						return Bundle.ACTIVE;
					case "hashCode":
						return 1;
					case "equals":
						return proxy == args[0];
					case "toString":
						return "TestBundle";
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});
	}
}
