/*
 * Builds, once per JVM, the services the remote device provider needs, wired by hand in dependency
 * order into one TestRegistry. Each component gets its setters, then activate where it has one,
 * and is registered only after that, so later components can look it up. The constructor deletes
 * old devices, checks the device library folder, sets the registry-style system properties and
 * starts the extension registry. It then starts the bundle activators and wires the groups:
 * ApplicationXML, the project services, device communication, the caches and finally the remote
 * device managers. Tests then call newProject, which also gives them a fresh device folder, and
 * poll asynchronous results with waitFor.
 */
package eu.veltanix.xltp.RemoteDevice.provider;

import static org.junit.jupiter.api.Assertions.fail;

import eu.veltanix.xltp.ApplicationXML.AlarmHistoryXML.IAlarmHistoryXMLManager;
import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeXMLManager;
import eu.veltanix.xltp.ApplicationXML.IMD5Calculator;
import eu.veltanix.xltp.ApplicationXML.IVariableDataConversion;
import eu.veltanix.xltp.ApplicationXML.IXltpMergeParamTables;
import eu.veltanix.xltp.ApplicationXML.IXltpXMLManager;
import eu.veltanix.xltp.ApplicationXML.IXltpXMLValueUpdateService;
import eu.veltanix.xltp.ApplicationXML.ObjectDictionary.IObjectDictionaryXMLManager;
import eu.veltanix.xltp.ApplicationXML.ObjectDictionaryVisitors.IObjectDictionaryXMLVisitorsService;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeXMLManager;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeVisitors.IOscilloscopeXMLVisitorsService;
import eu.veltanix.xltp.ApplicationXML.ParamTableDefaultsXML.IXltpDefaultsXMLManager;
import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.IXltpXMLVisitorsService;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXltpXMLNodeValidation;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.AlarmHistoryXML.AlarmHistoryXMLManager;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.DigScopeXML.DigScopeXMLManager;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ObjectDictionary.ObjectDictionaryXMLManager;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.OscilloscopeDAQConfigXML.OscilloscopeXMLManager;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableDefaultsXML.XltpDefaultsXMLManager;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML.VariableDataConversion;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML.XltpXMLManager;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.ParamTableXML.XltpXMLNodeValidation;
import eu.veltanix.xltp.ApplicationXML.provider.IXltpXMLTransformer;
import eu.veltanix.xltp.ApplicationXML.provider.MD5Calculator;
import eu.veltanix.xltp.ApplicationXML.provider.XltpMergeParamTables;
import eu.veltanix.xltp.ApplicationXML.provider.XltpXMLTransformer;
import eu.veltanix.xltp.ApplicationXML.provider.XltpXMLValueUpdateService;
import eu.veltanix.xltp.ApplicationXML.visitors.ObjectDictionary.ObjectDictionaryXMLVisitorsService;
import eu.veltanix.xltp.ApplicationXML.visitors.Oscilloscope.OscilloscopeXMLVisitorsService;
import eu.veltanix.xltp.ApplicationXML.visitors.ParamTable.XltpXMLVisitorsService;
import eu.veltanix.xltp.CacheManagement.IXLTPParamTableDefaultsCacheProvider;
import eu.veltanix.xltp.CacheManagement.IXltpParamTableCache;
import eu.veltanix.xltp.CacheManagement.provider.XLTPParamTableCacheProvider;
import eu.veltanix.xltp.CacheManagement.provider.XLTPParamTableDefaultsCacheProvider;
import eu.veltanix.xltp.DeviceCommunication.DigitalScope.IDigitalScopeCommunicationProvider;
import eu.veltanix.xltp.DeviceCommunication.DigitalScope.IDigitalScopeDecoderService;
import eu.veltanix.xltp.DeviceCommunication.IAlarmHistoryService;
import eu.veltanix.xltp.DeviceCommunication.ICoreCommunication;
import eu.veltanix.xltp.DeviceCommunication.IFileTransfer;
import eu.veltanix.xltp.DeviceCommunication.IObjectDictionaryService;
import eu.veltanix.xltp.DeviceCommunication.IParamCommunication;
import eu.veltanix.xltp.DeviceCommunication.IParamDefaultsService;
import eu.veltanix.xltp.DeviceCommunication.IRemoteFSManager;
import eu.veltanix.xltp.DeviceCommunication.IWindowsRegistryAccess;
import eu.veltanix.xltp.DeviceCommunication.IXltpCommunicationServer;
import eu.veltanix.xltp.DeviceCommunication.IXltpParamTableTempFolder;
import eu.veltanix.xltp.DeviceCommunication.Services.AlarmHistoryService;
import eu.veltanix.xltp.DeviceCommunication.Services.CoreCommunicationProvider;
import eu.veltanix.xltp.DeviceCommunication.Services.DllManagement;
import eu.veltanix.xltp.DeviceCommunication.Services.FileTransferProvider;
import eu.veltanix.xltp.DeviceCommunication.Services.ObjectDictionaryService;
import eu.veltanix.xltp.DeviceCommunication.Services.ParamCommunicationProvider;
import eu.veltanix.xltp.DeviceCommunication.Services.ParamDefaultsService;
import eu.veltanix.xltp.DeviceCommunication.Services.XltpCommunicationServer;
import eu.veltanix.xltp.DeviceCommunication.provider.DigitalScope.DigitalScopeCommunicationProvider;
import eu.veltanix.xltp.DeviceCommunication.provider.DigitalScope.DigitalScopeDecoderService;
import eu.veltanix.xltp.DeviceCommunication.provider.IDllManagement;
import eu.veltanix.xltp.DeviceCommunication.provider.IFileTransferManager;
import eu.veltanix.xltp.DeviceCommunication.provider.WindowsRegistryAccess;
import eu.veltanix.xltp.DeviceCommunication.provider.XltpParamTableTempFolder;
import eu.veltanix.xltp.Oscilloscope.configuration.IOscilloscopeConfigurationManager;
import eu.veltanix.xltp.Project.IAlarmHistoryFilesService;
import eu.veltanix.xltp.Project.IDeviceStatusFilesService;
import eu.veltanix.xltp.Project.IObjectDictionaryFilesService;
import eu.veltanix.xltp.Project.IOscilloscopeConfigFilesService;
import eu.veltanix.xltp.Project.IParamTableFilesService;
import eu.veltanix.xltp.Project.IXltpParamValuesXMLFile;
import eu.veltanix.xltp.Project.IXltpProjectPreferences;
import eu.veltanix.xltp.Project.IXltpXZUtils;
import eu.veltanix.xltp.Project.XLTPNature.ObjectDictionary.ObjectDictionaryFilesService;
import eu.veltanix.xltp.Project.XLTPNature.ParamTable.IXltpParamTableXMLFile;
import eu.veltanix.xltp.Project.archiveUtils.XltpXZUtils;
import eu.veltanix.xltp.RemoteDevice.AlarmHistory.IRemoteDeviceAlarmControllersManager;
import eu.veltanix.xltp.RemoteDevice.IRemoteDeviceImageManager;
import eu.veltanix.xltp.RemoteDevice.IXltpRetargetDevice;
import eu.veltanix.xltp.RemoteDevice.InfoStatus.IRemoteDeviceInfoStatusManager;
import eu.veltanix.xltp.RemoteDevice.ObjectDictionary.IRemoteDeviceObjectDictionaryControllersManager;
import eu.veltanix.xltp.RemoteDevice.OscilloConfig.IRemoteDeviceOscilloControllersManager;
import eu.veltanix.xltp.RemoteDevice.provider.AlarmHistory.RemoteDeviceAlarmControllersManager;
import eu.veltanix.xltp.RemoteDevice.provider.InfoStatus.RemoteDeviceInfoStatusManager;
import eu.veltanix.xltp.RemoteDevice.provider.ObjectDictionary.RemoteDeviceObjectDictionaryControllersManager;
import eu.veltanix.xltp.RemoteDevice.provider.OscilloConfig.RemoteDeviceOscilloControllersManager;
import eu.veltanix.xltp.oscilloscope.provider.configurationEditor.OscilloscopeConfigurationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.e4.core.contexts.ContextFunction;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IContextFunction;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.osgi.service.event.EventAdmin;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.XZOutputStream;

/**
 * Test fixture: the program around the remote device provider, on the stand-in device of stubs/device. The
 * components of the ApplicationXML (003), device communication (007), cache (005), oscilloscope (013) and remote
 * device (012) parts are created and wired as DS wires them (reference setters, then activate) and registered in
 * one {@link TestRegistry}, the context the bundles' activators get; the controllers are injected from a child
 * of its e4 service context, as the editors inject them. The project services of 009 that need the workspace are
 * the {@link ProjectServices}, and the remote file system runs its jobs without the job scheduler
 * ({@link JoblessRemoteFSManager}). The device is a folder made afresh in target/ from src/test/resources/device.
 * There is one per test run, as the native libraries load once in a JVM.
 */
final class RemoteDeviceServices {

	/** the identity of the device in src/test/resources/device */
	static final String REMOTE_ID = "12E40DE7000000010000000000000012";
	/**
	 * Identity strings that the one-argument newProject writes into a project's preferences;
	 * DEFAULTS_ID goes into every project made here.
	 */
	static final String PROJECT_UUID = "A12A12A1000000120000001200000012";
	static final String PARAM_TABLE_ID = "7AB1E12A000000120000001200000012";
	static final String DEFAULTS_ID = "DEFA0175000000120000001200000012";
	/** a remote id no device answers to */
	static final String NO_DEVICE = "00000000000000000000000000000000";

	/**
	 * Created lazily by get() and kept for the whole JVM.
	 */
	private static RemoteDeviceServices instance;

	/** the folder of the device, which is made anew for each project */
	volatile File deviceFolder;
	/**
	 * Counts devices made so far; each newDevice numbers its folder with it, the first being
	 * target/remote-device/1.
	 */
	private int devices;
	/**
	 * Every component is registered here, and its context is the one the activators and the e4
	 * service context get.
	 */
	final TestRegistry registry = new TestRegistry();
	/**
	 * The one bus used as EventAdmin, as the contexts' event broker and by the tests to subscribe
	 * to topics.
	 */
	final TestBus bus = new TestBus();
	/**
	 * Built on the registry, so the project services can reach components registered later.
	 */
	final ProjectServices projects = new ProjectServices(registry);
	/** the context of an editor, from which the controllers are injected */
	final IEclipseContext context;

	/**
	 * Synchronized so concurrent first calls build one fixture. If the constructor throws,
	 * instance stays null and the next call tries again.
	 */
	static synchronized RemoteDeviceServices get() throws Exception {
		if (instance == null) {
			instance = new RemoteDeviceServices();
		}
		return instance;
	}

	private RemoteDeviceServices() throws Exception {
		// Clears devices left by an earlier run, so folder numbering restarts at 1 in step with
		// the counter.
		delete(new File("target/remote-device"));
		newDevice();
		// The property xltp.device.lib must be set; without it, new File(null) throws a
		// NullPointerException.
		File lib = new File(System.getProperty("xltp.device.lib")).getCanonicalFile();
		if (!new File(lib, "CoreMgm.dll").exists()) {
			// DllManagement would end the JVM
			throw new IllegalStateException("no device stand-in in " + lib + ": build stubs/device first");
		}
		// The property names follow a Windows registry path under the prefix xltp.registry. They
		// point the shared DLLs entry at the library folder and the Run entry at XltpConnSrv
		// inside it.
		String key = "xltp.registry.HKEY_LOCAL_MACHINE/SOFTWARE/PhaseMotionControl/XLTPConnSrv/";
		System.setProperty(key + "SharedDLLs", lib.getPath());
		System.setProperty(key + "Run", new File(lib, "XltpConnSrv").getPath());

		// Must come before the caches activate, because they use EFS, which looks up its file
		// systems in this registry.
		startExtensionRegistry();
		// Built only for what its constructor does with the bus; the instance is not kept.
		new EventTopicSupplier(bus);
		registry.register(bus, EventAdmin.class);
		// the e4 UI services bundle gives the contexts their event broker by a context function
		registry.register(new ContextFunction() {
			@Override
			public Object compute(IEclipseContext context, String contextKey) {
				return bus;
			}
		}, Map.of(IContextFunction.SERVICE_CONTEXT_KEY, IEventBroker.class.getName()), IContextFunction.class);
		// The three activators start in this order, each with the registry's bundle context,
		// before any component is wired.
		new eu.veltanix.xltp.ApplicationXML.provider.Activator().start(registry.context);
		new eu.veltanix.xltp.DeviceCommunication.provider.Activator().start(registry.context);
		new Activator().start(registry.context);
		// Taken after the activators have run; the editor context at the end of the constructor is
		// a child of it.
		IEclipseContext serviceContext = EclipseContextFactory.getServiceContext(registry.context);

		// Order matters. ApplicationXML comes first because later components look up its managers
		// and visitors. wireProject registers IXltpXZUtils, which the caches look up, and device
		// communication registers the core communication and temp folder that they also need.
		wireApplicationXML();
		wireProject();
		wireDeviceCommunication();

		// the caches, and what uses them
		XLTPParamTableCacheProvider paramTableCache = new XLTPParamTableCacheProvider();
		paramTableCache.setXmlManager(registry.get(IXltpXMLManager.class));
		paramTableCache.setProjectPreferencesService(projects.projectPreferences);
		paramTableCache.setCoreCommService(registry.get(ICoreCommunication.class));
		paramTableCache.setTempFolderService(registry.get(IXltpParamTableTempFolder.class));
		paramTableCache.setxzCompressionService(registry.get(IXltpXZUtils.class));
		paramTableCache.setXmlManagerService(registry.get(IXltpXMLManager.class));
		// Activated only after every setter has run, then registered so the defaults service and
		// retarget device can use it.
		paramTableCache.activate();
		registry.register(paramTableCache, IXltpParamTableCache.class);
		XLTPParamTableDefaultsCacheProvider defaultsCache = new XLTPParamTableDefaultsCacheProvider();
		defaultsCache.setProjectPreferencesService(projects.projectPreferences);
		defaultsCache.setCoreCommService(registry.get(ICoreCommunication.class));
		defaultsCache.setTempFolderService(registry.get(IXltpParamTableTempFolder.class));
		defaultsCache.activate();
		registry.register(defaultsCache, IXLTPParamTableDefaultsCacheProvider.class);

		ParamDefaultsService paramDefaults = new ParamDefaultsService();
		paramDefaults.setXmlDefaultsManager(registry.get(IXltpDefaultsXMLManager.class));
		// The method name is used as it stands; it takes the cache built above.
		paramDefaults.paramTableCacheService(paramTableCache);
		paramDefaults.setParamDefaultsCacheService(defaultsCache);
		paramDefaults.activate();
		registry.register(paramDefaults, IParamDefaultsService.class);

		ObjectDictionaryFilesService objectDictionaryFiles = new ObjectDictionaryFilesService();
		// The file service is built by ProjectServices.of, with only getReadAccess given; it casts
		// its first argument to IProject and forwards it to paramTableFiles.getXMLReadAccess.
		objectDictionaryFiles.setParamTableXMLFileService(ProjectServices.of(IXltpParamTableXMLFile.class,
				Map.of("getReadAccess", a -> projects.paramTableFiles.getXMLReadAccess((IProject) a[0]))));
		objectDictionaryFiles.setVisitorService(registry.get(IXltpXMLVisitorsService.class));
		objectDictionaryFiles.setXltpXmlManager(registry.get(IXltpXMLManager.class));
		objectDictionaryFiles.setObjectDictionaryService(registry.get(IObjectDictionaryService.class));
		objectDictionaryFiles.setObjectDictionaryXmlManager(registry.get(IObjectDictionaryXMLManager.class));
		objectDictionaryFiles.setProjectPreferencesService(projects.projectPreferences);
		objectDictionaryFiles.setObjectDictionaryVisitorService(registry.get(IObjectDictionaryXMLVisitorsService.class));
		objectDictionaryFiles.setXzUtilsService(registry.get(IXltpXZUtils.class));
		objectDictionaryFiles.activate();
		registry.register(objectDictionaryFiles, IObjectDictionaryFilesService.class);

		// the remote device provider
		XltpRetargetDevice retargetDevice = new XltpRetargetDevice();
		retargetDevice.setcoreCommService(registry.get(ICoreCommunication.class));
		retargetDevice.setprojectPreferenceService(projects.projectPreferences);
		retargetDevice.setParamTableXmlFileService(projects.paramTableFiles);
		retargetDevice.setParamTableValuesService(projects.paramValuesFile);
		retargetDevice.setParamTableMergeService(registry.get(IXltpMergeParamTables.class));
		retargetDevice.setParamTableCacheService(paramTableCache);
		retargetDevice.setEventAdmin(bus);
		retargetDevice.setNodeValidationService(registry.get(IXltpXMLNodeValidation.class));
		retargetDevice.activate();
		registry.register(retargetDevice, IXltpRetargetDevice.class);
		// The image manager and alarm controllers manager are registered without an activate call.
		registry.register(new RemoteDeviceImageManager(), IRemoteDeviceImageManager.class);
		RemoteDeviceInfoStatusManager infoStatusManager = new RemoteDeviceInfoStatusManager();
		// Unlike the other managers, this one is activated with the registry's context.
		infoStatusManager.activate(registry.context);
		registry.register(infoStatusManager, IRemoteDeviceInfoStatusManager.class);
		registry.register(new RemoteDeviceAlarmControllersManager(), IRemoteDeviceAlarmControllersManager.class);
		RemoteDeviceObjectDictionaryControllersManager objectDictionaryManager = new RemoteDeviceObjectDictionaryControllersManager();
		objectDictionaryManager.activate();
		registry.register(objectDictionaryManager, IRemoteDeviceObjectDictionaryControllersManager.class);
		RemoteDeviceOscilloControllersManager oscilloManager = new RemoteDeviceOscilloControllersManager();
		oscilloManager.activate();
		registry.register(oscilloManager, IRemoteDeviceOscilloControllersManager.class);

		// Named "editor"; tests make their own children of it to inject controllers.
		context = serviceContext.createChild("editor");
	}

	/**
	 * MD5 and data conversion are made first because most later ApplicationXML components take
	 * them in setters.
	 */
	private void wireApplicationXML() throws Exception {
		MD5Calculator md5 = new MD5Calculator();
		md5.activate();
		registry.register(md5, IMD5Calculator.class);
		VariableDataConversion dataConversion = new VariableDataConversion();
		dataConversion.activate();
		registry.register(dataConversion, IVariableDataConversion.class);
		// register returns the object it was given, so the visitors and transformer are kept for
		// the setters below.
		XltpXMLVisitorsService visitors = registry.register(new XltpXMLVisitorsService(), IXltpXMLVisitorsService.class);
		XltpXMLTransformer transformer = registry.register(new XltpXMLTransformer(), IXltpXMLTransformer.class);

		XltpXMLManager xmlManager = new XltpXMLManager();
		xmlManager.setXmlTransformerService(transformer);
		xmlManager.setMd5CalculatorService(md5);
		xmlManager.activate();
		registry.register(xmlManager, IXltpXMLManager.class);

		// Validation, value update and merge are registered without activate. Merge and value
		// update take this validation instance directly.
		XltpXMLNodeValidation validation = new XltpXMLNodeValidation();
		validation.setMd5CalculatorService(md5);
		validation.setDataConversionService(dataConversion);
		validation.setXltpXmlService(xmlManager);
		validation.setVisitorService(visitors);
		registry.register(validation, IXltpXMLNodeValidation.class);

		XltpXMLValueUpdateService valueUpdate = new XltpXMLValueUpdateService();
		valueUpdate.setDataConversionService(dataConversion);
		valueUpdate.setVisitorService(visitors);
		valueUpdate.setNodeValidationService(validation);
		registry.register(valueUpdate, IXltpXMLValueUpdateService.class);

		XltpMergeParamTables merge = new XltpMergeParamTables();
		merge.setXltpXmlManagerService(xmlManager);
		merge.setDataConversionService(dataConversion);
		merge.setNodeValidation(validation);
		merge.setVisitorService(visitors);
		registry.register(merge, IXltpMergeParamTables.class);

		ObjectDictionaryXMLManager objectDictionaryXml = new ObjectDictionaryXMLManager();
		objectDictionaryXml.activate();
		registry.register(objectDictionaryXml, IObjectDictionaryXMLManager.class);
		ObjectDictionaryXMLVisitorsService objectDictionaryVisitors = new ObjectDictionaryXMLVisitorsService();
		objectDictionaryVisitors.activate();
		registry.register(objectDictionaryVisitors, IObjectDictionaryXMLVisitorsService.class);
		AlarmHistoryXMLManager alarmHistoryXml = new AlarmHistoryXMLManager();
		alarmHistoryXml.activate();
		registry.register(alarmHistoryXml, IAlarmHistoryXMLManager.class);
		DigScopeXMLManager digScopeXml = new DigScopeXMLManager();
		digScopeXml.activate();
		registry.register(digScopeXml, IDigScopeXMLManager.class);
		OscilloscopeXMLManager oscilloscopeXml = new OscilloscopeXMLManager();
		oscilloscopeXml.setXltpXmlService(xmlManager);
		oscilloscopeXml.activate();
		registry.register(oscilloscopeXml, IOscilloscopeXMLManager.class);
		OscilloscopeXMLVisitorsService oscilloscopeVisitors = new OscilloscopeXMLVisitorsService();
		oscilloscopeVisitors.activate();
		registry.register(oscilloscopeVisitors, IOscilloscopeXMLVisitorsService.class);
		registry.register(new XltpDefaultsXMLManager(), IXltpDefaultsXMLManager.class);

		// Registered under the oscilloscope configuration interface with its MD5, XML manager and
		// visitors set.
		OscilloscopeConfigurationManager configurationManager = new OscilloscopeConfigurationManager();
		configurationManager.setMd5CalculatorService(md5);
		configurationManager.setOscilloscopeXMLManager(oscilloscopeXml);
		configurationManager.setOscilloscopeVisitorsService(oscilloscopeVisitors);
		registry.register(configurationManager, IOscilloscopeConfigurationManager.class);
	}

	/**
	 * Publishes the ProjectServices objects under the project interfaces, and adds a real XZ
	 * utility.
	 */
	private void wireProject() {
		registry.register(projects.projectPreferences, IXltpProjectPreferences.class);
		registry.register(projects.paramTableFiles, IParamTableFilesService.class);
		registry.register(projects.paramValuesFile, IXltpParamValuesXMLFile.class);
		registry.register(projects.deviceStatusFiles, IDeviceStatusFilesService.class);
		registry.register(projects.alarmHistoryFiles, IAlarmHistoryFilesService.class);
		registry.register(projects.oscilloscopeConfigFiles, IOscilloscopeConfigFilesService.class);
		registry.register(new XltpXZUtils(), IXltpXZUtils.class);
	}

	private void wireDeviceCommunication() {
		// Made and activated first; the other communication components here come after it.
		DllManagement dllManagement = new DllManagement();
		dllManagement.setEventAdmin(bus);
		dllManagement.activate();
		registry.register(dllManagement, IDllManagement.class);
		WindowsRegistryAccess registryAccess = registry.register(new WindowsRegistryAccess(), IWindowsRegistryAccess.class);

		XltpCommunicationServer communicationServer = new XltpCommunicationServer();
		communicationServer.setWinRegService(registryAccess);
		communicationServer.activate();
		registry.register(communicationServer, IXltpCommunicationServer.class);

		CoreCommunicationProvider coreCommunication = new CoreCommunicationProvider();
		coreCommunication.setCommunicationServerService(communicationServer);
		coreCommunication.setProjectPreferencesService(projects.projectPreferences);
		coreCommunication.activate();
		registry.register(coreCommunication, ICoreCommunication.class);

		FileTransferProvider fileTransfer = new FileTransferProvider();
		fileTransfer.setCommunicationServerService(communicationServer);
		fileTransfer.activate();
		// One provider is registered under two interfaces, so both lookups return the same object.
		registry.register(fileTransfer, IFileTransfer.class, IFileTransferManager.class);
		// File transfers go through the jobless wrapper, and every user of IRemoteFSManager below
		// is handed this wrapper.
		IRemoteFSManager remoteFS = registry.register(new JoblessRemoteFSManager(fileTransfer), IRemoteFSManager.class);

		ParamCommunicationProvider paramCommunication = new ParamCommunicationProvider();
		paramCommunication.activate();
		registry.register(paramCommunication, IParamCommunication.class);

		XltpParamTableTempFolder tempFolder = new XltpParamTableTempFolder();
		tempFolder.setRemoteFSManager(remoteFS);
		registry.register(tempFolder, IXltpParamTableTempFolder.class);

		AlarmHistoryService alarmHistory = new AlarmHistoryService();
		alarmHistory.setRemoteFSService(remoteFS);
		alarmHistory.activate();
		registry.register(alarmHistory, IAlarmHistoryService.class);

		ObjectDictionaryService objectDictionary = new ObjectDictionaryService();
		objectDictionary.setRemoteFSService(remoteFS);
		objectDictionary.activate();
		registry.register(objectDictionary, IObjectDictionaryService.class);

		// The scope communication and decoder need no setters here; the oscilloscope controller
		// reaches them through the registry.
		DigitalScopeCommunicationProvider digitalScope = new DigitalScopeCommunicationProvider();
		digitalScope.activate();
		registry.register(digitalScope, IDigitalScopeCommunicationProvider.class);
		DigitalScopeDecoderService digitalScopeDecoder = new DigitalScopeDecoderService();
		digitalScopeDecoder.activate();
		registry.register(digitalScopeDecoder, IDigitalScopeDecoderService.class);
	}

	/**
	 * The caches use EFS, which finds its file systems in the extension registry of the OSGi runtime: here a
	 * registry made with the contribution of org.eclipse.core.filesystem (its plugin.xml). Outside OSGi, the
	 * platform tells the local file system the OS from the property osgi.os.
	 */
	private static void startExtensionRegistry() throws IOException {
		// A registry already made, such as by an earlier call, is kept as is.
		if (RegistryFactory.getRegistry() != null) {
			return;
		}
		// Set before the registry is built so the platform reports Linux for the local file
		// system.
		System.setProperty("osgi.os", Platform.OS_LINUX);
		// The same token is given as master token to createRegistry and to addContribution; the
		// registry takes the contribution only with it.
		Object key = new Object();
		IExtensionRegistry extensions = RegistryFactory.createRegistry(null, key, null);
		// The jar that holds EFS. Its plugin.xml is read through a jar: URL, so this works only
		// when EFS is loaded from a jar.
		URL fileSystemBundle = EFS.class.getProtectionDomain().getCodeSource().getLocation();
		try (InputStream pluginXml = new URL("jar:" + fileSystemBundle + "!/plugin.xml").openStream()) {
			extensions.addContribution(pluginXml, ContributorFactorySimple.createContributor("org.eclipse.core.filesystem"),
					false, null, null, key);
		}
		try {
			// Setting a default provider throws CoreException when one is already set, which is
			// rethrown as an IOException.
			RegistryFactory.setDefaultRegistryProvider(() -> extensions);
		} catch (CoreException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Puts a new device in place of the one there was, with the parameter values and files it has when new: the
	 * stand-in device is its folder.
	 */
	void newDevice() throws IOException {
		// Pre-increment, so the first device is folder 1, the second folder 2, and so on; a
		// project never sees an earlier device's changes.
		deviceFolder = makeDeviceFolder(new File("target/remote-device/" + ++devices));
		// Points xltp.device.dir at the new folder, so the device side always reads the latest
		// one.
		System.setProperty("xltp.device.dir", deviceFolder.getAbsolutePath());
	}

	/**
	 * A project of the device's application, made afresh in target/projects: its parameter table (the device's
	 * one, when withTable) and its preferences. The device is a new one.
	 */
	IProject newProject(String name, String remoteId, String projectUUID, String paramTableId, boolean withTable)
			throws IOException {
		// Every project starts on a device as it is when new.
		newDevice();
		File folder = new File("target/projects/" + name);
		// Deleted first so no file from an earlier run remains in the project.
		delete(folder);
		IProject project = TestProject.create(folder);
		// .odsysData is always made, while .portable and its appParam.xml only when withTable is
		// true.
		new File(folder, ".odsysData").mkdirs();
		if (withTable) {
			new File(folder, ".portable").mkdirs();
			copy("device/appParam.xml", new File(folder, ".portable/appParam.xml"));
		}
		// The preferences tie the project to the device through these ids, with DEFAULTS_ID every
		// time.
		projects.setPreferences(project, remoteId, projectUUID, paramTableId, DEFAULTS_ID);
		return project;
	}

	/** A project of the device's application, connected to the device. */
	IProject newProject(String name) throws IOException {
		return newProject(name, REMOTE_ID, PROJECT_UUID, PARAM_TABLE_ID, true);
	}

	/**
	 * The device's folders root and virt with its files, appParam.xml compressed as the device keeps it.
	 */
	private static File makeDeviceFolder(File folder) throws IOException {
		delete(folder);
		new File(folder, "root").mkdirs();
		new File(folder, "virt").mkdirs();
		copy("device/device.properties", new File(folder, "device.properties"));
		copy("device/root/events.log", new File(folder, "root/events.log"));
		copy("device/root/axis.odsys", new File(folder, "root/axis.odsys"));
		copy("device/core.def.bin", new File(folder, "virt/core.def.bin"));
		// Try-with-resources closes the XZ stream before the input stream, and closing it finishes
		// the .xz file before the method returns.
		try (InputStream in = resource("device/appParam.xml");
				OutputStream out = new XZOutputStream(new FileOutputStream(new File(folder, "virt/appParam.xml.xz")),
						new LZMA2Options())) {
			in.transferTo(out);
		}
		return folder;
	}

	/** waits until the condition holds, and fails the test when it does not within the time */
	static void waitFor(String what, BooleanSupplier condition, long millis) throws InterruptedException {
		// Deadline is now plus millis; with 20000 and 20 ms sleeps, that is about 1000 checks.
		long end = System.currentTimeMillis() + millis;
		// The condition is checked before the deadline, so one that already holds returns at once
		// without sleeping.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				// fail throws, which ends the loop and the test.
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	static InputStream resource(String name) {
		// Returns null when no resource has the name, and copy then fails inside Files.copy.
		return RemoteDeviceServices.class.getClassLoader().getResourceAsStream(name);
	}

	private static void copy(String resource, File target) throws IOException {
		try (InputStream in = resource(resource)) {
			// REPLACE_EXISTING lets a file be copied again over one left by an earlier device or
			// project.
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	static void delete(File folder) throws IOException {
		if (folder.exists()) {
			try (Stream<Path> files = Files.walk(folder.toPath())) {
				// Reverse path order puts each file before its parent folder, so folders are empty
				// when their turn comes.
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}
}
