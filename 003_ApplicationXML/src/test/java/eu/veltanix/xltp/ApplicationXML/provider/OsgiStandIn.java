package eu.veltanix.xltp.ApplicationXML.provider;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.connect.FrameworkUtilHelper;

/**
 * Test stand-in for the two OSGi lookups 003 makes outside DS: the bundle context its
 * Activator keeps (services by interface) and the bundle FrameworkUtil finds for a
 * class (entries of the bundle root, here the class path). Registered for FrameworkUtil
 * through META-INF/services.
 */
public class OsgiStandIn implements FrameworkUtilHelper {

	/**
	 * @return a bundle context whose getServiceReference/getService serve the given services
	 */
	public static BundleContext bundleContext(Map<Class<?>, Object> services) {
		// Only the two calls the Activator makes are answered. Any other BundleContext method
		// throws, so a new lookup shows up at once.
		InvocationHandler handler = (proxy, method, args) -> {
			switch (method.getName()) {
			case "getServiceReference":
				Class<?> serviceClass = (Class<?>) args[0];
				// This reference answers nothing but toString, which returns the service interface
				// name; getService matches that name against the map keys.
				return Proxy.newProxyInstance(OsgiStandIn.class.getClassLoader(), new Class<?>[] { ServiceReference.class },
						(p, m, a) -> m.getName().equals("toString") ? serviceClass.getName() : null);
			case "getService":
				// An interface that is not in the map yields null, as getService does for a
				// service that is not registered.
				return services.entrySet().stream().filter(e -> e.getKey().getName().equals(args[0].toString()))
						.map(Map.Entry::getValue).findFirst().orElse(null);
			default:
				throw new UnsupportedOperationException(method.getName());
			}
		};
		return (BundleContext) Proxy.newProxyInstance(OsgiStandIn.class.getClassLoader(), new Class<?>[] { BundleContext.class }, handler);
	}

	@Override
	public Optional<Bundle> getBundle(Class<?> classFromBundle) {
		// Only classes of the 003 packages get a bundle, so classes of other bundles are never
		// served entries from this class path.
		if (!classFromBundle.getName().startsWith("eu.veltanix.xltp.ApplicationXML.")) {
			return Optional.empty();
		}
		InvocationHandler handler = (proxy, method, args) -> {
			if (method.getName().equals("getEntryPaths")) {
				String path = (String) args[0];
				URL folder = classFromBundle.getClassLoader().getResource(path);
				List<String> entries = new ArrayList<>();
				// A missing folder yields an empty enumeration, not null.
				if (folder != null) {
					// new File(URI) accepts only file: URLs, so the folder must lie unpacked on
					// disk. Entries are path plus name: "xml/" and "a.xsd" give "xml/a.xsd", so
					// the path is expected to end in '/'.
					for (String name : new File(folder.toURI()).list()) {
						entries.add(path + name);
					}
				}
				return Collections.enumeration(entries);
			}
			throw new UnsupportedOperationException(method.getName());
		};
		return Optional.of((Bundle) Proxy.newProxyInstance(OsgiStandIn.class.getClassLoader(), new Class<?>[] { Bundle.class }, handler));
	}
}
