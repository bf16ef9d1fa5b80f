/*
 * Runs a one-shot command-line translation. The arguments name source folders and output files. A
 * randomly named temporary workspace project is created and filled with copies of the sources,
 * data is extracted from them, and the XML, an xz-compressed copy of it and the C initialization
 * file are written to the requested paths. translateProject chains parseArguments,
 * createProjectForDataExtraction and copySourceFilesToProject, and stops at the first non-zero
 * status. These steps share the parsed arguments and the temporary project through fields, so they
 * must run in that order, and cleanup hands the project to deleteProjectResource whatever the
 * outcome.
 */
package eu.veltanix.xltp;

import eu.veltanix.xltp.Project.IParamTableFilesService;
import eu.veltanix.xltp.Project.IXltpCASTInspectorError;
import eu.veltanix.xltp.Project.IXltpCInitializationFile;
import eu.veltanix.xltp.Project.IXltpProjectManagement;
import eu.veltanix.xltp.Project.IXltpProjectPreferences;
import eu.veltanix.xltp.Project.IXltpXZUtils;
import eu.veltanix.xltp.Project.XltpXmlConverterException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.IFileSystem;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component
public class XltpIDEConsoleMode implements IXltpIDEConsoleMode {

	/**
	 * Process exit statuses returned by executeConsoleMode: 87 for bad arguments, 665 when the
	 * temporary project can't be created, and 266 when copying sources fails.
	 */
	private final int ERROR_MISSING_PARAMETER = 87;
	private final int ERROR_FILE_SYSTEM_LIMITATION = 665;
	private final int ERROR_CANNOT_COPY = 266;
	/**
	 * Returned for any failure during extraction or output writing; the hex literal has its top
	 * bit set, so the int value is negative.
	 */
	private final int TYPE_E_ELEMENTNOTFOUND = 0x8002802B;

	/**
	 * Command line argument keys
	 */
	private final String sourceDirectoryKey = "-srcDir";
	private final String targetXmlKey = "-XMLFile";
	private final String targetInitKey = "-cInitFile";
	private final String UUIDKey = "-UUID";
	private final String descriptionKey = "-description";
	private final String versionKey = "-version";
	/**
	 * This flag takes no value: parseArgument returns the key itself when the flag is present, and
	 * createProjectForDataExtraction compares against that.
	 */
	private final String enableCanOpen = "-enableCanOpen";

	private IWorkspaceRoot workspaceRoot;
	private String targetProjectName;
	/**
	 * Holds one entry per value after -srcDir, each a folder whose contents are copied into the
	 * project.
	 */
	private List<String> sourceDirectoryPath;
	/**
	 * Absolute path resolved against the working directory; the compressed copy goes to this path
	 * plus .xz.
	 */
	private String targetXmlPath;
	private String targetInitFilePath;
	private String UUID;
	private String projectDescription;
	private String projectVersion;
	private String canOpenEnabler; 
	/**
	 * Set by createProjectForDataExtraction once createBaseProject returns, and passed to
	 * deleteProjectResource by cleanup.
	 */
	private IProject targetProject;

	private IXltpProjectManagement projectManagementService;
	@Reference
	public synchronized void setProjectManagement(IXltpProjectManagement service) {
		projectManagementService = service;
	}
	public synchronized void unsetProjectManagement(IXltpProjectManagement service) {
		if(projectManagementService == service) {
			projectManagementService = null;
		}
	}

	private IXltpProjectPreferences projectPreferencesService;
	@Reference
	public synchronized void setProjectPreferencesService(IXltpProjectPreferences service) {
		projectPreferencesService = service;
	}
	public synchronized void unsetProjectPreferencesService(IXltpProjectPreferences service) {
		if(projectPreferencesService == service) {
			projectPreferencesService = null;
		}
	}

	private IParamTableFilesService paramTableFilesService;
	@Reference
	public synchronized void setxmlParamTableFile(IParamTableFilesService service) {
		paramTableFilesService = service;
	}
	public synchronized void unsetxmlParamTableFile(IParamTableFilesService service) {
		if(paramTableFilesService == service) {
			paramTableFilesService = null;
		}
	}

	private IXltpCInitializationFile xltpCInitializationFileService;
	@Reference
	public synchronized void setXltpCInitializationFileService(IXltpCInitializationFile service) {
		xltpCInitializationFileService = service;
	}
	public synchronized void unsetXltpCInitializationFileService(IXltpCInitializationFile service) {
		if(xltpCInitializationFileService == service) {
			xltpCInitializationFileService = null;
		}
	}

	private IXltpXZUtils xzUtilsService;
	@Reference
	public synchronized void setxzUtilsService(IXltpXZUtils service) {
		xzUtilsService = service;
	}
	public synchronized void unsetxzUtilsService(IXltpXZUtils service) {
		if(xzUtilsService == service) {
			xzUtilsService = null;
		}
	}

	/**
	 * False on the console path, so copied sources keep their folder layout under Development;
	 * when true, copyFilesToProject sorts files into src, include or asm by suffix.
	 */
	private boolean importToProject;

	/**
	 * The monitor's done() wakes one thread waiting on semaphore; translateProject creates
	 * semaphore before the monitor, so done() never locks on null.
	 */
	Object semaphore;
	IProgressMonitor monitor;

	private void initializeMonitor() {
		monitor = new NullProgressMonitor() {
			public void done() {
				synchronized(semaphore) {
					semaphore.notify();
				}
			}
		};
	}

	/**
	 * Resets importToProject before every run so the flat source layout applies, then returns
	 * translateProject's status, which is 0 on success.
	 */
	public int executeConsoleMode(String[] arguments) throws InterruptedException {
		importToProject = false;
		return translateProject(arguments);
	}

	private int translateProject(String[] arguments) {
		semaphore = new Object();
		initializeMonitor();

		// Each stage runs only when the previous one returned 0, so the status of the first
		// failing stage is the one returned.
		int result = 0;
		result = parseArguments(arguments);
		if(result == 0) {
			result = createProjectForDataExtraction();
			if(result == 0) {
				result = copySourceFilesToProject();
				if(result == 0) {
					try {
						/* remove listener */
						paramTableFilesService.removeFileChangesListener();

						/* parse XLTP functions */
						paramTableFilesService.extractXLTPDataFromSourceCode(targetProject, true);

						/* retrieve xml file from project and copy it to the specified target */
						IFileStore xmlFile = getTargetXMLFileStore();
						// The XML is read from the project twice, once for the plain copy and once
						// for compression, because each copy consumes and closes its stream.
						InputStream xmlSourceStream = paramTableFilesService.getXMLReadAccess(targetProject);
						copyProjectFileToTargetStore(xmlSourceStream, xmlFile);
						xmlSourceStream.close();
						xmlSourceStream = null;

						/* retrieve C initialisation file from project and copy it to the specified target */
						IFileStore cInitFile = getTargetCInitFileStore();
						InputStream cInitSourceStream = xltpCInitializationFileService.getReadAccess(targetProject);
						copyProjectFileToTargetStore(cInitSourceStream, cInitFile);
						cInitSourceStream.close();
						cInitSourceStream = null;

						/* compress xml file and copy it to the specified target */
						IFileStore xmlxzFile = getTargetXMLxzFileStore();
						InputStream xmlSourceStreamForXz = paramTableFilesService.getXMLReadAccess(targetProject);
						// The xz output is buffered in memory, then written to targetXmlPath plus
						// .xz through the same copy helper.
						ByteArrayOutputStream compressedOutput = new ByteArrayOutputStream();
						xzUtilsService.xzCompressStream(xmlSourceStreamForXz, compressedOutput);
						xmlSourceStreamForXz.close();
						compressedOutput.flush();
						ByteArrayInputStream compressedInput = new ByteArrayInputStream(compressedOutput.toByteArray());
						copyProjectFileToTargetStore(compressedInput, xmlxzFile);
						compressedInput.close();
						compressedInput = null;
					} catch (CoreException | InterruptedException | IOException e) {
						// Workspace, I/O and interruption errors print only their message and map
						// to TYPE_E_ELEMENTNOTFOUND.
						System.out.println(e.getMessage());
						result = TYPE_E_ELEMENTNOTFOUND;
					} catch (XltpXmlConverterException e) {
						for(IXltpCASTInspectorError error : e.getErrors()) {
							IPath location = null;
							String resourceLocation = error.getLocation(); 
							if(resourceLocation != null) {
								location = new Path(resourceLocation);
								location = location.makeRelativeTo(targetProject.findMember("Development").getLocation());
							}
							String message = error.getErrorMessage();
							message += (location != null ? (" in file " + location.toOSString()) : "");
							message += (error.getLineNumber() >= 0 ? (" on line " + error.getLineNumber()) : "");
							System.out.println(message);
						}
						System.out.println("XML data extraction failed.");
						result = TYPE_E_ELEMENTNOTFOUND;
					}
				}
			}
		}
		// Runs on every path, so the temporary project is handed for deletion even after a failed
		// stage.
		cleanup();
		return result;
	}

	private void copyProjectFileToTargetStore(InputStream sourceStream, IFileStore targetStore) throws CoreException, IOException {
		// EFS.NONE without the APPEND flag replaces an existing target's contents; both streams
		// are closed here, so the source stream cannot be read again afterwards.
		OutputStream targetStream = targetStore.openOutputStream(EFS.NONE, null);
		IOUtils.copy(sourceStream, targetStream);
		targetStream.flush();
		targetStream.close();
		sourceStream.close();
	}

	private void cleanup() {
		if(targetProject != null)
			projectManagementService.deleteProjectResource(targetProject);
	}

	/**
	 * Looks up the first occurrence of argKey. With hasArgument, the next token is taken as the
	 * value even if it starts with "-", and a key in last position makes get throw
	 * IndexOutOfBoundsException, which parseArguments reports as a missing parameter. Without
	 * hasArgument, the key itself marks presence. An absent optional key gives null.
	 */
	private String parseArgument(List<String> cmdArgs, String argKey, boolean optional, boolean hasArgument) throws Exception {
		String result = null;
		int paramIndex = cmdArgs.indexOf(argKey);
		if(paramIndex == -1) {
			if(!optional) {
				String message = "Error: missing command line parameter " + argKey;
				throw new Exception(message);
			}
		}else {
			if(hasArgument) {
				result = cmdArgs.get(paramIndex + 1);
			}else {
				result = argKey;
			}
		}
		return result;
	}

	/**
	 * Collects the tokens after the first argKey up to the next token starting with "-". For
	 * example, "-srcDir a b -XMLFile x.xml" gives [a, b]. A key followed directly by another
	 * option gives an empty list, and hasArgument false always gives an empty list.
	 */
	private List<String> parseArgumentMultiple(List<String> cmdArgs, String argKey, boolean optional, boolean hasArgument) throws Exception {
		List<String> result = new ArrayList<String>();
		if(hasArgument) {
			int paramIndex = cmdArgs.indexOf(argKey);
			if(paramIndex == -1) {
				if(!optional) {
					String message = "Error: missing command line parameter " + argKey;
					throw new Exception(message);
				}
			}
			else {
				int runningIndex = paramIndex + 1;
				/* collect values up to the next option or the end of the arguments */
				while(runningIndex < cmdArgs.size() && !cmdArgs.get(runningIndex).startsWith("-")) {
					result.add(cmdArgs.get(runningIndex++));
				}
			}
		}
		return result;
	}

	/**
	 * Any exception, such as a missing -srcDir, -XMLFile or -cInitFile, prints its message and
	 * yields ERROR_MISSING_PARAMETER; output paths are made absolute against the working
	 * directory.
	 */
	private int parseArguments(String[] arguments) {
		int result = 0;
		List<String> cmdArgs = Arrays.asList(arguments);
		try {
			sourceDirectoryPath = parseArgumentMultiple(cmdArgs, sourceDirectoryKey, false, true);
			targetXmlPath = Paths.get(parseArgument(cmdArgs, targetXmlKey, false, true)).toAbsolutePath().toString();
			targetInitFilePath = Paths.get(parseArgument(cmdArgs, targetInitKey, false, true)).toAbsolutePath().toString();
			UUID = parseArgument(cmdArgs, UUIDKey, true, true);
			projectDescription = parseArgument(cmdArgs, descriptionKey, true, true);
			projectVersion = parseArgument(cmdArgs, versionKey, true, true);
			canOpenEnabler = parseArgument(cmdArgs, enableCanOpen, true, false);
		} catch(Exception e) {
			System.out.println(e.getMessage());
			result = ERROR_MISSING_PARAMETER;
		}
		return result;
	}


	private int createProjectForDataExtraction() {
		int result = 0;

		try {
			workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
			IProject project = null;
			// Draws random decimal names until one names no existing project; Math.abs of
			// Integer.MIN_VALUE stays negative, so a leading minus is possible.
			while(project == null || project.exists()) {
				targetProjectName = Integer.toString(Math.abs(new Random().nextInt()));
				project = workspaceRoot.getProject(targetProjectName);
			}

			// targetProject is assigned before the natures are added, so if a later step throws,
			// cleanup still receives the partly configured project.
			targetProject = projectManagementService.createBaseProject(project.getName(), project.getLocationURI());

			projectManagementService.addXltpNature(targetProject);
			projectManagementService.addXltpCNature(targetProject);
			// The CANopen nature is added only when -enableCanOpen appeared, because parseArgument
			// then returns the key itself.
			if(canOpenEnabler != null && canOpenEnabler.equals(enableCanOpen)) {
				projectManagementService.addXltpCANOpenNature(targetProject);
			}
			// Optional preferences are written only when their argument was given.
			if(UUID != null)
				projectPreferencesService.setProjectUUID(targetProject, UUID);
			if(projectDescription != null)
				projectPreferencesService.setApplicationName(targetProject, projectDescription);
			if(projectVersion != null)
				projectPreferencesService.setApplicationVersion(targetProject, projectVersion);
		} catch (CoreException | IllegalStateException e) {
			System.out.println("ERROR: impossible to create temporary project.");
			result = ERROR_FILE_SYSTEM_LIMITATION;
		}

		return result; 
	}

	/**
	 * Relative source paths are resolved against the working directory; for example, "src" run
	 * from /work becomes /work/src.
	 */
	private IFileStore getSourceFolderStore(String sourcePath) {
		IFileSystem targetDisc = EFS.getLocalFileSystem();
		IPath path = new Path(sourcePath);
		if(!path.isAbsolute()) {
			String currentPath = Paths.get("").toAbsolutePath().toString();
			path = new Path(currentPath).append(sourcePath);
		}
		return targetDisc.getStore(path);
	}

	private IFileStore getTargetXMLFileStore() throws CoreException {
		IFileSystem targetDisc = EFS.getLocalFileSystem();
		IPath path = new Path(targetXmlPath);
		IFileStore result = targetDisc.getStore(path);
		// mkdir with EFS.NONE also creates missing ancestor folders and takes no action if the
		// folder already exists.
		result.getParent().mkdir(EFS.NONE, null);
		return result;
	}

	private IFileStore getTargetXMLxzFileStore() throws CoreException {
		IFileSystem targetDisc = EFS.getLocalFileSystem();
		IPath path = new Path(targetXmlPath + ".xz");
		IFileStore result = targetDisc.getStore(path);
		result.getParent().mkdir(EFS.NONE, null);
		return result;
	}

	private IFileStore getTargetCInitFileStore() throws CoreException {
		IFileSystem targetDisc = EFS.getLocalFileSystem();
		IPath path = new Path(targetInitFilePath);
		IFileStore result = targetDisc.getStore(path);
		result.getParent().mkdir(EFS.NONE, null);
		return result;
	}

	/**
	 * Walks the folder recursively, extending targetPath with each subfolder name and a slash.
	 * Each file is placed at Development/, then the optional type folder, then targetPath, then
	 * its name. For example, sub/b.c becomes Development/sub/b.c, or Development/src/sub/b.c when
	 * importToProject is set.
	 */
	private void copyFilesToProject(IFileStore currentStore, String targetPath) throws CoreException, InterruptedException {
		for(IFileStore child : currentStore.childStores(EFS.NONE, null)) {
			IFileInfo storeInfo = child.fetchInfo();
			if(storeInfo.isDirectory()) {
				String childrenPath = targetPath + storeInfo.getName() + "/";
				copyFilesToProject(child, childrenPath);
			} else {
				String fileName = storeInfo.getName();
				String basePath = "Development/";
				if(importToProject) {
					// The suffix tests look at the whole name, so any name ending in c, h or asm
					// matches, not only .c, .h or .asm.
					if (fileName.endsWith("c")) {
						basePath = basePath + "src/";
					} else if (fileName.endsWith("h")) {
						basePath = basePath + "include/";
					} else if (fileName.endsWith("asm")) {
						basePath = basePath +"asm/";
					}
				}
				// The stream is handed to createFileInProject and is not closed here.
				InputStream sourceStream = child.openInputStream(EFS.NONE, null);
				String filePath = basePath + targetPath + fileName;
				projectManagementService.createFileInProject(targetProject, sourceStream, filePath);
			}
		}
	}

	private int copySourceFilesToProject() {
		int result = 0;
		// A failing folder sets ERROR_CANNOT_COPY, but the remaining folders are still copied; an
		// empty list copies nothing and returns 0.
		for(String pathEntry : sourceDirectoryPath) {
			IFileStore sourceFolder = getSourceFolderStore(pathEntry);
			try {
				copyFilesToProject(sourceFolder, "");
			} catch (CoreException | InterruptedException e) {
				System.out.println("ERROR copying source file to project.");
				result = ERROR_CANNOT_COPY;
			}
		}
		return result;
	}


}
