package eu.veltanix.xltp.oscilloscope.provider;

import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigitalScopeRoot;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeRootConfiguration;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeSelectableChannel;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.DigScopeXML.DigScopeXMLManager;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.OscilloscopeDAQConfigXML.OscilloscopeXMLManager;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML.VariableDataConversion;
import eu.veltanix.xltp.ApplicationXML.provider.MD5Calculator;
import eu.veltanix.xltp.ApplicationXML.visitors.Oscilloscope.OscilloscopeXMLVisitorsService;
import eu.veltanix.xltp.oscilloscope.provider.configurationEditor.OscilloscopeConfigurationManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The services the oscilloscope provider uses at run time, wired for the tests as DS wires
 * them: 003's oscilloscope XML manager, visitors, MD5 calculator and acquisition reader, and
 * this bundle's configuration manager on top of them.
 * <p>003's channel model looks its data conversion service up through 003's Activator: a
 * bundle context that serves it stands for the framework.</p>
 * The sample data file of the tests is in /acquisition: the model of a data file
 * (bench-model.xml) and one acquisition as the device sends it (bench-acquisition.xml).
 */
public final class OscilloscopeServices {

	public final OscilloscopeXMLManager xmlManager;
	public final DigScopeXMLManager acquisitionReader;
	public final OscilloscopeConfigurationManager configManager;

	/**
	 * The order matters. The data conversion service must be active, and 003's Activator started
	 * with a context serving it, before any model is read. The channel model looks the service up
	 * through that Activator.
	 */
	public OscilloscopeServices() throws Exception {
		VariableDataConversion conversion = new VariableDataConversion();
		conversion.activate();
		new eu.veltanix.xltp.ApplicationXML.provider.Activator().start(contextServing(conversion));

		xmlManager = new OscilloscopeXMLManager();
		xmlManager.activate();
		acquisitionReader = new DigScopeXMLManager();
		acquisitionReader.activate();
		MD5Calculator md5 = new MD5Calculator();
		md5.activate();
		OscilloscopeXMLVisitorsService visitors = new OscilloscopeXMLVisitorsService();
		visitors.activate();

		// The configuration manager gets its references through setters, as DS binds them, and has
		// no activate call here.
		configManager = new OscilloscopeConfigurationManager();
		configManager.setMd5CalculatorService(md5);
		configManager.setOscilloscopeXMLManager(xmlManager);
		configManager.setOscilloscopeVisitorsService(visitors);
	}

	/**
	 * @return the model of the sample data file, without samples (as read from the model.cfg of a .xosd)
	 */
	public IOscilloscopeRootConfiguration loadModel() throws IOException {
		try (InputStream stream = OscilloscopeServices.class.getResourceAsStream("/acquisition/bench-model.xml")) {
			// The model file has no samples. The tests fill it through importAcquiredData.
			return xmlManager.unmarshallConfigAndDataFromFile(stream);
		}
	}

	/**
	 * @return the acquisition of the sample data file
	 */
	public IDigitalScopeRoot loadAcquisition() throws IOException {
		try (InputStream stream = OscilloscopeServices.class.getResourceAsStream("/acquisition/bench-acquisition.xml")) {
			return acquisitionReader.unmarshallRootFromStream(stream);
		}
	}

	/**
	 * @return the channel of the configuration with that full name
	 */
	public static IOscilloscopeSelectableChannel channel(IOscilloscopeRootConfiguration config, String fullName) {
		// The first channel with that exact full name is returned. The failure message lists every
		// channel name, to show which names exist.
		return config.getAvailableChannels().stream().filter(c -> c.getChannelFullName().equals(fullName)).findFirst()
				.orElseThrow(() -> new AssertionError("no channel " + fullName + " in " + Arrays.toString(
						config.getAvailableChannels().stream().map(IOscilloscopeSelectableChannel::getChannelFullName).toArray())));
	}

	/**
	 * Every lookup answers the same reference and the one service, whatever class is asked for.
	 * Any other call fails.
	 */
	private static BundleContext contextServing(Object service) {
		ClassLoader loader = OscilloscopeServices.class.getClassLoader();
		ServiceReference<?> reference = (ServiceReference<?>) Proxy.newProxyInstance(loader, new Class<?>[] { ServiceReference.class },
				(proxy, method, args) -> null);
		return (BundleContext) Proxy.newProxyInstance(loader, new Class<?>[] { BundleContext.class }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getServiceReference":
				return reference;
			case "getService":
				return service;
			default:
				throw new UnsupportedOperationException(method.getName());
			}
		});
	}
}
