/*
 * Builds the ApplicationXML components as plain objects and wires them in dependency order.
 * Services without references are activated first; then each component gets its references through
 * setters, before its own activate call where it has one. The fields are public and final, so
 * tests reach any component directly. Last, the package's bundle activator is started with a
 * bundle context that serves the validation and data conversion instances.
 */
package eu.veltanix.xltp.ApplicationXML.provider;

import eu.veltanix.xltp.ApplicationXML.IVariableDataConversion;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXltpXMLNodeValidation;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.AlarmHistoryXML.AlarmHistoryXMLManager;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.DigScopeXML.DigScopeXMLManager;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ObjectDictionary.ObjectDictionaryXMLManager;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.OscilloscopeDAQConfigXML.OscilloscopeXMLManager;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableDefaultsXML.XltpDefaultsXMLManager;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML.VariableDataConversion;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML.XltpXMLManager;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML.XltpXMLNodeValidation;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.SystemResourceXML.SystemResourceXMLManager;
import eu.veltanix.xltp.ApplicationXML.visitors.ParamTable.XltpXMLVisitorsService;

import java.io.InputStream;
import java.util.Map;

/**
 * The 003 components created and wired as DS does (@Reference setters, then @Activate),
 * and the bundle started with a context serving them.
 */
public class XmlServices {

	public final MD5Calculator md5 = new MD5Calculator();
	public final VariableDataConversion dataConversion = new VariableDataConversion();
	public final XltpXMLVisitorsService visitors = new XltpXMLVisitorsService();
	public final XltpXMLTransformer transformer = new XltpXMLTransformer();
	public final XltpXMLManager xmlManager = new XltpXMLManager();
	public final XltpXMLNodeValidation validation = new XltpXMLNodeValidation();
	public final XltpXMLValueUpdateService valueUpdate = new XltpXMLValueUpdateService();
	public final XltpMergeParamTables merge = new XltpMergeParamTables();
	public final ObjectDictionaryXMLManager objectDictionary = new ObjectDictionaryXMLManager();
	public final AlarmHistoryXMLManager alarmHistory = new AlarmHistoryXMLManager();
	public final DigScopeXMLManager digScope = new DigScopeXMLManager();
	public final SystemResourceXMLManager systemResource = new SystemResourceXMLManager();
	public final OscilloscopeXMLManager oscilloscope = new OscilloscopeXMLManager();
	public final XltpDefaultsXMLManager defaults = new XltpDefaultsXMLManager();

	/**
	 * Any exception from an activate call or from the activator's start escapes, so a wiring
	 * failure fails the test class during setup.
	 */
	public XmlServices() throws Exception {
		// md5 and dataConversion are activated before any component that receives them as a
		// reference.
		md5.activate();
		dataConversion.activate();

		xmlManager.setXmlTransformerService(transformer);
		xmlManager.setMd5CalculatorService(md5);
		xmlManager.activate();

		// Validation, valueUpdate and merge get no activate call here; setting their references is
		// all the wiring they receive.
		validation.setMd5CalculatorService(md5);
		validation.setDataConversionService(dataConversion);
		validation.setXltpXmlService(xmlManager);
		validation.setVisitorService(visitors);

		valueUpdate.setDataConversionService(dataConversion);
		valueUpdate.setVisitorService(visitors);
		valueUpdate.setNodeValidationService(validation);

		merge.setXltpXmlManagerService(xmlManager);
		merge.setDataConversionService(dataConversion);
		merge.setNodeValidation(validation);
		merge.setVisitorService(visitors);

		objectDictionary.activate();
		alarmHistory.activate();
		digScope.activate();
		systemResource.activate();
		// The oscilloscope manager is the only one of these managers that takes the XML manager,
		// and it is set before its activate.
		oscilloscope.setXltpXmlService(xmlManager);
		oscilloscope.activate();

		// The map keys are the service interfaces under which the context offers each instance.
		new Activator().start(OsgiStandIn.bundleContext(Map.of(
				IXltpXMLNodeValidation.class, validation,
				IVariableDataConversion.class, dataConversion)));
	}

	/**
	 * @return a test resource
	 */
	public static InputStream resource(String name) {
		// The leading slash resolves the name from the classpath root instead of this class's
		// package; a missing resource gives null.
		return XmlServices.class.getResourceAsStream("/" + name);
	}

	/**
	 * @return the sample parameter table, loaded as the IDE loads appParam.xml
	 */
	public IXmlRootNode loadSampleParamTable() {
		// Each call opens a new stream, so each call parses the file afresh.
		return xmlManager.unmarshallParamTableStream(resource("sampleParamTable.xml"));
	}
}
