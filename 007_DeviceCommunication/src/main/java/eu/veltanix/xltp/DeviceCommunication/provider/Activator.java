package eu.veltanix.xltp.DeviceCommunication.provider;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Bundle Activator. It keeps the bundle context while the bundle is active: the native wrappers and their
 * callbacks use it to look up the services they need.
 */
public class Activator implements BundleActivator {

	private static BundleContext currentContext;

	public static BundleContext getContext() {
		return currentContext;
	}

	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		currentContext = context;
	}

	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		if (currentContext == context) {
			currentContext = null;
		}
	}

}
