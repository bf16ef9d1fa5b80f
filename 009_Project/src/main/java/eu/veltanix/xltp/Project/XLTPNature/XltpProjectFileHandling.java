/*
 * Gives subclasses project-relative and plugin-relative path constants for development sources,
 * settings, generated support files, style and script assets and oscilloscope data, plus a way to
 * read a project file fully into memory. The name form of getReadAccess resolves a project file
 * handle and delegates to the handle form. That form refreshes the file if it is out of sync, then
 * copies its contents into a byte stream.
 */
package eu.veltanix.xltp.Project.XLTPNature;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public abstract class XltpProjectFileHandling {

	/*
	 * Files path
	 */

	protected final String devPrjTarget = "Development";
	/**
	 * Paths without a leading slash are resolved against the project, e.g. Development/src/ for C
	 * sources.
	 */
	protected final String devPrjSrcTarget = devPrjTarget + "/src/";
	protected final String sysmanPrjTarget = "System Manager";
	protected final String settingsFileTarget = ".settings/";
	protected final String generatedFileTarget = ".support/";
	protected final String sysmanGeneratedFilesPath = ".portable/";
	protected final String oscilloscopeFilesPath = ".oscilloscope/";
	/**
	 * Oscilloscope paths nest under .oscilloscope/, giving .oscilloscope/config/ and
	 * .oscilloscope/data/.
	 */
	protected final String oscilloscopeConfigFilesPath = oscilloscopeFilesPath + "config/";
	protected final String oscilloscopeDataFilesPath = oscilloscopeFilesPath + "data/";
	protected final String htmlFilesProjectPath = generatedFileTarget;
	// File names
	private final String deviceStatusCssFileName = "deviceStatus.css";
	private final String eventTableCssFileName = "AlarmHistory.css";
	private final String paramTableCssFileName = "paramTable.css";
	private final String paramTableJsFileName = "paramTable.js";
	private final String eventTableJsFileName = "AlarmHistory.js";
	private final String paramTableCssFontFileName = "all.css";
	private final String paramTableFontRegularFileName = "fa-regular-400.eot";
	private final String paramTableFontSolidFileName = "fa-solid-900.eot";

	/**
	 * Each asset has a plugin path under resources/ and a project path under the generated support
	 * folder, e.g. paramTableCssPluginPath is resources/CSS/paramTable.css.
	 */
	protected final String cssFilesPath = "CSS/";
	protected final String cssFilesPluginPath = "resources/" + cssFilesPath;
	protected final String cssFilesProjectPath = generatedFileTarget + "/" + cssFilesPath;
	protected final String jsFilesPath = "JavaScript/";
	protected final String jsFilesPluginPath = "resources/" + jsFilesPath;
	protected final String jsFilesProjectPath = generatedFileTarget + "/" + jsFilesPath;
	// paramTable.css files
	protected final String paramTableCssStorePath = cssFilesPath + paramTableCssFileName;
	protected final String paramTableCssProjectPath = generatedFileTarget + "/" + paramTableCssStorePath;
	protected final String paramTableCssPluginPath = "resources/" + paramTableCssStorePath;
	// AlarmHistory.css files
	protected final String eventTableCssStorePath = cssFilesPath + eventTableCssFileName;
	protected final String eventTableCssProjectPath = generatedFileTarget + "/" + eventTableCssStorePath;
	protected final String eventTableCssPluginPath = "resources/" + eventTableCssStorePath;
	// deviceStatus.css files
	protected final String deviceStatusCssStorePath = cssFilesPath + deviceStatusCssFileName;
	protected final String deviceStatusCssProjectPath = generatedFileTarget + "/" + deviceStatusCssStorePath;
	protected final String deviceStatusCssPluginPath = "resources/" + deviceStatusCssStorePath;
	// all.css file
	protected final String paramTableCssFontProjectPath = cssFilesProjectPath + paramTableCssFontFileName;
	protected final String paramTableCssFontPluginPath = "resources/" + cssFilesPath + paramTableCssFontFileName;
	// fa-regular-400.eot file
	protected final String paramTableFontRegularProjectPath = cssFilesProjectPath + paramTableFontRegularFileName;
	protected final String paramTableFontRegularPluginPath = "resources/" + cssFilesPath
			+ paramTableFontRegularFileName;
	// fa-solid-900.eot file
	protected final String paramTableFontSolidProjectPath = cssFilesProjectPath + paramTableFontSolidFileName;
	protected final String paramTableFontSolidPluginPath = "resources/" + cssFilesPath + paramTableFontSolidFileName;
	// paramTable.js file
	protected final String paramTableJsStorePath = jsFilesPath + paramTableJsFileName;
	protected final String paramTableJsProjectPath = generatedFileTarget + "/" + paramTableJsStorePath;
	protected final String paramTableJsPluginPath = "resources/" + paramTableJsStorePath;
	// AlarmHistory.js file
	protected final String eventTableJsStorePath = jsFilesPath + eventTableJsFileName;
	protected final String eventTableJsProjectPath = generatedFileTarget + "/" + eventTableJsStorePath;
	protected final String eventTableJsPluginPath = "resources/" + eventTableJsStorePath;

	/*
	 * Read access to read only purpose in a project resource
	 */

	protected InputStream getReadAccess(IProject project, String fileName) throws CoreException {
		// Returns null when the file does not exist in the project.
		InputStream result = null;
		IFile selectedFile = project.getFile(fileName);
		result = getReadAccess(selectedFile);
		return result;
	}

	/*
	 * Basic file access
	 */

	protected InputStream getReadAccess(IFile selectedFile) throws CoreException {
		InputStream result = null;

		// The lock is on the handle object passed in, so callers sharing the same handle are
		// serialized across refresh and read.
		synchronized (selectedFile) {

			// A file changed on disk outside the workspace is refreshed first; otherwise
			// getContents would throw for an out-of-sync resource.
			if (!selectedFile.isSynchronized(IResource.DEPTH_ZERO)) {
				selectedFile.refreshLocal(IResource.DEPTH_ZERO, null);
			}

			if (selectedFile.exists()) {
				InputStream fileContent = selectedFile.getContents();
				try {
					// The content is copied fully into memory so the workspace stream can be
					// closed before returning; a large file is therefore held entirely in memory.
					result = new ByteArrayInputStream(fileContent.readAllBytes());
				} catch (IOException e) {
					// On a read error the result stays null and the error goes to both the
					// workspace log and the global logger.
					IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
					ResourcesPlugin.getPlugin().getLog().log(status);
					Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);

				} finally {
					// Closing in finally releases the workspace stream even after a read error; a
					// close error is only logged and keeps any bytes already read.
					try {
						fileContent.close();
					} catch (IOException e) {
						IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
						ResourcesPlugin.getPlugin().getLog().log(status);
						Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
					}
				}
			}
		}

		// Null covers both a missing file and a failed read, so callers cannot tell them apart.
		return result;
	}

}
