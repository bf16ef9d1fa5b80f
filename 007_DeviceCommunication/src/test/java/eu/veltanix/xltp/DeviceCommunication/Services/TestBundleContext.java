/*
 * Gives components a BundleContext proxy whose service lookups read a map from interface name to
 * service, filled by register. getServiceReference makes a reference proxy that carries only the
 * name as objectClass. getService reads that property back to find the service, so references and
 * services are joined by name alone. Listener calls do nothing, properties come from system
 * properties, and any other method throws.
 */
package eu.veltanix.xltp.DeviceCommunication.Services;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The part of an OSGi bundle context that the components look services up with, backed by a map from
 * service interface name to service, as the framework's registry would answer it.
 */
public class TestBundleContext implements InvocationHandler {

	/**
	 * Keyed by fully qualified interface name; registering the same interface again replaces the
	 * earlier service.
	 */
	private final Map<String, Object> services = new ConcurrentHashMap<>();
	/**
	 * Built once with this as handler, so every call on the context reaches invoke.
	 */
	private final BundleContext context = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { BundleContext.class }, this);

	public BundleContext getContext() {
		return context;
	}

	/**
	 * Registers a service under its interface, as DS does for a component that provides it.
	 */
	public <T> void register(Class<T> type, T service) {
		services.put(type.getName(), service);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		switch (method.getName()) {
		case "getServiceReference":
			return reference(args[0]);
		case "getServiceReferences":
		case "getAllServiceReferences":
			ServiceReference<?> ref = reference(args[0]);
			// The plural lookups give a one-element array, or null when nothing is registered
			// under the name; the filter argument is not used.
			return ref == null ? null : new ServiceReference<?>[] { ref };
		case "getService":
			return services.get(((ServiceReference<?>) args[0]).getProperty("objectClass"));
		case "ungetService":
			return true;
		case "addServiceListener":
		case "removeServiceListener":
		case "addBundleListener":
		case "removeBundleListener":
			return null;
		case "getProperty":
			return System.getProperty((String) args[0]);
		case "hashCode":
			return System.identityHashCode(proxy);
		case "equals":
			return proxy == args[0];
		case "toString":
			return "TestBundleContext" + services.keySet();
		default:
			// A call the components make but this map does not model fails at once, naming the
			// method.
			throw new UnsupportedOperationException(method.getName());
		}
	}

	private ServiceReference<?> reference(Object clazz) {
		// Takes a Class or a String, so register(EventAdmin.class, x) stores
		// "org.osgi.service.event.EventAdmin" and either lookup form finds it.
		String name = clazz instanceof Class ? ((Class<?>) clazz).getName() : (String) clazz;
		if (!services.containsKey(name)) {
			return null;
		}
		// Each lookup makes a new proxy: two references for one name share a hashCode but are not
		// equal.
		return (ServiceReference<?>) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ServiceReference.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getProperty":
						return "objectClass".equals(a[0]) ? name : null;
					case "hashCode":
						return name.hashCode();
					case "equals":
						return p == a[0];
					case "toString":
						return "ServiceReference[" + name + "]";
					default:
						throw new UnsupportedOperationException(m.getName());
					}
				});
	}
}
