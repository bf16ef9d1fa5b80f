/*
 * Holds the bundle context from start until stop, so code without a context of its own can reach
 * it through getContext.
 */
package eu.veltanix.xltp;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	private static BundleContext currentContext;

	public static BundleContext getContext() {
		return currentContext;
	}

	public void start(BundleContext context) throws Exception {
		currentContext = context;
	}

	public void stop(BundleContext context) throws Exception {
		// Clears the field only when the context being stopped is the one stored.
		if (currentContext == context) {
			currentContext = null;
		}
	}
}
