package eu.veltanix.xltp.DeviceCommunication.Services;

import eu.veltanix.xltp.DeviceCommunication.ICoreCommunication;
import eu.veltanix.xltp.DeviceCommunication.IFileTransfer;
import eu.veltanix.xltp.DeviceCommunication.IWindowsRegistryAccess;
import eu.veltanix.xltp.DeviceCommunication.IXltpCommunicationServer;
import eu.veltanix.xltp.DeviceCommunication.provider.Activator;
import eu.veltanix.xltp.DeviceCommunication.provider.IDllManagement;
import eu.veltanix.xltp.DeviceCommunication.provider.IFileTransferManager;
import eu.veltanix.xltp.DeviceCommunication.provider.WindowsRegistryAccess;
import eu.veltanix.xltp.Project.IXltpProjectPreferences;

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
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Stream;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;
import org.osgi.service.event.EventAdmin;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.XZOutputStream;

/**
 * The device part of the program on the stand-in device, wired as DS wires it: the native libraries that
 * stubs/device builds, the registry values of stubs/jna-win32, and a device folder that is made afresh in
 * target/ from src/test/resources/device. There is one per test run, as the native libraries load once in a JVM.
 */
public final class DeviceServices {

	/** the identity of the device in src/test/resources/device */
	public static final String REMOTE_ID = "5E1EC7ED00C0FFEE0123456789ABCDEF";
	public static final String PARAM_TABLE_ID = "C0FFEE00112233445566778899AABBCC";
	public static final String PROJECT_UUID = "5A1E0D2C3B4A59687766554433221100";
	public static final String FIRMWARE_SIGNATURE = "F1A5F1A5000000010000000200000003";

	/** the registry key of the connection server in the settings of the stand-in com.sun.jna.platform.win32 */
	private static final String REGISTRY = "xltp.registry.HKEY_LOCAL_MACHINE/SOFTWARE/PhaseMotionControl/XLTPConnSrv/";

	/**
	 * Made once in get and kept for the whole JVM, because the native libraries load only once.
	 */
	private static DeviceServices instance;

	public final File deviceFolder;
	public final TestBundleContext bundle = new TestBundleContext();
	public final TestEventAdmin eventAdmin = new TestEventAdmin();

	/** the project preferences of each project: remote id, project UUID, param table id and firmware signature */
	private final Map<IProject, String[]> projectSettings = new ConcurrentHashMap<>();
	/**
	 * Answers from projectSettings, as arrays ordered [remote id, project UUID, param table id,
	 * firmware signature].
	 */
	public final IXltpProjectPreferences preferences;
	/** the project connected to the device */
	public final IProject project;

	public final DllManagement dllManagement = new DllManagement();
	public final WindowsRegistryAccess registryAccess = new WindowsRegistryAccess();
	public final XltpCommunicationServer communicationServer = new XltpCommunicationServer();
	public final CoreCommunicationProvider coreCommunication = new CoreCommunicationProvider();
	public final FileTransferProvider fileTransfer = new FileTransferProvider();
	public final DirectRemoteFSManager remoteFS = new DirectRemoteFSManager(fileTransfer);

	/**
	 * synchronized, so parallel test classes share one instance. A constructor that throws leaves
	 * instance null, so the next call builds it again.
	 */
	public static synchronized DeviceServices get() throws Exception {
		if (instance == null) {
			instance = new DeviceServices();
		}
		return instance;
	}

	private DeviceServices() throws Exception {
		// Runs first, before the device folder is made or any service activates.
		startExtensionRegistry();
		// Made afresh each run, so files left by an earlier run do not leak into this one.
		deviceFolder = makeDeviceFolder(new File("target/stand-in-device"));
		System.setProperty("xltp.device.dir", deviceFolder.getAbsolutePath());
		// Relative to the working directory, which must be the module folder. It is canonical, so
		// the path stored holds no "..".
		File libraries = new File("../stubs/device/target/lib").getCanonicalFile();
		// The class comment's win32 registry reads its values from these properties: the library
		// folder and the server program in it.
		System.setProperty(REGISTRY + "SharedDLLs", libraries.getPath());
		System.setProperty(REGISTRY + "Run", new File(libraries, "XltpConnSrv").getPath());

		// Each answer looks up args[0], the project. A project not made by newProject has no
		// settings, so indexing them throws NullPointerException.
		Map<String, Function<Object[], Object>> answers = new HashMap<>();
		answers.put("getRemoteIDByteArray", a -> DatatypeConverter.parseHexBinary(settings(a)[0]));
		answers.put("getRemoteIDString", a -> settings(a)[0]);
		answers.put("getProjectUUID", a -> settings(a)[1]);
		answers.put("getParamTableIdentifier", a -> settings(a)[2]);
		answers.put("getFirmwareSignature", a -> settings(a)[3]);
		// Writes into the shared array, so a later getFirmwareSignature on the same project
		// returns this value.
		answers.put("setFirmwareSignature", a -> settings(a)[3] = (String) a[1]);
		preferences = Stubs.of(IXltpProjectPreferences.class, answers);
		project = newProject("StandInDrive", REMOTE_ID, PROJECT_UUID, PARAM_TABLE_ID);

		// Each service is wired and activated before it is registered. Registration follows the
		// dependencies: registry access, then the server, then the services that use it.
		new Activator().start(bundle.getContext());
		bundle.register(EventAdmin.class, eventAdmin);

		dllManagement.setEventAdmin(eventAdmin);
		dllManagement.activate();
		bundle.register(IDllManagement.class, dllManagement);
		bundle.register(IWindowsRegistryAccess.class, registryAccess);

		communicationServer.setWinRegService(registryAccess);
		communicationServer.activate();
		bundle.register(IXltpCommunicationServer.class, communicationServer);

		coreCommunication.setCommunicationServerService(communicationServer);
		coreCommunication.setProjectPreferencesService(preferences);
		coreCommunication.activate();
		bundle.register(ICoreCommunication.class, coreCommunication);

		fileTransfer.setCommunicationServerService(communicationServer);
		fileTransfer.activate();
		bundle.register(IFileTransfer.class, fileTransfer);
		// One object serves both interfaces.
		bundle.register(IFileTransferManager.class, fileTransfer);
	}

	/**
	 * A project whose preferences hold these ids; its firmware signature is not known yet.
	 */
	public IProject newProject(String name, String remoteId, String projectUUID, String paramTableId) {
		// Stub projects compare by identity, so two projects with the same name are still separate
		// keys in projectSettings.
		IProject newProject = Stubs.project(name);
		projectSettings.put(newProject,
				new String[] { remoteId, projectUUID, paramTableId, IXltpProjectPreferences.invalidSignature });
		return newProject;
	}

	private String[] settings(Object[] args) {
		return projectSettings.get(args[0]);
	}

	/**
	 * EFS, which the caches use, finds its file systems in the extension registry that the OSGi runtime makes.
	 * Here a registry holding the contribution of org.eclipse.core.filesystem (its plugin.xml) serves them; the
	 * local file system asks the platform for the OS, which outside OSGi is the property osgi.os.
	 */
	private static void startExtensionRegistry() throws Exception {
		// A registry already present, from a running platform or an earlier call, is kept.
		if (RegistryFactory.getRegistry() != null) {
			return;
		}
		// Set to Linux whatever the host OS is.
		System.setProperty("osgi.os", Platform.OS_LINUX);
		// The same token must go to createRegistry and addContribution, or the contribution is
		// refused.
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// The location of the jar that holds EFS. The "jar:" URL below reads plugin.xml from
		// inside it, so EFS must come from a jar.
		URL fileSystemBundle = EFS.class.getProtectionDomain().getCodeSource().getLocation();
		try (InputStream in = new URL("jar:" + fileSystemBundle + "!/plugin.xml").openStream()) {
			registry.addContribution(in, ContributorFactorySimple.createContributor("org.eclipse.core.filesystem"), false,
					null, null, token);
		}
		// From now on RegistryFactory.getRegistry returns this registry, so a second call stops at
		// the check above.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
	}

	/**
	 * The device's folders root and virt with its files, appParam.xml compressed as the device keeps it.
	 */
	private static File makeDeviceFolder(File folder) throws IOException {
		if (folder.exists()) {
			// Reverse order puts deeper paths first, so each folder is empty before it is deleted.
			// For example, root/events.log goes before root, and root before the folder itself.
			try (Stream<Path> files = Files.walk(folder.toPath())) {
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		new File(folder, "root").mkdirs();
		new File(folder, "virt").mkdirs();
		copy("device/device.properties", new File(folder, "device.properties"));
		copy("device/root/events.log", new File(folder, "root/events.log"));
		// appParam.xml is stored only in its compressed form, under virt.
		try (InputStream in = DeviceServices.class.getClassLoader().getResourceAsStream("device/appParam.xml");
				OutputStream out = new XZOutputStream(new FileOutputStream(new File(folder, "virt/appParam.xml.xz")),
						new LZMA2Options())) {
			in.transferTo(out);
		}
		return folder;
	}

	private static void copy(String resource, File target) throws IOException {
		try (InputStream in = DeviceServices.class.getClassLoader().getResourceAsStream(resource)) {
			// Overwrites any file already at the target.
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
