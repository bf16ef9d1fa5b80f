/*
 * Builds the XML parameter-table model of a C project for OSGi clients. The project's translation
 * units go to an inspector that returns the selected node tree, and any problem it reports aborts
 * the run. The header files referenced by the tree are then attached as include directives.
 * Finally a project identity, built from the tree hash and the project preferences, is set on the
 * root. The three services are injected through the set/unset pairs and are used only during
 * extractXMLFromProjectFiles.
 */
package eu.veltanix.xltp.Project.XLTPCNature;

import eu.veltanix.xltp.ApplicationXML.IXltpXMLManager;
import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.IXltpXMLVisitorsService;
import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.IXltpXmlFileVisitor;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlASTRootNode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlProjectIdentifier;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.Project.CLanguageExtensions.provider.XltpCLanguage;
import eu.veltanix.xltp.Project.IXltpCASTInspectorError;
import eu.veltanix.xltp.Project.IXltpProjectPreferences;
import eu.veltanix.xltp.Project.IXltpSrc2XMLConverter;
import eu.veltanix.xltp.Project.XltpXmlConverterException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component
public class XltpSrc2XMLConverter implements IXltpSrc2XMLConverter {

	/**
	 * Each service reference is set by the OSGi runtime and is null until bound and again after
	 * its unbind, so a conversion needs all three bound.
	 */
	IXltpXMLManager xltpXMLService;
	IXltpProjectPreferences xltpProjectPreferences;
	private IXltpXMLVisitorsService visitorService;

	/* Services settings */

	@Reference
	public synchronized void setManager(IXltpXMLManager service) {
		xltpXMLService = service;
	}

	/**
	 * Clears the field only when the unbound instance is the one held, so a replacement bound
	 * before the old one is released stays in place.
	 */
	public synchronized void unsetManager(IXltpXMLManager service) {
		if (xltpXMLService == service)
			xltpXMLService = null;
	}

	@Reference
	public synchronized void setProjectPrefService(IXltpProjectPreferences service) {
		xltpProjectPreferences = service;
	}

	public synchronized void unsetProjectPrefService(IXltpProjectPreferences service) {
		if (xltpProjectPreferences == service)
			xltpProjectPreferences = null;
	}

	@Reference
	public synchronized void setVisitorService(IXltpXMLVisitorsService service) {
		visitorService = service;
	}

	public synchronized void unsetVisitorService(IXltpXMLVisitorsService service) {
		if (visitorService == service)
			visitorService = null;
	}

	/* services implementation */

	private String getTime() {
		// A new formatter is built on each call; the pattern gives local time as four-digit
		// year/month/day and 24-hour hours:minutes:seconds, used as the project time stamp.
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date = new Date();
		return dateFormat.format(date);
	}

	@Override
	public IXmlRootNode extractXMLFromProjectFiles(IProject project, boolean localInclude)
			throws CoreException, InterruptedException, XltpXmlConverterException {

		// Receives the problems reported by the inspector; any entry makes the whole conversion
		// fail instead of returning a partial tree.
		List<IXltpCASTInspectorError> problems = new ArrayList<>();
		String paramTableHash = null;
		IXmlASTRootNode xmlRoot = null;
		XltpCLanguage lang = XltpCLanguage.getDefault();

		IASTTranslationUnit[] tUnit = null;
		tUnit = lang.getTranslationUnit(project);

		XltpCASTInspector insp = new XltpCASTInspector(project, tUnit);

		// The cast to the AST root type is what allows the include list and the identity to be set
		// on the result later.
		xmlRoot = (IXmlASTRootNode) insp.getSelectedNodeTree(problems);

		if (problems.size() > 0) {
			XltpXmlConverterException excpt = new XltpXmlConverterException(problems);
			throw excpt;
		}

		// Includes are attached before the hash is computed and the identity only after, so the
		// identity stores the hash of the tree as it stands at that point.
		addIncludeFilesToXMLRoot(xmlRoot, project, localInclude);

		paramTableHash = xltpXMLService.computeXMLHash(xmlRoot);

		String projectUUID = xltpProjectPreferences.getProjectUUID(project);
		// The application id is the MD5 of the table hash concatenated with the project UUID, so
		// the same tree in two projects keeps an equal table id but gets different application
		// ids.
		String appID = xltpProjectPreferences.computeMd5(paramTableHash + projectUUID);

		String applicationName = xltpProjectPreferences.getApplicationName(project);
		String applicationVersion = xltpProjectPreferences.getApplicationVersion(project);

		IXmlProjectIdentifier id = xltpXMLService.getNewXmlProjectIdentifier();
		id.setProjectTimeStamp(getTime());
		id.setParamTableId(paramTableHash);
		id.setApplicationId(appID);
		id.setProjectUUID(projectUUID);
		id.setProjectDescription(applicationName);
		id.setProjectVersion(applicationVersion);

		xmlRoot.setProjectIdentity(id);

		return xmlRoot;
	}

	private void addIncludeFilesToXMLRoot(IXmlASTRootNode rootNode, IProject project, boolean localInclude) {
		IXltpXmlFileVisitor filesExtractor = visitorService.getFileLocationVisitor();

		rootNode.accept(filesExtractor);

		String[] filesLocation = filesExtractor.getResult();
		List<String> includeFiles = new ArrayList<>();
		for (String item : filesLocation) {
			IPath filePath = new Path(item);
			// Each location is an absolute file-system path made relative to the project location
			// and resolved as a project file, e.g. with the project at /ws/P,
			// /ws/P/Development/inc/a.h becomes the project file Development/inc/a.h.
			IResource file = project.getFile(filePath.makeRelativeTo(project.getLocation()));
			if (file.exists() && file.getName().endsWith(".h")) {
				String includeDirective = "";
				IFolder devel = project.getFolder("Development");
				IPath fileRelativePath = file.getFullPath().makeRelativeTo(devel.getFullPath());
				includeDirective = "#include \"" + fileRelativePath.toString() + "\"\n";
				includeFiles.add(includeDirective);
			}
		}

		// The list replaces the root's include files and is empty when no existing header location
		// was found.
		rootNode.setIncludeFiles(includeFiles);
	}

}
