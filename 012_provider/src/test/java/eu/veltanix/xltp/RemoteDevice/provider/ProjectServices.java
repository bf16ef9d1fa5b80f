/*
 * Builds in-memory implementations of six project service interfaces as dynamic proxies, each
 * answering calls by method name from a map of lambdas. Preference getters and setters work on a
 * per-project Preferences record held in a concurrent map, and setters notify that project's
 * listeners with a PreferenceChangeEvent. The file services read and write fixed paths inside the
 * project through read and write. They convert between streams and XML objects with managers
 * looked up in the TestRegistry at each call, so the registry may be filled after construction.
 * Oscilloscope acquisitions are only collected in savedAcquisitions for tests to inspect.
 */
package eu.veltanix.xltp.RemoteDevice.provider;

import eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML.IAlarmHistoryRootXMLNode;
import eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML.IAlarmHistoryXMLManager;
import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigitalScopeRoot;
import eu.veltanix.xltp.ApplicationXML.IXltpXMLManager;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeRootConfiguration;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeXMLManager;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsEvent;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlDeviceInfo;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlProjectIdentifier;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.CacheManagement.IXltpParamTableCache;
import eu.veltanix.xltp.Project.IAlarmHistoryFilesService;
import eu.veltanix.xltp.Project.IDeviceStatusFilesService;
import eu.veltanix.xltp.Project.IOscilloscopeConfigFilesService;
import eu.veltanix.xltp.Project.IParamTableFilesService;
import eu.veltanix.xltp.Project.IXltpParamValuesXMLFile;
import eu.veltanix.xltp.Project.IXltpProjectPreferences;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.preferences.IEclipsePreferences.IPreferenceChangeListener;
import org.eclipse.core.runtime.preferences.IEclipsePreferences.PreferenceChangeEvent;

/**
 * Test fixture: the project services of the Project part (009), whose components need the running Eclipse
 * workspace (workspace listeners, project preference scopes). Each answers only the calls the remote device
 * provider and the services it uses make, the way 009 does: the same project files (.portable/appParam.xml,
 * .settings/paramvalues.xml, .portable/deviceStatus.xml, .portable/alarmHistory.xml), read and written through
 * the same ApplicationXML managers, and the preferences of each project kept in memory.
 */
final class ProjectServices {

	/**
	 * The behaviour of one proxied method. It receives the call's arguments, which are null when
	 * the method takes none, as Proxy passes them, and returns the call's result; what it throws
	 * reaches the caller through the handler built in of.
	 */
	interface Answer {
		Object apply(Object[] args) throws Exception;
	}

	/** the XLTP preferences of one project */
	static final class Preferences {
		/**
		 * Values are keyed by the IXltpProjectPreferences key constants. ConcurrentHashMap rejects
		 * null values, which is why set removes a key instead of storing null and why
		 * setPreferences guards defaultsId.
		 */
		final Map<String, String> values = new ConcurrentHashMap<>();
		/**
		 * A copy-on-write list lets set iterate over the listeners while a listener adds or
		 * removes listeners, without a ConcurrentModificationException.
		 */
		final List<IPreferenceChangeListener> listeners = new CopyOnWriteArrayList<>();
	}

	/**
	 * Holds one Preferences per project, created by setPreferences or, empty, by preferencesOf on
	 * first access.
	 */
	private final Map<IProject, Preferences> preferences = new ConcurrentHashMap<>();
	/** the acquisitions the oscilloscope saved, in the order they came */
	final List<IDigitalScopeRoot> savedAcquisitions = new CopyOnWriteArrayList<>();

	/**
	 * The six proxies are built once in the constructor and shared by every project; most of their
	 * methods take the project as first argument.
	 */
	final IXltpProjectPreferences projectPreferences;
	final IParamTableFilesService paramTableFiles;
	final IXltpParamValuesXMLFile paramValuesFile;
	final IDeviceStatusFilesService deviceStatusFiles;
	final IAlarmHistoryFilesService alarmHistoryFiles;
	final IOscilloscopeConfigFilesService oscilloscopeConfigFiles;

	/** @param registry where the services these use are found at the time of each call */
	@SuppressWarnings("unchecked")
	ProjectServices(TestRegistry registry) {
		// The suppliers defer each registry lookup to the moment of the call, so the proxies can
		// be built before the managers are registered and use whatever is registered then.
		Supplier<IXltpXMLManager> xmlManager = () -> registry.get(IXltpXMLManager.class);
		Supplier<IAlarmHistoryXMLManager> alarmHistoryXml = () -> registry.get(IAlarmHistoryXMLManager.class);
		Supplier<IOscilloscopeXMLManager> oscilloscopeXml = () -> registry.get(IOscilloscopeXMLManager.class);
		Supplier<IXltpParamTableCache> paramTableCache = () -> registry.get(IXltpParamTableCache.class);
		Map<String, Answer> answers = new HashMap<>();
		// The preference answers take the project as a[0]; get gives null for a key never set,
		// including on a project setPreferences never saw.
		answers.put("getRemoteIDString", a -> get(a, IXltpProjectPreferences.remoteId_Key));
		// The hex remote id becomes bytes, e.g. "0A1B" gives the two bytes 0x0A and 0x1B; a string
		// of odd length makes parseHexBinary throw IllegalArgumentException.
		answers.put("getRemoteIDByteArray", a -> DatatypeConverter.parseHexBinary(get(a, IXltpProjectPreferences.remoteId_Key)));
		answers.put("getProjectUUID", a -> get(a, IXltpProjectPreferences.projectUUID_Key));
		answers.put("getParamTableIdentifier", a -> get(a, IXltpProjectPreferences.paramTableIdentifier_Key));
		// Setters take the new value as a[1] and go through set, so the project's listeners see
		// each change; a null value removes the key.
		answers.put("setParamTableIdentifier", a -> set(a, IXltpProjectPreferences.paramTableIdentifier_Key, (String) a[1]));
		answers.put("getParamTableDefaultsIdentifier", a -> get(a, IXltpProjectPreferences.paramDefaultsIdentifier_Key));
		answers.put("setParamTableDefaultsIdentifier", a -> set(a, IXltpProjectPreferences.paramDefaultsIdentifier_Key, (String) a[1]));
		answers.put("getFirmwareSignature", a -> get(a, IXltpProjectPreferences.firmwareSignature_Key));
		answers.put("setFirmwareSignature", a -> set(a, IXltpProjectPreferences.firmwareSignature_Key, (String) a[1]));
		// Listeners are stored per project and are the ones set notifies; adding one creates the
		// project's Preferences if there is none.
		answers.put("addPropertyChangeListener", a -> preferencesOf(a).listeners.add((IPreferenceChangeListener) a[1]));
		answers.put("removePropertyChangeListener", a -> preferencesOf(a).listeners.remove(a[1]));
		// Any IXltpProjectPreferences method missing from the map falls back to the zero or null
		// answers of of.
		projectPreferences = of(IXltpProjectPreferences.class, answers);

		answers = new HashMap<>();
		// Gives the stream of the project's parameter table file, or null when that file does not
		// exist.
		answers.put("getXMLReadAccess", a -> read((IProject) a[0], ".portable/appParam.xml"));
		// Dispatch is by name only, so both overloads land here: with one argument the table is
		// the project's cache entry, with a second String argument it is the cached table of that
		// name.
		answers.put("importParamTableFromCache", a -> {
			InputStream table = a.length == 1 ? paramTableCache.get().fetchParamTableFromCache((IProject) a[0])
					: paramTableCache.get().getXmlParamFileStream((String) a[1]);
			// A null stream from the cache answers false without creating the file.
			return table != null && write((IProject) a[0], ".portable/appParam.xml", table);
		});
		paramTableFiles = of(IParamTableFilesService.class, answers);

		answers = new HashMap<>();
		// The parameter values live under .settings, not .portable; the answer is null until they
		// are first saved.
		answers.put("getReadAccess", a -> read((IProject) a[0], ".settings/paramvalues.xml"));
		answers.put("saveParamDataToFile", a -> {
			// Marshals the root node given as a[1]; a null stream from the manager answers false.
			InputStream data = xmlManager.get().marshallParamTableSaveStream((IXmlRootNode) a[1]);
			return data != null && write((IProject) a[0], ".settings/paramvalues.xml", data);
		});
		paramValuesFile = of(IXltpParamValuesXMLFile.class, answers);

		answers = new HashMap<>();
		// The arguments are ignored; each call asks the XML manager for a new device info.
		answers.put("getNewDeviceInfo", a -> xmlManager.get().getNewDeviceInfo());
		// Builds the system event template: critical severity, empty description, index -1 and
		// inactive. Callers set it active and describe it themselves, as the info/status test
		// does, and index -1 is how it is found again.
		answers.put("createSystemEvent", a -> {
			IXmlAnnotationsEvent systemEvent = xmlManager.get().getNewXmlAnnotationsEvent();
			systemEvent.setEventSeverity("__XEvCritical");
			systemEvent.setEventDescription("");
			systemEvent.setEventIndex(-1);
			systemEvent.setActive(false);
			return systemEvent;
		});
		// Reads the event definitions from the cached parameter table; null when the cache has
		// none for the project.
		answers.put("getEventsDefinitionsRootFromParamTable", a -> {
			InputStream table = paramTableCache.get().fetchParamTableFromCache((IProject) a[0]);
			return table == null ? null : xmlManager.get().unmarshallEventsFromFile(table);
		});
		// Assembles a fresh root from the arguments, a[1] the device info, a[2] the event list and
		// a[3] the project identity, and writes it to deviceStatus.xml.
		answers.put("updateDeviceEventsFile", a -> {
			IXmlRootNode root = xmlManager.get().getNewXmlRootNode();
			root.setProjectIdentity((IXmlProjectIdentifier) a[3]);
			root.setDeviceInfo((IXmlDeviceInfo) a[1]);
			root.setXltpEvents((List<IXmlAnnotationsEvent>) a[2]);
			return write((IProject) a[0], ".portable/deviceStatus.xml", xmlManager.get().marshallDeviceEventsToStream(root));
		});
		deviceStatusFiles = of(IDeviceStatusFilesService.class, answers);

		answers = new HashMap<>();
		answers.put("getAlarmHistoryFromStream", a -> {
			// Try-with-resources closes the caller's stream after unmarshalling, so the stream is
			// used up by this call.
			try (InputStream in = (InputStream) a[0]) {
				return alarmHistoryXml.get().unmarshallAlarmHistoryFromStream(in);
			}
		});
		// Marshals the alarm history root given as a[1] into alarmHistory.xml.
		answers.put("generateAlarmHistoryFileFromRootData", a -> write((IProject) a[0], ".portable/alarmHistory.xml",
				alarmHistoryXml.get().marshallAlarmHistoryToStream((IAlarmHistoryRootXMLNode) a[1])));
		answers.put("getSavedAlarmHistoryStream", a -> {
			InputStream saved = read((IProject) a[0], ".portable/alarmHistory.xml");
			// Without a saved history, a document with an empty Events element is returned, so
			// getAlarmHistoryFromProjectFile always has a document to parse and yields an empty
			// history.
			return saved != null ? saved
					: new ByteArrayInputStream("<?xml version='1.0' encoding='UTF-8'?><Events></Events>".getBytes(StandardCharsets.UTF_8));
		});
		// An effectively final copy of the map lets the next lambda reach its sibling answers;
		// they are looked up at call time, after both were put.
		Map<String, Answer> alarmAnswers = answers;
		// Chains the two answers: the saved, or empty, stream of the project is unmarshalled and
		// then closed.
		answers.put("getAlarmHistoryFromProjectFile", a -> alarmAnswers.get("getAlarmHistoryFromStream")
				.apply(new Object[] { alarmAnswers.get("getSavedAlarmHistoryStream").apply(a) }));
		alarmHistoryFiles = of(IAlarmHistoryFilesService.class, answers);

		answers = new HashMap<>();
		// The new configuration is named after the project, so generateOscilloscopeConfigFile
		// later writes, e.g. for project "Bench", the file Bench.osccfg.
		answers.put("createNewOscilloscopeConfiguration", a -> {
			IOscilloscopeRootConfiguration configuration = oscilloscopeXml.get().createNewConfiguration((IProject) a[0]);
			if (configuration != null) {
				configuration.getModelIdentifier().setConfigurationName(((IProject) a[0]).getName());
			}
			return configuration;
		});
		answers.put("generateOscilloscopeConfigFile", a -> {
			IOscilloscopeRootConfiguration configuration = (IOscilloscopeRootConfiguration) a[0];
			// The file name is the configuration's name plus .osccfg, at the project root; the
			// project is a[1] here, not a[0].
			IFile file = ((IProject) a[1]).getFile(configuration.getModelIdentifier().getConfigurationName() + ".osccfg");
			// The result of write is not checked; a failure comes out as the CoreException it
			// throws.
			write((IProject) a[1], file.getName(), oscilloscopeXml.get().marshallDAQConfigToStream(configuration));
			return file;
		});
		// Acquisitions are kept in memory only, in arrival order; the acquisition root is a[2].
		answers.put("saveAcquisitionDataToDataFile", a -> savedAcquisitions.add((IDigitalScopeRoot) a[2]));
		oscilloscopeConfigFiles = of(IOscilloscopeConfigFilesService.class, answers);
	}

	/**
	 * Gives the project its XLTP preferences: the device it is connected to, its UUID and the ids of its
	 * parameter table and defaults.
	 */
	void setPreferences(IProject project, String remoteId, String projectUUID, String paramTableId, String defaultsId) {
		// A new Preferences replaces any earlier one of the project, dropping its values and its
		// listeners.
		Preferences projectPreferences = new Preferences();
		projectPreferences.values.put(IXltpProjectPreferences.remoteId_Key, remoteId);
		projectPreferences.values.put(IXltpProjectPreferences.projectUUID_Key, projectUUID);
		projectPreferences.values.put(IXltpProjectPreferences.paramTableIdentifier_Key, paramTableId);
		if (defaultsId != null) {
			projectPreferences.values.put(IXltpProjectPreferences.paramDefaultsIdentifier_Key, defaultsId);
		}
		// The firmware signature always starts at invalidSignature.
		projectPreferences.values.put(IXltpProjectPreferences.firmwareSignature_Key, IXltpProjectPreferences.invalidSignature);
		preferences.put(project, projectPreferences);
	}

	private Preferences preferencesOf(Object[] args) {
		// Unknown projects get an empty Preferences on first access, so getters answer null
		// instead of failing.
		return preferences.computeIfAbsent((IProject) args[0], project -> new Preferences());
	}

	private String get(Object[] args, String key) {
		return preferencesOf(args).values.get(key);
	}

	/** sets a preference and tells the listeners of the project, as the preference node does */
	private Object set(Object[] args, String key, String value) {
		Preferences projectPreferences = preferencesOf(args);
		// A null value removes the key, because ConcurrentHashMap rejects null values; old is the
		// previous value, or null.
		String old = value == null ? projectPreferences.values.remove(key) : projectPreferences.values.put(key, value);
		// The event's source is the project in args[0]; listeners run synchronously on the calling
		// thread, in the order they were added.
		PreferenceChangeEvent event = new PreferenceChangeEvent(args[0], key, old, value);
		for (IPreferenceChangeListener listener : projectPreferences.listeners) {
			listener.preferenceChange(event);
		}
		return null;
	}

	static InputStream read(IProject project, String path) throws CoreException {
		IFile file = project.getFile(path);
		// Null marks a file that was not saved yet; callers such as getSavedAlarmHistoryStream
		// test for it.
		return file.exists() ? file.getContents() : null;
	}

	static boolean write(IProject project, String path, InputStream data) throws CoreException {
		// Creates with force and no progress monitor; IFile.create throws a CoreException when the
		// file already exists or its parent folder is missing, so an existing file is never
		// overwritten.
		project.getFile(path).create(data, true, null);
		// Reached only when create returned, so the answer is always true; failures are the
		// CoreException.
		return true;
	}

	/**
	 * @return an implementation of the interface that answers the given methods by name; the others return
	 *         null, 0 or false
	 */
	@SuppressWarnings("unchecked")
	static <T> T of(Class<T> type, Map<String, Answer> answers) {
		return (T) Proxy.newProxyInstance(ProjectServices.class.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> {
					// Methods are matched by name only, so overloads share one answer; that is why
					// importParamTableFromCache checks a.length.
					Answer answer = answers.get(method.getName());
					if (answer != null) {
						try {
							return answer.apply(args);
						} catch (UncheckedIOException | InvocationTargetException e) {
							throw e.getCause();
						}
					}
					switch (method.getName()) {
					// The Object methods keep identity semantics, so proxies compare and hash only
					// as themselves.
					case "hashCode":
						return System.identityHashCode(proxy);
					case "equals":
						return proxy == args[0];
					case "toString":
						return type.getSimpleName();
					default:
						// Unanswered methods give the zero of a primitive return type, read from a
						// fresh one-element array (int gives 0, boolean false), and null for
						// objects and void; Proxy needs a non-null value for a primitive return.
						Class<?> result = method.getReturnType();
						return result.isPrimitive() && result != void.class ? Array.get(Array.newInstance(result, 1), 0) : null;
					}
				});
	}
}
