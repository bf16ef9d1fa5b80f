/*
 * Entry point of the Eclipse application. When the arguments contain -xltpConsoleMode, it sets the
 * console-mode system property, gets IXltpIDEConsoleMode through Activator's bundle context and
 * exits the JVM with the returned status, so start never returns on that path. Otherwise it starts
 * XltpIDEApplication and returns that application's result.
 */
package eu.veltanix.xltp;

import java.util.Arrays;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.osgi.framework.ServiceReference;

@SuppressWarnings("restriction")
public class XltpIde implements IApplication {

	private IApplication application;
	/* (non-Javadoc)
	 * @see org.eclipse.equinox.app.IApplication#start(org.eclipse.equinox.app.IApplicationContext)
	 */
	@Override
	public Object start(IApplicationContext context) throws Exception {
		Object result = null;
		String[] args = (String[]) context.getArguments().get("application.args");
		List<String> argsList = Arrays.asList(args);

		if(!argsList.contains("-xltpConsoleMode")) {
			application = new XltpIDEApplication();
			result = application.start(context);
		} else {
			System.setProperty("eu.veltanix.xltp.consoleMode", "true");
			ServiceReference<IXltpIDEConsoleMode> serviceReference = Activator.getContext().getServiceReference(IXltpIDEConsoleMode.class);
			IXltpIDEConsoleMode service = Activator.getContext().getService(serviceReference);
			int status = service.executeConsoleMode(args);
			System.exit(status);
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.equinox.app.IApplication#stop()
	 */
	@Override
	public void stop() {
		// application is set only on the IDE path, so stop does nothing after console mode.
		if (application != null) {
			application.stop();
		}
	}
}
