package eu.veltanix.xltp.ApplicationXML.provider;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Bundle Activator. It is invoked by the OSGi framework when the bundle is
 * started and stopped, and keeps the bundle context while the bundle is
 * active.
 */
public class Activator implements BundleActivator {

    private static BundleContext currentContext;

    /**
     * Gets the bundle context.
     *
     * @return the bundle context.
     */
    public static BundleContext getContext() {
        return currentContext;
    }

    /**
     * Activates the bundle.
     *
     * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception {
        currentContext = context;
    }

    /**
     * Deactivates the bundle.
     *
     * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception {
        if (currentContext == context) {
            currentContext = null;
        }
    }
}
