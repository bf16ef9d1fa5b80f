/*
 * Checks that annotated C source is turned into the parameter table model as extraction does it.
 * Each test passes a C snippet to the test parser, which expands the event macro, and runs
 * XltpCASTInspector over that one translation unit in a project with both XLTP natures. The
 * resulting root node is checked for exported variables with their types, access modes,
 * descriptions, units and remote indexes, and for enums and events. Errors go into the problems
 * list, and tests compare their messages, file and line.
 */
package eu.veltanix.xltp.Project.XLTPCNature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.veltanix.xltp.ApplicationXML.EAccessMode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsEvent;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlCommonInterface;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEnumDefinition;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition;
import eu.veltanix.xltp.Project.IXltpCASTInspectorError;
import eu.veltanix.xltp.Project.XltpTestServices;
import eu.veltanix.xltp.Project.CLanguageExtensions.provider.XltpCTestParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The conversion of annotated C into the parameter table model, as the extraction does it.
 */
class XltpCASTInspectorTest {

	/**
	 * Path given to the parser; every reported error must carry it as its location.
	 */
	private static final String FILE = "/work/Development/drive.c";
	/** The event macro as the XLTP-C nature defines it for the compiler. */
	private static final Map<String, String> EVENT_MACRO = Map.of("__XEvent(name, ...)", "extern const uint16_t name");

	/**
	 * JUnit creates a new instance for each test, so this list starts empty in every test and
	 * holds only that test's errors.
	 */
	private final List<IXltpCASTInspectorError> problems = new ArrayList<>();

	@BeforeAll
	static void loadKeywords() throws Exception {
		// Runs once before any test; the parser needs the keywords loaded before the first parse.
		XltpCTestParser.loadKeywords();
	}

	/**
	 * Parses the snippet as the single translation unit and returns the selected node tree, adding
	 * any errors to problems.
	 */
	private IXmlRootNode inspect(String code) throws Exception {
		IASTTranslationUnit tu = XltpCTestParser.parse(FILE, code, EVENT_MACRO);
		return new XltpCASTInspector(XltpTestServices.project(XltpTestServices.XLTP_NATURE, XltpTestServices.XLTP_C_NATURE),
				new IASTTranslationUnit[] { tu }).getSelectedNodeTree(problems);
	}

	/**
	 * Returns the first definition, in the root's order, whose name or type equals the given text,
	 * so a type name can also match a variable of that type if that variable comes first.
	 */
	private static IXmlCommonInterface definition(IXmlRootNode root, String name) {
		for (IXmlCommonInterface item : root.getDefinitions()) {
			if (name.equals(item.getName()) || name.equals(item.getType())) {
				return item;
			}
		}
		// Fails the test with the missing name rather than returning null.
		throw new AssertionError("no definition " + name);
	}

	@Test
	void exportedVariablesWithTheirTypesAndAnnotations() throws Exception {
		IXmlRootNode root = inspect(
				"typedef enum { MODE_OFF __XDescription(\"off\"), MODE_ON __XDescription(\"on\") = 4 } mode_t;\n"
				+ "typedef struct {\n"
				+ "	__XRW __XDescription(\"set point\") __XUnit(\"rpm\") unsigned short speed;\n"
				+ "	__XRO int current[2];\n"
				+ "} drive_t;\n"
				+ "drive_t drive __XExport;\n"
				+ "__XPar __XDescription(\"mode\") mode_t mode __XExport;\n"
				+ "typedef enum { LEVEL_LOW, LEVEL_HIGH } level_t;\n"
				+ "__XRW level_t level __XExport;\n"
				+ "__XRW level_t alarmLevel __XExport;\n"
				+ "typedef enum { LIMIT_SOFT, LIMIT_HARD } limit_t __XExport;\n"
				+ "__XRO short phases[0x3] __XExport;\n"
				+ "int internal;\n");
		// The snippet is valid, so not a single error may be reported.
		assertEquals(List.of(), problems);

		IXmlVariableDefinition drive = assertInstanceOf(IXmlVariableDefinition.class, definition(root, "drive"));
		assertEquals("drive_t", drive.getType());
		List<IXmlVariableDefinition> members = drive.getDefinedVariables();
		// Three members: speed plus one node for each of the two elements of current.
		assertEquals(3, members.size());
		IXmlVariableDefinition speed = members.get(0);
		assertEquals("drive.speed", speed.getNodeFullyQualifiedName());
		assertEquals("unsigned short", speed.getType());
		assertEquals(EAccessMode.ReadWrite, speed.getXltpNote().getAccessMode());
		assertEquals("set point", speed.getXltpNote().getDescription());
		assertEquals("rpm", speed.getXltpNote().getUnitOfMeasurement());
		// an array is one node per element, each with its remote index
		assertEquals("drive.current[1]", members.get(2).getNodeFullyQualifiedName());
		assertEquals(EAccessMode.ReadOnly, members.get(2).getXltpNote().getAccessMode());
		// The elements of an array get consecutive remote indexes, here element 1 is one after
		// element 0.
		assertEquals(members.get(1).getRemoteIndex() + 1, members.get(2).getRemoteIndex());

		IXmlCommonInterface mode = definition(root, "mode");
		assertEquals("mode_t", mode.getType());
		assertEquals(EAccessMode.Param, mode.getXltpNote().getAccessMode());
		IXmlEnumDefinition modeType = (IXmlEnumDefinition) definition(root, "mode_t");
		assertEquals("on", modeType.getEnumItems().get(1).getXltpNote().getDescription());
		// MODE_ON is written as "= 4", so its enum index is 4 and not its position 1.
		assertEquals(4, modeType.getEnumItems().get(1).getEnumItemIndex());
		// each enumeration without a tag is its own type; an exported one is no variable
		assertEquals("LEVEL_HIGH", ((IXmlEnumDefinition) definition(root, "level_t")).getEnumItems().get(1).getEnumItemName());
		// level_t is used by two variables but must appear only once as an enum definition.
		assertEquals(1, root.getDefinitions().stream().filter(item -> item instanceof IXmlEnumDefinition && "level_t".equals(item.getType())).count());
		assertEquals("LIMIT_HARD", ((IXmlEnumDefinition) definition(root, "limit_t")).getEnumItems().get(1).getEnumItemName());
		// The size is written in hex as 0x3 and read as 3.
		assertEquals(3, definition(root, "phases").getArraySize());

		// internal has no __XExport, and the exported typedef limit_t is only a type, so neither
		// is a variable.
		assertTrue(root.getDefinitions().stream().noneMatch(item -> "internal".equals(item.getName()) || "limit_t".equals(item.getName())));
	}

	@Test
	void eventsTakeTheirSeverityAndParameters() throws Exception {
		IXmlRootNode root = inspect(
				"enum __XEvList { __XEvCritical __XDescription(\"critical\"), __XEvWarning __XDescription(\"warning\") };\n"
				+ "__XRO unsigned short temperature __XExport;\n"
				+ "__XEvent(EvOverTemp, __XEvCritical, \"Over temperature\", 3, temperature);\n"
				+ "__XEvent(EvFan, __XEvWarning, \"Fan stopped\", );\n"
				+ "__XEvent(EvHot, __XEvWarning, \"Hot, slow down\", 1, temperature);\n");
		assertEquals(List.of(), problems);
		List<IXmlAnnotationsEvent> events = root.getXltpEvents();
		assertEquals(3, events.size());
		IXmlAnnotationsEvent overTemperature = events.get(0);
		assertEquals("EvOverTemp", overTemperature.getEventName());
		assertEquals("__XEvCritical", overTemperature.getEventSeverity());
		assertEquals("Over temperature", overTemperature.getEventDescription());
		// The fourth macro argument, 3, becomes the event tag.
		assertEquals("3", overTemperature.getEventTag());
		assertEquals("temperature", overTemperature.getEventParams().get(0).getParamName());
		// A parameter is linked by the remote index of the exported variable of the same name.
		assertEquals(definition(root, "temperature").getRemoteIndex(), overTemperature.getEventParams().get(0).getParamRemoteIndex());
		// EvFan has an empty parameter list and no tag given, so its tag is "0".
		assertEquals("0", events.get(1).getEventTag());
		// The comma inside the quoted description does not split the arguments.
		assertEquals("Hot, slow down", events.get(2).getEventDescription());
		assertEquals("1", events.get(2).getEventTag());
		assertEquals("warning", ((IXmlEnumDefinition) definition(root, "__XEvList")).getEnumItems().get(1).getXltpNote().getDescription());
	}

	@Test
	void eventsAreFoundBesideOtherConditionalMacros() throws Exception {
		// An empty #ifdef block before the event must not hide the event from extraction.
		IXmlRootNode root = inspect("#ifdef AXIS_SIM\n#endif\n"
				+ "enum __XEvList { __XEvCritical };\n"
				+ "__XRO unsigned short temperature __XExport;\n"
				+ "__XEvent(EvOverTemp, __XEvCritical, \"Over temperature\", 3, temperature);\n");
		assertEquals(List.of(), problems);
		assertEquals(1, root.getXltpEvents().size());
	}

	@Test
	void errorsCarryTheirFileAndLine() throws Exception {
		inspect("enum __XEvList { __XEvCritical };\n"
				+ "__XRO int speed __XDescription(\"speed\") __XExport;\n"
				+ "__XRO unknown_t value __XExport;\n"
				+ "__XEvent(EvLost, __XEvMissing, \"Lost\", 0);\n");
		// Errors come in source order, one per faulty line; the message list is printed if the
		// count differs.
		assertEquals(3, problems.size(), problems.toString());
		assertEquals("XLTP annotation error: Invalid Annotation in Declarator ", problems.get(0).getErrorMessage());
		assertEquals(FILE, problems.get(0).getLocation());
		assertEquals(2, problems.get(0).getLineNumber());
		assertTrue(problems.get(1).getErrorMessage().startsWith("Missing definition for type unknown_t"), problems.get(1).getErrorMessage());
		assertEquals(3, problems.get(1).getLineNumber());
		assertEquals("ERROR: No event definition found for severity level __XEvMissing.\n", problems.get(2).getErrorMessage());
		assertEquals(4, problems.get(2).getLineNumber());
	}

	@Test
	void anArrayWithNoConstantSizeAndAnEventWithTooFewArgumentsAreReportedAndTheRestExtracted() throws Exception {
		IXmlRootNode root = inspect("enum __XEvList { __XEvCritical };\n"
				+ "__XRO short table[] __XExport;\n"
				+ "__XRO unsigned short speed __XExport;\n"
				+ "__XEvent(EvShort, __XEvCritical, \"Short\");\n");
		// table[] has no constant size, and EvShort has fewer than the needed arguments; both are
		// reported.
		assertEquals(2, problems.size(), problems.toString());
		assertEquals("ERROR: Array size is not an integer constant for definition table\n", problems.get(0).getErrorMessage());
		assertEquals(2, problems.get(0).getLineNumber());
		assertEquals("ERROR: Missing arguments in event definition for event EvShort.\n", problems.get(1).getErrorMessage());
		assertEquals(4, problems.get(1).getLineNumber());
		// speed, between the two faulty lines, is still extracted despite the errors.
		assertEquals("unsigned short", definition(root, "speed").getType());
	}
}
