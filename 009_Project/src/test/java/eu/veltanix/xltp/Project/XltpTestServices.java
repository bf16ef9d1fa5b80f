/*
 * Starts an embedded OSGi framework once and builds the ApplicationXML provider's services by
 * hand, calling setters before activate in dependency order. Three of them are registered under
 * their interfaces, and the project bundle's Activator is then started with the framework's
 * context. start keeps that context in a static field under synchronization, so later calls from
 * other test classes get the same one. project builds proxies of IProject and IProjectDescription
 * that answer only the few calls the annotation services need.
 */
package eu.veltanix.xltp.Project;

import eu.veltanix.xltp.ApplicationXML.IXltpXMLManager;
import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.IXltpXMLVisitorsService;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXltpXMLNodeValidation;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML.VariableDataConversion;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML.XltpXMLManager;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML.XltpXMLNodeValidation;
import eu.veltanix.xltp.ApplicationXML.provider.MD5Calculator;
import eu.veltanix.xltp.ApplicationXML.visitors.ParamTable.XltpXMLVisitorsService;
import eu.veltanix.xltp.Project.provider.Activator;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * The services the XLTP C parser and inspector look up: those of the ApplicationXML provider, created and
 * wired as Declarative Services does, registered in an embedded OSGi framework whose context is the one of
 * this bundle's activator. As {@link FrameworkUtilHelper} it gives the framework's bundle for the classes
 * of the XLTP IDE, which the tests load from the class path.
 */
public class XltpTestServices implements FrameworkUtilHelper {

	/**
	 * Nature IDs passed to project() to choose which annotation keywords and rules apply.
	 */
	public static final String XLTP_NATURE = "eu.veltanix.xltp.Project.provider.XltpNature";
	public static final String XLTP_C_NATURE = "eu.veltanix.xltp.Project.provider.XltpCNature";
	public static final String XLTP_CANOPEN_NATURE = "eu.veltanix.xltp.Project.provider.XltpCANOpenNature";

	/**
	 * Stays null until start has finished, so getBundle answers empty until then.
	 */
	private static BundleContext context;

	public static synchronized BundleContext start() throws Exception {
		// Only the first call builds the framework; later calls return the cached context.
		if (context == null) {
			Map<String, String> configuration = new HashMap<>();
			// A new temporary storage directory, so no bundle cache from an earlier run is reused.
			configuration.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("xltp-osgi").toString());
			// Takes the first FrameworkFactory found on the class path; with none, next() throws.
			Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(configuration);
			framework.start();
			BundleContext frameworkContext = framework.getBundleContext();

			// The MD5 service is needed by both the XML manager and the node validation, so it is
			// created and activated first.
			MD5Calculator md5Calculator = new MD5Calculator();
			md5Calculator.activate();
			VariableDataConversion dataConversion = new VariableDataConversion();
			dataConversion.activate();
			XltpXMLVisitorsService visitors = new XltpXMLVisitorsService();
			XltpXMLManager xmlManager = new XltpXMLManager();
			// References are set before activate, in the order Declarative Services binds before
			// activation.
			xmlManager.setMd5CalculatorService(md5Calculator);
			xmlManager.activate();
			XltpXMLNodeValidation nodeValidation = new XltpXMLNodeValidation();
			nodeValidation.setMd5CalculatorService(md5Calculator);
			nodeValidation.setDataConversionService(dataConversion);
			nodeValidation.setXltpXmlService(xmlManager);
			nodeValidation.setVisitorService(visitors);
			// Registered without properties under their service interfaces.
			frameworkContext.registerService(IXltpXMLManager.class, xmlManager, null);
			frameworkContext.registerService(IXltpXMLNodeValidation.class, nodeValidation, null);
			frameworkContext.registerService(IXltpXMLVisitorsService.class, visitors, null);

			// The services are registered before the Activator starts, so they are already present
			// when it runs.
			new Activator().start(frameworkContext);
			// Assigned last, so other threads never see a half-built context.
			context = frameworkContext;
		}
		return context;
	}

	/**
	 * @return a project with these natures; the annotation services read only its natures
	 */
	public static IProject project(String... natureIds) {
		// The description answers only getNatureIds, with a copy of the IDs so callers cannot
		// change the array; every other method returns null.
		IProjectDescription description = (IProjectDescription) Proxy.newProxyInstance(
				XltpTestServices.class.getClassLoader(), new Class<?>[] { IProjectDescription.class },
				(proxy, method, args) -> method.getName().equals("getNatureIds") ? natureIds.clone() : null);
		// hashCode and equals use the proxy's identity, so the project can serve as a map key;
		// getName gives a fixed name.
		return (IProject) Proxy.newProxyInstance(XltpTestServices.class.getClassLoader(), new Class<?>[] { IProject.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getDescription":
						return description;
					case "getName":
						return "test";
					case "hashCode":
						return System.identityHashCode(proxy);
					case "equals":
						return proxy == args[0];
					default:
						return null;
					}
				});
	}

	@Override
	public Optional<Bundle> getBundle(Class<?> classFromBundle) {
		// Read once into a local variable so the null check and the use see the same value.
		BundleContext current = context;
		// Classes outside the XLTP package tree get an empty result.
		if (current != null && classFromBundle.getName().startsWith("eu.veltanix.xltp.")) {
			return Optional.of(current.getBundle());
		}
		return Optional.empty();
	}
}
