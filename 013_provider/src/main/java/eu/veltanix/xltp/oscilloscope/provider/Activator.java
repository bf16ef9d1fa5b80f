package eu.veltanix.xltp.oscilloscope.provider;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Bundle Activator of the oscilloscope provider. It keeps the bundle context
 * while the bundle is active: the waveform editor builds its service context
 * from it.
 */
public class Activator implements BundleActivator {

	private static BundleContext currentContext;

	/**
	 * Gets the bundle context.
	 *
	 * @return the bundle context, null while the bundle is not active.
	 */
	public static BundleContext getContext() {
		return currentContext;
	}

	/**
	 * Activates the bundle.
	 *
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		currentContext = context;
	}

	/**
	 * Deactivates the bundle.
	 *
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		if (currentContext == context) {
			currentContext = null;
		}
	}
}
