/*
 * Parses C that carries project-specific annotation keywords by extending CDT's GCC C language.
 * Keywords are loaded per project through XltpXmlDataCollector and kept in a static list shared by
 * every instance. Each change of that list builds a fresh scanner extension configuration, with
 * each keyword assigned a token id from 300 upward. AST building first refreshes the keywords from
 * the file's project, then parses with predefined macros named after a keyword stripped out.
 * getTranslationUnit reindexes a whole project and returns ASTs of its indexed non-header files in
 * URI order.
 */
package eu.veltanix.xltp.Project.CLanguageExtensions.provider;

import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.dom.ast.IASTCompletionNode;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.dom.ast.gnu.c.GCCLanguage;
import org.eclipse.cdt.core.dom.parser.CLanguageKeywords;
import org.eclipse.cdt.core.dom.parser.IScannerExtensionConfiguration;
import org.eclipse.cdt.core.dom.parser.ISourceCodeParser;
import org.eclipse.cdt.core.dom.parser.c.ICParserExtensionConfiguration;
import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.cdt.core.index.IIndexFile;
import org.eclipse.cdt.core.index.IIndexFileLocation;
import org.eclipse.cdt.core.index.IIndexManager;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICLanguageKeywords;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.core.parser.ExtendedScannerInfo;
import org.eclipse.cdt.core.parser.FileContent;
import org.eclipse.cdt.core.parser.IExtendedScannerInfo;
import org.eclipse.cdt.core.parser.IParserLogService;
import org.eclipse.cdt.core.parser.IParserSettings;
import org.eclipse.cdt.core.parser.IScanner;
import org.eclipse.cdt.core.parser.IScannerInfo;
import org.eclipse.cdt.core.parser.IncludeFileContentProvider;
import org.eclipse.cdt.core.parser.ParserMode;
import org.eclipse.cdt.core.parser.ScannerInfo;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.FrameworkUtil;

/**
 * The language that represents XLTP annotated C.
 *
 */

@SuppressWarnings("restriction")
public class XltpCLanguage extends GCCLanguage implements ICLanguageKeywords {

	/**
	 * Static and non-final: updateXltpCKeywords replaces it, so every instance, DEFAULT_INSTANCE
	 * included, gets the newest configuration from getScannerExtensionConfiguration().
	 */
	protected static XltpCScannerExtensionConfiguration XLTP_SCANNER_EXTENSION = XltpCScannerExtensionConfiguration.getInstance();
	protected static XltpCParserExtensionConfiguration XLTP_PARSER_EXTENSION = XltpCParserExtensionConfiguration.getInstance();
	/**
	 * Declared after both configurations, so they are already initialized when the default
	 * instance is constructed.
	 */
	protected static XltpCLanguage DEFAULT_INSTANCE = new XltpCLanguage();
	
	/**
	 * Null until the first update; while null, every macro is kept and the next update always
	 * rebuilds the scanner configuration.
	 */
	protected static List<String> xltpCKeywords = null;
	
	
	public static XltpCLanguage getDefault() {
		return DEFAULT_INSTANCE;
	}

	@Override
	public String getId() {
		// Relies on the class being loaded from an OSGi bundle, since the id is that bundle's
		// symbolic name plus ".xltpC".
		String bundleName = FrameworkUtil.getBundle(getClass()).getSymbolicName();
		return bundleName + ".xltpC";
	}

	@Override
	public String[] getKeywords() {
		return getCLanguageKeywords().getKeywords();
	}

	void parseFile() {

	}

	/**
	 * Holds only the result of the last getCLanguageKeywords call; nothing else reads it.
	 */
	private ICLanguageKeywords keys;

	
	private synchronized ICLanguageKeywords getCLanguageKeywords() {
		// Built anew on every call from the configuration returned for a fresh
		// ExtendedScannerInfo; synchronized so concurrent callers do not interleave writes to
		// keys.
		keys = new CLanguageKeywords(getParserLanguage(), getScannerExtensionConfiguration(new ExtendedScannerInfo()));
		return keys;
	}

	/**
	 * Overload taking an instance rather than a Class, so it never takes part in class-based
	 * adapter lookup; it always returns this.
	 */
	public Object getAdapter(XltpCLanguage adapter) {
		return this;
	}

	
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		// True when the request is ICLanguageKeywords or one of its supertypes, so a request for
		// Object.class also receives the keyword set.
		if (adapter.isAssignableFrom(ICLanguageKeywords.class)) {
			//Selection is not currently associated to a specific resource so we pass null to the update method
			updateSelectedProject(null);
			// Unchecked cast; it holds because the requested type is assignable from
			// ICLanguageKeywords.
			return (T) getCLanguageKeywords();
		} else {
			return super.getAdapter(adapter);
		}
	}

	@Override
	protected IScannerExtensionConfiguration getScannerExtensionConfiguration() {
		return XLTP_SCANNER_EXTENSION;
	}

	protected IScannerExtensionConfiguration getScannerExtensionConfiguration(IScannerInfo info) {
		return XltpCScannerExtensionConfiguration.getInstance(info);
	}


	/**
	 * Copies include paths and predefined macros, dropping every macro whose name starts with any
	 * current keyword. For keyword "note", macros "note" and "noteX" are dropped but "Xnote" is
	 * kept.
	 */
	private IScannerInfo buildCompletionNodeScannerInfo(IScannerInfo systemScanInfo) {
		Map<String, String> macroDefinitions = new HashMap<String, String>();
		String[] includeSearchPath;
		Map<String, String> preprocSym;
		
		includeSearchPath = systemScanInfo.getIncludePaths();
		preprocSym = systemScanInfo.getDefinedSymbols();
		Set<String> keys = preprocSym.keySet();
		for(String key : keys) {
			// we discard the key starting with an Xltp nodeName.
			boolean toBeAdded = true;
			if (xltpCKeywords != null) {
				for( String noteName : xltpCKeywords) {
					if(key.startsWith(noteName)) {
						toBeAdded = false;
						break;
						}
				}
			}
			if( toBeAdded ) {
				macroDefinitions.put(key, preprocSym.get(key));
			}
		}
		// Extended info also carries macro files, include files and local include paths, so they
		// are copied across; otherwise only macros and include paths exist to copy.
		if (systemScanInfo instanceof IExtendedScannerInfo) {
			IExtendedScannerInfo extInfo = (IExtendedScannerInfo) systemScanInfo;
			return new ExtendedScannerInfo(macroDefinitions, includeSearchPath, extInfo.getMacroFiles(), extInfo.getIncludeFiles(), extInfo.getLocalIncludePath());
		}
		return new ScannerInfo(macroDefinitions, includeSearchPath);
	}

	/**
	 * Does not refresh the keywords first; it filters macros and scans with whatever list the last
	 * update left.
	 */
	public IASTCompletionNode getCompletionNode(FileContent reader, IScannerInfo scanInfo,IncludeFileContentProvider fileCreator, IIndex index, IParserLogService log, int offset) throws CoreException {

		IScanner scanner = createScanner(reader,buildCompletionNodeScannerInfo(scanInfo), fileCreator, log);

		// Puts the scanner in content-assist mode at the given offset before the parser is built
		// on it.
		scanner.setContentAssistMode(offset);

		ISourceCodeParser parser = createParser(scanner,log, index, true, 0);
		parser.parse();
		// Only valid after parse() has run on the same parser.
		return parser.getCompletionNode();
	}
	
	@Override
	public IASTTranslationUnit getASTTranslationUnit(FileContent reader, IScannerInfo scanInfo,IncludeFileContentProvider fileCreator, IIndex index, int options, IParserLogService log) throws CoreException {
		// Must precede building the scanner info, which reads xltpCKeywords; in the other order
		// macros would be filtered with the previous project's keywords.
		updateSelectedProject(reader);
		return super.getASTTranslationUnit(reader, buildCompletionNodeScannerInfo(scanInfo), fileCreator, index, options, log);
	}
	
    /**
     * Return the project that contains the given path
     * @param filePath
     * @return project
     */
	private IProject getProjectFromFilePath( IPath filePath ) {
		// Stays null when the location is not inside any workspace container, for example a file
		// outside the workspace.
		IProject project = null;
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IContainer cont  = root.getContainerForLocation( filePath );
		if ( cont != null ) {
			project = cont.getProject();
		}
		return project;
	}
	
	/**
	 * Leaves the keywords unchanged when reader is null or no project owns the file. A
	 * CoreException is logged to the platform log and the global java.util.logging logger, then
	 * swallowed.
	 */
	public void updateSelectedProject(FileContent reader) {
		IProject fileProj = null;
		if(reader != null){
			IPath currentFilePath = new Path(reader.getFileLocation());
			fileProj= getProjectFromFilePath(currentFilePath);
		}
		if(fileProj != null) {
			try {
				updateXltpCKeywords(fileProj);
			} catch (CoreException e) {
				IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
		        ResourcesPlugin.getPlugin().getLog().log(status);
			    Logger.getGlobal().log(Level.SEVERE,e.getMessage(),e );
			}
		}
	}
	
	/**
	 * Load the XLTP annotation keywords of the given project and update the scanner
	 * configuration if they differ from the current keyword list.
	 * @param project 
	 */
	public void updateXltpCKeywords(IProject project) throws CoreException {
		List<String> newXltpCKeywords;
		newXltpCKeywords = XltpXmlDataCollector.getDefault().getXltpAnnotationKeywords(project);
		updateXltpCKeywords(newXltpCKeywords);
	}

	
	/**
	 * Rebuilds only when the lists differ as sets, so order and duplicates do not trigger a
	 * rebuild, and a null current list always counts as different.
	 */
	public void updateXltpCKeywords(List<String> newXltpCKeywords) {
		if (!areSameKeywordsLists(xltpCKeywords, newXltpCKeywords)) {
			// Called before the replacement configuration is constructed and before the shared
			// list is swapped.
			XltpCScannerExtensionConfiguration.reinitializeScannerExtensionConfiguration();
			xltpCKeywords = newXltpCKeywords;
			XLTP_SCANNER_EXTENSION = new XltpCScannerExtensionConfiguration();
			Map<Integer, String> keyIndexToString = new HashMap<>();
			Iterator<String> item =  xltpCKeywords.iterator();
			while(item.hasNext()) {
				String keyword = (String)item.next();
				// indexOf gives the first occurrence, so keywords [a, b, c] get ids 300, 301 and
				// 302, and a duplicate reuses its first occurrence's id and map entry.
				int keyIdx = xltpCKeywords.indexOf(keyword);
				int CParserIdx =300 + keyIdx;
				char[] key = keyword.toCharArray();
				XLTP_SCANNER_EXTENSION.addXltpKeyword(key,  CParserIdx );
				keyIndexToString.put(CParserIdx, keyword);
			}
			// Hands the scanner the id-to-text map, the reverse of the keyword-to-id registrations
			// above.
			XLTP_SCANNER_EXTENSION.updateKeywordsReverseMap(keyIndexToString);
		}
		
	}
	
	/**
	 * True only when both lists are non-null and each contains all of the other: [a, a, b] and [b,
	 * a] count as the same.
	 */
	private boolean areSameKeywordsLists(List<String> first,List<String> second) {
		boolean result = false;
		if(first != null && second != null) {
			result = (first.containsAll(second) && second.containsAll(first));
		}
		return result;
	}
	

	@Override
	protected ICParserExtensionConfiguration getParserExtensionConfiguration() {
		return XLTP_PARSER_EXTENSION;
	}
	

	

	@Override
	protected ISourceCodeParser createParser(IScanner scanner, ParserMode parserMode, IParserLogService logService, IIndex index) {
		// Both createParser overloads build an XltpCSourceParser with the shared parser extension
		// configuration.
		return new XltpCSourceParser(scanner, parserMode, logService, getParserExtensionConfiguration(), index);
	}


	@Override
	protected ISourceCodeParser createParser(IScanner scanner, ParserMode parserMode, IParserLogService logService, IIndex index, int options, IParserSettings settings) {
		XltpCSourceParser parser = new XltpCSourceParser(scanner, parserMode, logService,  getParserExtensionConfiguration(), index);
		if (settings != null) {
			final int maximumTrivialExpressions = settings.getMaximumTrivialExpressionsInAggregateInitializers();
			// Applies the limit only when the setting is non-negative and option bit 0x10 is set:
			// options 0x10 with a setting of 5 limits the parser to 5, while options 0 leaves it
			// untouched.
			if (maximumTrivialExpressions >= 0 && (options & 0x10) != 0) {
				parser.setMaximumTrivialExpressionsInAggregateInitializers(maximumTrivialExpressions);
			}
		}
		return parser;
	}
	
	/**
	 * Return a resolved IResource element if the given index location is found within the given project.
	 * Header files are not returned.
	 * 
	 * @param project
	 * @param location
	 * @return is an IResource object or null if not found in the project
	 * @throws CoreException
	 */
	private IResource getCFileFromIndexAsResource(IProject project,IIndexFileLocation location) throws CoreException {
		IResource result = null;
		
		URI fileURI = location.getURI();
		URI projectURI = project.getLocationURI();
		// relativize returns fileURI unchanged when the file is not under the project location. A
		// project at /ws/p and a file /ws/p/src/a.c give src/a.c, but a file under /other gives
		// null.
		URI relative = projectURI.relativize(fileURI);
		if(!relative.equals(fileURI)) {
			result = project.findMember(relative.getPath());
			// Only the exact extension "h" is excluded.
			if(result != null && "h".equals(result.getFileExtension())) {
				result = null;
			}
		}
		return result;
	}
	
	/**
	 * Order matters: load keywords, select the fast indexer, wait for auto-refresh jobs, reindex,
	 * then wait for the indexer with no time limit (-1) before reading the index.
	 */
	public IASTTranslationUnit[] getTranslationUnit(IProject project) throws CoreException,InterruptedException {
		List<IASTTranslationUnit> astSet = new ArrayList<IASTTranslationUnit>();
		updateXltpCKeywords(project);
	
		ICProject cProject = CoreModel.getDefault().create(project);
		IIndexManager indexMgr = CCorePlugin.getIndexManager();
		indexMgr.setIndexerId(cProject, "org.eclipse.cdt.core.fastIndexer");
	
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_REFRESH, null);
		CCorePlugin.getIndexManager().reindex(cProject);
		CCorePlugin.getIndexManager().joinIndexer(-1, new NullProgressMonitor());
		IIndex prjIndex = CCorePlugin.getIndexManager().getIndex(cProject);
		IIndexFile[] indexFiles = null;
		
		try {
			// The read lock is held only while listing files; resolving resources and building
			// ASTs happen after release.
			prjIndex.acquireReadLock();
			indexFiles = prjIndex.getAllFiles();
		} catch (InterruptedException e1) {
		} finally {
			if(prjIndex != null) {
				prjIndex.releaseReadLock();
			}
		}
		if(indexFiles != null) {
			// Orders index files by location URI. On CoreException it logs and returns 0, which
			// the TreeMap treats as an equal key, keeping a single entry for the two files.
			Comparator<IIndexFile> comparator = new Comparator<IIndexFile>() {
				@Override
				public int compare(IIndexFile o1, IIndexFile o2) {
					int result = 0;
					try {
						result = o1.getLocation().getURI().compareTo(o2.getLocation().getURI());
					} catch (CoreException e) {
						IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
				        ResourcesPlugin.getPlugin().getLog().log(status);
					    Logger.getGlobal().log(Level.SEVERE,e.getMessage(),e );
					}
					return result;
				}
			};
			// Sorting here is what makes the returned ASTs come out in URI order.
			TreeMap<IIndexFile, IResource> projectResources = new TreeMap<IIndexFile, IResource>(comparator);
			for (IIndexFile fileItem : indexFiles) {
				IIndexFileLocation location = fileItem.getLocation();
				IResource target = getCFileFromIndexAsResource(project, location);
				if(target != null) {
					projectResources.put(fileItem, target);
				}
			}
	
			Set<IIndexFile> keySet = projectResources.keySet();
			for(IIndexFile item : keySet) {
				// Each resource is turned into a CDT translation unit, and its AST is built from
				// that unit.
				ITranslationUnit translationUnit = (ITranslationUnit) CoreModel.getDefault().create(projectResources.get(item));
				astSet.add(translationUnit.getAST());
			}
		
		}
		
		// Empty when the index listing was interrupted or no non-header project files were
		// indexed.
		return (IASTTranslationUnit[]) astSet.toArray(new IASTTranslationUnit[astSet.size()]);
	}

}
