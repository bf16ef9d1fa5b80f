/*
 * Builds an XML parameter tree from parsed C translation units by reading annotated declarations,
 * event-severity enums and event macros. The constructor injects services from the bundle's
 * service context, and getSelectedNodeTree then drives two passes over the units. The first pass
 * records parser problems, merges `__XEvList` enums and sends each exported declaration through
 * inspectTreeNodes, which recurses through type specifiers (struct members, typedef targets,
 * enums) to build variable and enum definition nodes. The second pass turns event macros into
 * events whose severity and parameters are looked up in the tree built by the first pass. Every
 * method shares the rootNode field, and errors found in the source are appended to the caller's
 * problems list.
 */
package eu.veltanix.xltp.Project.XLTPCNature;

import eu.veltanix.xltp.ApplicationXML.IXltpXMLManager;
import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.EXltpXmlVisitorModes;
import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.IXltpXMLVisitorsService;
import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.IXltpXmlEventVisitor;
import eu.veltanix.xltp.ApplicationXML.ParamTableVisitors.IXltpXmlVisitor;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXltpXMLNodeValidation;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlASTAnnotationsBase;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlASTAnnotationsCANOpen;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlASTAnnotationsEvent;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlASTVariableDefinition;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsEvent;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlCommonInterface;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEnumDefinition;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEnumItem;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlEventParamReference;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition;
import eu.veltanix.xltp.ApplicationXML.XltpAnnotationException;
import eu.veltanix.xltp.Project.CLanguageExtensions.provider.ASTXltpCompositeTypeSpecifier;
import eu.veltanix.xltp.Project.CLanguageExtensions.provider.ASTXltpElaboratedTypeSpecifier;
import eu.veltanix.xltp.Project.CLanguageExtensions.provider.ASTXltpEnumerationSpecifier;
import eu.veltanix.xltp.Project.CLanguageExtensions.provider.ASTXltpSimpleDeclSpecifier;
import eu.veltanix.xltp.Project.CLanguageExtensions.provider.ASTXltpTypedefNameSpecifier;
import eu.veltanix.xltp.Project.CLanguageExtensions.provider.IASTXltpAnnotation;
import eu.veltanix.xltp.Project.CLanguageExtensions.provider.IASTXltpAnnotationList;
import eu.veltanix.xltp.Project.CLanguageExtensions.provider.IASTXltpArrayDeclarator;
import eu.veltanix.xltp.Project.CLanguageExtensions.provider.IASTXltpCompositeTypeSpecifier;
import eu.veltanix.xltp.Project.CLanguageExtensions.provider.IASTXltpDeclarator;
import eu.veltanix.xltp.Project.CLanguageExtensions.provider.IASTXltpElaboratedTypeSpecifier;
import eu.veltanix.xltp.Project.CLanguageExtensions.provider.IASTXltpEnumerationSpecifier;
import eu.veltanix.xltp.Project.CLanguageExtensions.provider.IASTXltpEnumerator;
import eu.veltanix.xltp.Project.CLanguageExtensions.provider.IASTXltpSimpleDeclSpecifier;
import eu.veltanix.xltp.Project.CLanguageExtensions.provider.IASTXltpSimpleDeclaration;
import eu.veltanix.xltp.Project.CLanguageExtensions.provider.IASTXltpTypedefNameSpecifier;
import eu.veltanix.xltp.Project.CLanguageExtensions.provider.IXltpProblem;
import eu.veltanix.xltp.Project.IXltpCASTInspectorError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.cdt.core.dom.ast.IASTArrayModifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTFileLocation;
import org.eclipse.cdt.core.dom.ast.IASTLiteralExpression;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTNodeLocation;
import org.eclipse.cdt.core.dom.ast.IASTProblemDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTToken;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.dom.ast.IASTUnaryExpression;
import org.eclipse.cdt.core.parser.IProblem;
import org.eclipse.cdt.core.parser.ISignificantMacros;
import org.eclipse.cdt.internal.core.dom.parser.ValueFactory;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Not reusable across threads: each getSelectedNodeTree call replaces the shared rootNode field,
 * which all helper methods read and extend.
 */
public class XltpCASTInspector {
	
	/**
	 * Service context taken from this class's bundle; the same context is used for injection in
	 * the constructor and for uninjection in dispose.
	 */
	private IEclipseContext _context;
	// get one service instance from the Eclipse 4 application 
	// conatext to access this important user made data -start-
	@Inject	private IXltpXMLManager xltpXmlService; 
	/**
	 * Performs all tree mutations here: adding children, assigning identifiers, validating
	 * annotations against the root, assigning remote indexes and copying array elements.
	 */
	@Inject private IXltpXMLNodeValidation xmlNodeValidator;
	/**
	 * Supplies the visitors used to search the tree by UID, by name, by fully qualified name or by
	 * event name.
	 */
	@Inject private IXltpXMLVisitorsService visitorService;
	// get one service instance from the Eclipse 4 application 
	// conatext to access this important user made data -end-
	private IASTTranslationUnit[] _astTranslationUnit;
	/**
	 * Stays null until getSelectedNodeTree creates it, so the helper methods only work once that
	 * call is under way.
	 */
	private IXmlRootNode rootNode = null;
	/**
	 * Only passed to the XML service to fetch the project's search keywords and macro-defining
	 * keywords.
	 */
	private IProject project;
	
	/**
	 * Typedef names taken as built-in types: the typedef overload of manageSpecifier sets such a
	 * name (for example "uint16_t") directly as the node type, without searching for its
	 * declaration.
	 */
	List<String> stdIntDefinitions = Arrays.asList("int8_t","int16_t","int32_t","int64_t",
			"uint8_t", "uint16_t", "uint32_t", "uint64_t");
	
	/**
	 * Injection happens here, so the three services are ready before getSelectedNodeTree is
	 * called; the translation-unit array is stored as given and read by both passes.
	 */
	public XltpCASTInspector(IProject project, IASTTranslationUnit[] translationUnit)
	{
		this.project = project;
		_astTranslationUnit = translationUnit;
		
		// acquire this service-call injector and inject this tree-inspector
		_context = EclipseContextFactory.getServiceContext( FrameworkUtil.getBundle(getClass()).getBundleContext());
		// Checked only when the JVM runs with assertions enabled; otherwise a null context goes
		// straight into the inject call.
		assert _context != null;
		// Fills the @Inject fields from the service context; every later method depends on these
		// services being present.
		ContextInjectionFactory.inject(this, _context);
	}
	
	/**
	 * Runs when the context disposes this object and releases the references injected from the
	 * same context.
	 */
	@PreDestroy
	void dispose() {
		ContextInjectionFactory.uninject(this, _context);
	}
	
	/**
	 * Look for Xltp preprocessor entries 
	 * (to add more user defined keywords you need just to add them to the search list) 
	 * @param searchKeys - list of user searching keys
	 * @param tUnit - current translation unit
	 * @return list of any definition matching xltp preprocessor defined key words 
	 */
	private List<IASTNode> getExportNodesList(List<String> searchKeys, IASTTranslationUnit tUnit) {
		// Builds one finder per key and concatenates the results in key order, with no
		// de-duplication, so a node returned by two finders is inspected twice.
		List<IASTNode> foundAnnotationNodes = new ArrayList<IASTNode>();
		List<XltpAnnotationFinder> finders = new ArrayList<XltpAnnotationFinder>();
		for (String searchKey : searchKeys) {
			XltpAnnotationFinder tmp = new XltpAnnotationFinder();
			tmp.setSearchingKey(searchKey);
			finders.add(tmp);
		}
		for (XltpAnnotationFinder item : finders) {
			foundAnnotationNodes.addAll(item.findExportNodes(tUnit));
		}
		return foundAnnotationNodes;
	}
	
	/**
	 * Find all the declaration for a target name within a translation unit.
	 * If found one or more match the declarations are added to the result list.  
	 * @param declName - declaration name
	 * @param tUnit - current translation unit
	 * @return list of candidate declaration or an empty list if no match was possible.
	 */
	private List<IASTNode> getDeclaration(String declName, IASTTranslationUnit tUnit)
	{
		// Copies the finder's matches into a new list; lookForEventSeverityDefinitions calls the
		// finder directly instead.
		List<IASTNode> result = new ArrayList<IASTNode>();
		XltpDeclarationFinder finder = new XltpDeclarationFinder();
		result.addAll(finder.findDeclarationNode(tUnit, declName));
		return result;
	}
	
	/**
	 * From the inspected node up to search the it's defining simple-declaration entry
	 * @param startNode - current inspected node
	 * @return - the defining simple-declaration entry
	 */
	private IASTXltpSimpleDeclaration getSimpleDeclarationNode(IASTNode startNode)
	{
		// Starts with startNode itself, so a simple declaration passed in is returned unchanged;
		// returns null when no ancestor up to the root is a simple declaration.
		IASTNode result = startNode;
		while (result != null && !(result instanceof IASTXltpSimpleDeclaration)) {
			result = result.getParent();
		}
		return (IASTXltpSimpleDeclaration) result;
	}	

	/**
	 * Core method initializing the analysis process and driving the
	 * export nodes extraction and targeted tree parsing
	 * 
	 * @return the inspected root node 
	 * @throws CoreException
	 */
	public IXmlRootNode getSelectedNodeTree(List<IXltpCASTInspectorError> problems) throws CoreException 
	{
		// Both keyword lists come from the project's configuration; an empty list makes the
		// matching pass do nothing.
		List<String> searchKeys = xltpXmlService.getXltpSearchKeywords(project);
		List<String> macroDefiningKeys = xltpXmlService.getXltpMacroDefiningKeywords(project);
		// A fresh root per call means results from an earlier call are not kept; the problems list
		// is only appended to, never cleared.
		rootNode = xltpXmlService.getNewXmlRootNode();
		// The index counter is reset before any node is added, so identifiers and remote indexes
		// are numbered from the start for this tree.
		xmlNodeValidator.resetIndexCounter(rootNode);
		// Per unit the order matters: severity enums must be in the root before the exported
		// declarations and events that check enum redefinitions or severity names against it.
		for (IASTTranslationUnit tUnit : _astTranslationUnit) {
			lookForASTProblems(tUnit, problems);
			lookForEventSeverityDefinitions(tUnit, problems);
			lookForExportedNodes(searchKeys, tUnit, problems);
		}
		// Runs only after every unit's declarations are in the tree, so an event in one unit can
		// refer to severity items and parameters defined in any unit.
		for (IASTTranslationUnit tUnit : _astTranslationUnit) {
			addMacroDefinedNodes(tUnit, macroDefiningKeys, problems);
		}
		return rootNode;
	}

	/**
	 * Check if the AST of the current translation unit contains any problem declaration available with ad-hoc 
	 * xltp issues specification.
	 * If any, populate the result array with xltp AST problems.
	 * @param tUnit
	 * @param problems
	 */
	private void lookForASTProblems(IASTTranslationUnit tUnit, List<IXltpCASTInspectorError> problems) {
		// Only top-level problem declarations whose problem is an IXltpProblem are reported; other
		// parser problems are ignored here. The error spans from the node offset to offset plus
		// length and carries the ending line.
		for (IASTDeclaration item : tUnit.getDeclarations()) {
			if (item instanceof IASTProblemDeclaration) {
				IProblem problem = ((IASTProblemDeclaration) item).getProblem();
				if (problem instanceof IXltpProblem) {
					String message = problem.getMessage() + " ";
					IXltpCASTInspectorError expt = new XltpCASTInspectorError(message);
					expt.setLocation(item.getContainingFilename());
					expt.setLineNumber(item.getFileLocation().getEndingLineNumber());
					expt.setCharStart(item.getFileLocation().getNodeOffset());
					expt.setCharEnd(item.getFileLocation().getNodeOffset() + item.getFileLocation().getNodeLength());
					problems.add(expt);
				}
			}
		}
	}

	/**
	 * Driver for markups analysis
	 * @param searchKeys keywords searching key for markups extraction
	 * @param tUnit contaitning translation unit
	 * @param problems list of problems identified during the analysis
	 */
	private void lookForExportedNodes(List<String> searchKeys, IASTTranslationUnit tUnit, List<IXltpCASTInspectorError> problems) {
		// Every exported node is inspected with the root as parent, so exported top-level
		// declarations become direct children of the root.
		List<IASTNode> foundAnnotationNodes = getExportNodesList(searchKeys, tUnit);
		for (IASTNode export : foundAnnotationNodes) 
		{
			inspectTreeNodes(export,tUnit, this.rootNode, problems);
		}
	}

		
	/**
	 * For each item, a UID visitor is run over this enum definition, not over the root. Reports an
	 * error when no node with that UID is found, or when the found item differs in name or index.
	 * Relies on initializeNodeIdentifiers having run on the enum first.
	 */
	private void checkForEnumRedefinition(IXmlEnumDefinition child, List<IXltpCASTInspectorError> problems) {
		List<IXmlEnumItem> enumItems = child.getEnumItems();
		for (IXmlEnumItem item : enumItems) {
			IXltpXmlVisitor enumVisitor = visitorService.getVisitor(EXltpXmlVisitorModes.mode_XltpUID, item.getXltpUID());
			child.accept(enumVisitor);
			IXmlEnumItem foundEnumItem =(IXmlEnumItem) enumVisitor.getVisitResult();
			if (foundEnumItem == null) {
				String enumName = child.getEnumSimpleName() != null ? child.getEnumSimpleName() : "";
				String enumTypeName = child.getEnumTypeName() != null ? child.getEnumTypeName() : "";
				String message = "ERROR: Invalid Enum redefinition " + enumName + " " + enumTypeName + " " + item.getEnumItemName() + " " + item.getEnumItemIndex() + ".\n";
				IXltpCASTInspectorError expt = new XltpCASTInspectorError(message);
				problems.add(expt);
			} else {
				if (!foundEnumItem.getEnumItemName().equals(item.getEnumItemName()) || foundEnumItem.getEnumItemIndex() != item.getEnumItemIndex()) {
					String message = "ERROR: Invalid Enum redefinition " + child.getEnumSimpleName() + " " + child.getEnumTypeName() + " " + item.getEnumItemName() + " " + item.getEnumItemIndex() + " ";
					IXltpCASTInspectorError expt = new XltpCASTInspectorError(message);
					problems.add(expt);
				}
			}
		}
	}

	/**
	 * Handles only enumeration specifiers found under the name "__XEvList". The first definition
	 * is added to the root; later ones from other units are compared with it and then discarded.
	 * Example: {INFO, WARN} first and then {INFO, ERR} have the same size, ERR is not found, and
	 * one error is reported.
	 */
	private void lookForEventSeverityDefinitions(IASTTranslationUnit tUnit, List<IXltpCASTInspectorError> problems) {
		XltpDeclarationFinder searcher = new XltpDeclarationFinder();
		List<IASTNode> eventSeverityDefs = searcher.findDeclarationNode(tUnit,"__XEvList");
		if (eventSeverityDefs.size() > 0) {
			for (IASTNode item : eventSeverityDefs) {
				if (item instanceof ASTXltpEnumerationSpecifier) {
					try {
						IXmlEnumDefinition eventEnum = xltpXmlService.getNewXmlEnumDefinition();
						// With an enum definition node, manageSpecifier itself calls
						// populateEnumDefinition, so the next line adds no items:
						// populateEnumDefinition skips names already present and only sets the
						// name and notes again.
						this.manageSpecifier((ASTXltpEnumerationSpecifier)item,tUnit,eventEnum, problems);
						populateEnumDefinition((ASTXltpEnumerationSpecifier)item, tUnit, eventEnum, problems);
						// Identifiers must be set before the UID search, because that search
						// matches on the UID assigned here.
						xmlNodeValidator.initializeNodeIdentifiers(rootNode, eventEnum);
						IXltpXmlVisitor enumVisitor = visitorService.getVisitor(EXltpXmlVisitorModes.mode_XltpUID, eventEnum.getXltpUID());
						rootNode.accept(enumVisitor);
						IXmlCommonInterface severityEnum = enumVisitor.getVisitResult();
						if (severityEnum == null) {
							xmlNodeValidator.addChild(this.rootNode, eventEnum);
						} else {
							// A size mismatch gives one error; when the sizes match, each item
							// whose name is missing from the stored enum gives its own error.
							if (eventEnum.getEnumItems().size() != ((IXmlEnumDefinition)severityEnum).getEnumItems().size()) {
								String message = "ERROR: Invalid redefinition for __XEvList enum.\n";
								IXltpCASTInspectorError expt = new XltpCASTInspectorError(message);
								problems.add(expt);
							} else {
								for (IXmlEnumItem eventEnumItem : eventEnum.getEnumItems()) {
									if (((IXmlEnumDefinition)severityEnum).findEnumItem(eventEnumItem.getEnumItemName()) == null) {
										String message = "ERROR: Invalid redefinition for __XEvList enum.\n";
										IXltpCASTInspectorError expt = new XltpCASTInspectorError(message);
										problems.add(expt);
									}									
								}
							}
						}
					} catch (XltpAnnotationException | XltpCASTInspectorError e) {
						problems.add((IXltpCASTInspectorError) e);
					} 
				}
			}
		}
	}
	
	/**
	 * Validation and assignment share one try block, so a validation failure skips the
	 * remote-index assignment. The error is located through getOriginalNode, and line and
	 * character range are added only when that node has a file location.
	 */
	private void assignRemoteIndex(IASTNode sourceNode, IXmlCommonInterface child, List<IXltpCASTInspectorError> problems) {
		try {
			this.xmlNodeValidator.validateAnnotations(this.rootNode, child);
			xmlNodeValidator.assignRemoteIndex((IXmlASTVariableDefinition) child);
		} catch(XltpAnnotationException e) {
			IASTNode original = sourceNode.getOriginalNode();
			String message = e.getMessage();
			message += " for definition " + child.getName() + "\n";
			IXltpCASTInspectorError expt = new XltpCASTInspectorError(message);
			expt.setLocation(original.getContainingFilename());
			if (original.getFileLocation() != null) {
				expt.setLineNumber(original.getFileLocation().getEndingLineNumber());
				expt.setCharStart(original.getFileLocation().getNodeOffset());
				expt.setCharEnd(original.getFileLocation().getNodeOffset() + original.getFileLocation().getNodeLength());
			}
			problems.add(expt);
		}
	}
	
	/**
	 * Core method to define the tree structure required in order to fulfill the nodes descriptions.
	 * @param sourceNode - the inspected node
	 * @param tUnit - current translation unit
	 * @param parentNode - the parent node where it is planned to add the inspected one
	 */
	private void inspectTreeNodes(IASTNode sourceNode, IASTTranslationUnit tUnit, IXmlCommonInterface parentNode, List<IXltpCASTInspectorError> problems) 
	{
		// The node kind follows the declaration's specifier: an enumeration specifier yields an
		// enum definition and anything else a variable definition. The specifier fills in the type
		// and notes first, possibly adding struct members as children of this node, and then each
		// declarator sets the name or expands an array.
		IASTXltpSimpleDeclaration decl = getSimpleDeclarationNode(sourceNode);
		IASTDeclarator[] declaratorArray = decl.getDeclarators();
		IXmlCommonInterface node;  // generic node definition to accept any kind of peculiar nodes description
		if (decl.getDeclSpecifier() instanceof IASTXltpEnumerationSpecifier)
			node = xltpXmlService.getNewXmlEnumDefinition();
			else node = xltpXmlService.getNewXmlVariableDefinition();  // bake the new node to be eventually added to the xltp root node 
		try {
			String fileName = decl.getContainingFilename();
			node.setSourceFile(fileName);
			// Runs before the declarators because manageArrayDeclarator reads the type and
			// data-format note that this call sets.
			manageDeclSpecifier(decl.getDeclSpecifier(), tUnit, node,problems);
			for (IASTDeclarator dtor : declaratorArray) 
			{
				if (dtor instanceof IASTXltpSimpleDeclaration) 
					manageSimpleDeclaration((IASTXltpSimpleDeclaration) dtor, tUnit, node, problems);
				else if (dtor instanceof IASTXltpDeclarator) 
					manageDeclarator((IASTXltpDeclarator) dtor, tUnit, node, problems);
				else if (dtor instanceof IASTXltpArrayDeclarator) 
					manageArrayDeclarator((IASTXltpArrayDeclarator) dtor, tUnit, parentNode, node, problems);
			}
			// Variables are attached to the given parent (the root or an enclosing struct node)
			// and get their identifiers relative to that parent before their remote index is
			// assigned.
			if (node instanceof IXmlVariableDefinition) {
				xmlNodeValidator.addChild(parentNode, node);
				xmlNodeValidator.initializeNodeIdentifiers(parentNode, node);
				assignRemoteIndex(sourceNode, node, problems);
			} else if (node instanceof IXmlEnumDefinition){
				// the items' identifiers are needed to check them
				xmlNodeValidator.initializeNodeIdentifiers(this.rootNode, node);
				checkForEnumRedefinition((IXmlEnumDefinition)node, problems);
				// Enum definitions are always attached to the root, whatever parentNode was, after
				// the redefinition check.
				xmlNodeValidator.addChild(this.rootNode, node);
			}  
			
		} catch (XltpAnnotationException e) {
			// The error names the first declarator, even when the declaration has several.
			String name = declaratorArray[0].getName().toString();
			String message = e.getMessage();
			message += " for definition " + name + "\n";
			IXltpCASTInspectorError expt = new XltpCASTInspectorError(message);
			expt.setLocation(decl.getContainingFilename());
			expt.setLineNumber(decl.getFileLocation().getEndingLineNumber());		
			expt.setCharStart(decl.getFileLocation().getNodeOffset());
			expt.setCharEnd(decl.getFileLocation().getNodeOffset() + decl.getFileLocation().getNodeLength());
			problems.add(expt);
		} catch (XltpCASTInspectorError e) {
			String name = declaratorArray[0].getName().toString();
			String message = e.getMessage();
			message += " for definition " + name + "\n";
			// updateMessage keeps the error object that was thrown and whatever location it
			// already carries, and only extends its text with the definition name.
			e.updateMessage(message);
			problems.add(e);
		}
	}

	/**
	 * A simple declaration met as a declarator is inspected recursively with the current node as
	 * parent, so whatever it defines nests under that node.
	 */
	private void manageSimpleDeclaration(IASTXltpSimpleDeclaration simpleDeclarator, IASTTranslationUnit tUnit, IXmlCommonInterface childNode, List<IXltpCASTInspectorError> problems) {
		inspectTreeNodes(simpleDeclarator, tUnit, childNode, problems);
	}

	/**
	 * For a variable the declarator name becomes the node name. For an enum definition it becomes
	 * the type, which is how a typedef name reaches an anonymous enum and how getRootChild later
	 * finds it.
	 */
	private void manageDeclarator(IASTXltpDeclarator declarator, IASTTranslationUnit tUnit, IXmlCommonInterface childNode, List<IXltpCASTInspectorError> problems) {
		String decName = declarator.getName().toString();
		if (childNode instanceof IXmlVariableDefinition)
			childNode.setName (decName);
		else if (childNode instanceof IXmlEnumDefinition)
			childNode.setType(decName);
		else 
			childNode.setName(decName);
	}

	/**
	 * Manage AST array specification to design the correct tree definition adaptation
	 * for array indexing slices.
	 * @param declarator
	 * @param tUnit
	 * @param parentNode
	 * @param childNode
	 */
	private void manageArrayDeclarator(IASTXltpArrayDeclarator declarator, IASTTranslationUnit tUnit, IXmlCommonInterface parentNode, IXmlCommonInterface childNode, List<IXltpCASTInspectorError> problems) throws XltpCASTInspectorError {
		// Only the first array modifier is read, so `int m[2][3]` is treated as a 2-element array.
		String decName = declarator.getName().toString();
		IASTArrayModifier[] mods = declarator.getArrayModifiers();
		IASTExpression sizeExpression = mods[0].getConstantExpression();
		// A missing size (`x[]`) or one that ValueFactory cannot fold to a number gives null,
		// which the next check turns into a thrown error carrying file and line only.
		Number sizeValue = (sizeExpression != null) ? ValueFactory.getConstantNumericalValue(sizeExpression) : null;
		if (sizeValue == null) {
			XltpCASTInspectorError expt = new XltpCASTInspectorError("ERROR: Array size is not an integer constant");
			expt.setLocation(declarator.getContainingFilename());
			expt.setLineNumber(declarator.getFileLocation().getEndingLineNumber());
			throw expt;
		}
		int arraySize = sizeValue.intValue();
		String dataFormat = null;
		if (childNode.getNode().getXltpNote() != null)
			dataFormat = childNode.getNode().getXltpNote().getDataFormat();
		// Only a plain "char" type with no data format or format "%s" is kept as a single string
		// node. "unsigned char" built by convertTypeToString does not match, so such arrays are
		// expanded element by element.
		if (childNode.getType().equals("char") && (dataFormat == null || dataFormat.compareTo("%s") == 0)) {
			childNode.setName(decName);
			childNode.setArraySize(arraySize);
			if (childNode instanceof IXmlVariableDefinition)
				validateAnnotations(childNode, declarator, problems);
			// The string node stores the full size as its array index, while the expanded case
			// below starts element 0 at index 0.
			childNode.setArrayIndex(arraySize);
		} else {
			// The declared node itself becomes element 0; inspectTreeNodes attaches it to the
			// parent after this method returns.
			childNode.setName (decName);
			childNode.setArraySize(arraySize);
			childNode.setArrayIndex(0);
			validateAnnotations(childNode, declarator, problems);
			assignRemoteIndex(declarator, childNode, problems);
			// Example: `uint8_t buf[3]` keeps buf as element 0 and adds copies with array indexes
			// 1 and 2 to the parent. A size of 0 or 1 adds no copies.
			for (int index = 1; index < arraySize; index++) {
				IXmlCommonInterface runningContainer = xmlNodeValidator.copy((IXmlASTVariableDefinition) childNode);
				// The copy would otherwise carry element 0's remote index; it is cleared to -1
				// before the copy receives its own identifiers and remote index.
				runningContainer.setRemoteIndex(-1);
				runningContainer.setArrayIndex(index);
				xmlNodeValidator.addChild(parentNode, runningContainer);
				xmlNodeValidator.initializeNodeIdentifiers(parentNode, runningContainer);
				validateAnnotations(runningContainer, declarator, problems);
				assignRemoteIndex(declarator, runningContainer, problems);
			}
		}
	}

	/**
	 * Never throws: a validation failure becomes an error located at the declarator's file, ending
	 * line and character range, and processing goes on.
	 */
	private void validateAnnotations(IXmlCommonInterface node, IASTDeclarator declarator, List<IXltpCASTInspectorError> problems) {
		try {
			xmlNodeValidator.validateAnnotations(this.rootNode, node);
		} catch (XltpAnnotationException e) {
			String message = e.getMessage();
			message += " for definition " + node.getName() + "\n";
			IXltpCASTInspectorError expt = new XltpCASTInspectorError(message);
			expt.setLocation(declarator.getContainingFilename());
			expt.setLineNumber(declarator.getFileLocation().getEndingLineNumber());
			expt.setCharStart(declarator.getFileLocation().getNodeOffset());
			expt.setCharEnd(declarator.getFileLocation().getNodeOffset() + declarator.getFileLocation().getNodeLength());
			problems.add(expt);
	  	}
	}

	/**
	 * Dispatches on the concrete AST class to the matching overload. A null specifier or any other
	 * specifier class leaves the node untouched.
	 */
	private void manageDeclSpecifier(IASTDeclSpecifier declSpec, IASTTranslationUnit tUnit, IXmlCommonInterface newNode, List<IXltpCASTInspectorError> problems) throws XltpAnnotationException, XltpCASTInspectorError {
		if (declSpec != null) 
		{ 
			if (declSpec instanceof ASTXltpSimpleDeclSpecifier)
				manageSpecifier((ASTXltpSimpleDeclSpecifier) declSpec, tUnit, newNode, problems);
			else if (declSpec instanceof ASTXltpCompositeTypeSpecifier)
				manageSpecifier((ASTXltpCompositeTypeSpecifier) declSpec, tUnit, newNode, problems);
			else if (declSpec instanceof ASTXltpElaboratedTypeSpecifier)
				manageSpecifier((ASTXltpElaboratedTypeSpecifier) declSpec, tUnit, newNode, problems);
			else if (declSpec instanceof ASTXltpTypedefNameSpecifier)
				manageSpecifier((ASTXltpTypedefNameSpecifier) declSpec, tUnit, newNode, problems);
			else if (declSpec instanceof ASTXltpEnumerationSpecifier)
				manageSpecifier((ASTXltpEnumerationSpecifier) declSpec, tUnit, newNode, problems);
		}
	}
	
	/**
	 * Example: `X = -0x10` parses the literal 16 and the minus operator makes it -16. Any other
	 * unary operator keeps the literal value unchanged, and any other kind of expression gives 0.
	 * An item with no value throws NumberFormatException, which the caller uses to keep its
	 * running counter.
	 */
	private int getEnumItemIndex(IASTXltpEnumerator item) throws NumberFormatException
	{
		int result = 0;
		IASTExpression exp = item.getValue();
		if (exp != null) 
		{
			if (exp instanceof IASTLiteralExpression)
			{
				result = manageIASTLiteralExpression((IASTLiteralExpression) exp);
			}
			else if (exp instanceof IASTUnaryExpression) 
			{
				IASTExpression operand = ((IASTUnaryExpression) exp).getOperand();
				if (operand instanceof IASTLiteralExpression)
				{
					result = manageIASTLiteralExpression((IASTLiteralExpression)operand);
					if (((IASTUnaryExpression) exp).getOperator() == IASTUnaryExpression.op_minus)
						result *= -1;
				}
			}
		}
		else throw new NumberFormatException();
		return result;
	}

	/**
	 * Only integer-constant literals are parsed; other literal kinds give 0. A "0x" or "0X" prefix
	 * selects base 16 on the rest of the text and everything else is parsed as base 10. Text that
	 * Integer.parseInt rejects throws NumberFormatException to the caller.
	 */
	private int manageIASTLiteralExpression(IASTLiteralExpression exp) throws NumberFormatException 
	{
		int result = 0;
		if (exp.getKind() == IASTLiteralExpression.lk_integer_constant) {
			String value = new String (exp.getValue());
			if (value.startsWith("0x") || value.startsWith("0X")) {
				result = Integer.parseInt(value.substring(2), 16);
			} else {
				result = Integer.parseInt(value, 10);
			}
		}
		return result;
	}

	/**
	 * When the node being built is a variable, the enum type is looked up in the root and created
	 * there only once. When it is an enum definition, the enum's items are filled into that node.
	 */
	private void manageSpecifier(ASTXltpEnumerationSpecifier spec, IASTTranslationUnit tUnit, IXmlCommonInterface newNode, List<IXltpCASTInspectorError> problems) throws XltpAnnotationException, XltpCASTInspectorError {
		IXmlCommonInterface typeNode;
		if (newNode instanceof IXmlVariableDefinition) {
			// take the declaration containing the enumeration specification
			IASTXltpSimpleDeclaration decl = getSimpleDeclarationNode(spec);			
			IASTDeclarator[] declaratorArray = decl.getDeclarators();
			// an enumeration without a tag is known by its typedef name
			String enumName = spec.getName().toString();
			// Example: `typedef enum { A, B } mode_t;` has an empty tag, so the lookup uses
			// "mode_t". getRootChild matches it because manageDeclarator below stores the typedef
			// name as the enum node's type.
			typeNode = getRootChild(enumName.isEmpty() ? declaratorArray[0].getName().toString() : enumName);
			if (typeNode == null) {
				typeNode = xltpXmlService.getNewXmlEnumDefinition();
				// acquire the mere declaration file name attached to this actual definition
				String fileName = decl.getContainingFilename();
				typeNode.setSourceFile(fileName);
				// Filled before the declarators are processed, so the items exist before the node
				// is added to the root and given identifiers.
				populateEnumDefinition(spec, tUnit, (IXmlEnumDefinition) typeNode, problems);
				// look for declarator, if any. Most likely here we have just simple declaration root nodes 
				for (IASTDeclarator dtor : declaratorArray) {
					if (dtor instanceof IASTXltpSimpleDeclaration) 
						manageSimpleDeclaration((IASTXltpSimpleDeclaration) dtor, tUnit, typeNode, problems);
					else if (dtor instanceof IASTXltpDeclarator) 
						manageDeclarator((IASTXltpDeclarator) dtor, tUnit, typeNode, problems);
					else if (dtor instanceof IASTXltpArrayDeclarator) 
						System.out.println("Array declarator ???!?!?");
				}
				// finally add the enumerator to the list of managed definitions 
				xmlNodeValidator.addChild(rootNode, typeNode);
				xmlNodeValidator.initializeNodeIdentifiers(rootNode, typeNode);
			}
		} else if (newNode instanceof IXmlEnumDefinition){
			populateEnumDefinition(spec, tUnit, (IXmlEnumDefinition) newNode, problems);
		} else {
			System.out.println("Unexpected node defined");
		}
	}

	private void populateEnumDefinition(ASTXltpEnumerationSpecifier spec, IASTTranslationUnit tUnit, IXmlEnumDefinition xmlNode, List<IXltpCASTInspectorError> problems) throws XltpCASTInspectorError, XltpAnnotationException {
		String enumName = spec.getName().toString();
		// An anonymous enum gets an empty simple name here, which getRootChild then handles by
		// matching on the type.
		xmlNode.setEnumSimpleName(enumName);
		IASTXltpAnnotationList notes = spec.getXltpAnnotationList();
		insertNotes(notes, xmlNode);
		IASTXltpEnumerator[] enumItems = spec.getEnumerators();
		int index = 0;
		// Each item takes the running counter unless it has an explicit value, and the counter
		// continues from that value. Example: `{A, B = 5, C}` gives A=0, B=5, C=6.
		for (IASTXltpEnumerator item : enumItems) 
		{
			String itemName = item.getName().toString();
			// avoid duplication in case of double searching, or improper declaration at this level
			if (findItemInEnum(xmlNode, itemName) == null )
			{
				IXmlEnumItem enumItem =  xltpXmlService.getNewXmlEnumItem();
				enumItem.setEnumItemName(itemName);
				try {
					// if exists an explicit definition of index overwrite counter for enum items
					int definedIndex = getEnumItemIndex(item);
					index = definedIndex;
				} catch (NumberFormatException e) {
					// ignored exception
				}
				enumItem.setEnumItemIndex(index);
				index++;
				IASTXltpAnnotationList itemNotes = item.getXltpAnnotationList();
				insertNotes(itemNotes, enumItem);
				xmlNodeValidator.addChild(xmlNode, enumItem);
			}
		}
	}

	/**
	 * Linear search by exact name returning the first match, or null when the enum has no such
	 * item.
	 */
	private IXmlEnumItem findItemInEnum(IXmlEnumDefinition enumDefinition, String itemName) {
		IXmlEnumItem result = null;
		for (IXmlEnumItem item : enumDefinition.getEnumItems()) {
			if (item.getEnumItemName().equals(itemName)) {
				result = item;
				break;
			}
		}
		return result;
	}

	/**
	 * Sets the type string built from the specifier's flags and base type, then attaches the
	 * specifier's annotations.
	 */
	private void manageSpecifier(IASTXltpSimpleDeclSpecifier spec, IASTTranslationUnit tUnit, IXmlCommonInterface newNode, List<IXltpCASTInspectorError> problems) throws XltpAnnotationException, XltpCASTInspectorError {
		String typeName = convertTypeToString(spec);
		newNode.setType(typeName);
		IASTXltpAnnotationList notes = spec.getXltpAnnotationList();
		insertNotes(notes,newNode);
	}

	/**
	 * The struct's tag becomes the type. Each member that is a simple declaration is inspected
	 * with this node as parent, so members become its children, while other member declarations
	 * are skipped.
	 */
	private void manageSpecifier(IASTXltpCompositeTypeSpecifier spec, IASTTranslationUnit tUnit, IXmlCommonInterface newNode, List<IXltpCASTInspectorError> problems) throws XltpAnnotationException, XltpCASTInspectorError {
		String typeName = spec.getName().toString();
		newNode.setType(typeName);
		IASTXltpAnnotationList notes = spec.getXltpAnnotationList();
		insertNotes(notes,newNode);
		IASTDeclaration[] declarationArray = spec.getDeclarations(true);
		for (IASTDeclaration singleDec : declarationArray) 
		{
			if (singleDec instanceof IASTXltpSimpleDeclaration) 
			{
				inspectTreeNodes( singleDec, tUnit, newNode, problems);
			}
		}
	}

	/**
	 * Only an unambiguous declaration is followed. Exactly one candidate is inspected as a child
	 * of this node; any other count, including none, only prints a console line and adds nothing.
	 */
	private void manageSpecifier(IASTXltpElaboratedTypeSpecifier spec, IASTTranslationUnit tUnit, IXmlCommonInterface newNode, List<IXltpCASTInspectorError> problems) throws XltpAnnotationException, XltpCASTInspectorError {
		String typeName = spec.getName().toString();
		newNode.setType(typeName);
		IASTXltpAnnotationList notes = spec.getXltpAnnotationList();
		insertNotes(notes,newNode);
		List<IASTNode> declCanditates = getDeclaration(typeName, tUnit);
		if (declCanditates.size() == 1)
		{
			inspectTreeNodes(declCanditates.get(0), tUnit, newNode, problems);
		}
		else System.out.println("Too many candidates.");
	}

	/**
	 * Manage type specifier.
	 * The type is processed searching for its definition through the tree, then update the current node to describe this one. 
	 *   
	 * @param spec - typedef specification
	 * @param tUnit - current translation unit
	 * @param newNode - the current inspected tree node
	 * @throws XltpCASTInspectorError 
	 */
	private void manageSpecifier(IASTXltpTypedefNameSpecifier spec, IASTTranslationUnit tUnit, IXmlCommonInterface newNode, List<IXltpCASTInspectorError> problems) throws XltpAnnotationException, XltpCASTInspectorError {
		// Resolves a typedef name by following its declaration and applying that declaration's
		// specifier to the same node. Chains of typedefs are therefore followed recursively until
		// a simple, struct or enum specifier is reached.
		IXltpCASTInspectorError expt;
		String typeName = spec.getName().toString();
		IASTXltpAnnotationList notes = spec.getXltpAnnotationList();
		// Names in stdIntDefinitions stop the resolution right away; see the else branch at the
		// end of this method.
		if (!stdIntDefinitions.contains(typeName)) {
			List<IASTNode> declCanditates = getDeclaration(typeName, tUnit);
			// A missing declaration is reported with file and line only, and the node keeps no
			// type from this specifier.
			if (declCanditates.size() == 0) {
				String message = "Missing definition for type " + typeName+".\nDo you have file containing this definition in the source tree?\n\n";
				expt = new XltpCASTInspectorError(message);
				expt.setLocation(spec.getContainingFilename());
				expt.setLineNumber(spec.getFileLocation().getEndingLineNumber());				
				problems.add(expt);
			} else {
				IASTNode candidate = declCanditates.get(0);
				boolean incompatibleDuplicate = false;
				// Every further candidate is compared with the first by file name, offset and
				// length. Identical locations, such as one header reached twice, are accepted,
				// while each differing one is reported at the duplicate's position and blocks
				// resolution.
				if (declCanditates.size() > 1) {
					for (int index = 1; index < declCanditates.size(); index++) {
						IASTNode duplicatedCandidate = declCanditates.get(index);
						IASTNodeLocation candidateLocation = candidate.getNodeLocations()[0];
						IASTNodeLocation duplicatedCandidateLocation = duplicatedCandidate.getNodeLocations()[0];
						IASTFileLocation loc = candidateLocation.asFileLocation();
						IASTFileLocation duploc = duplicatedCandidateLocation.asFileLocation();
						if (!loc.getFileName().equals(duploc.getFileName()) ||
							loc.getNodeOffset() != duploc.getNodeOffset() ||
							loc.getNodeLength() !=duploc.getNodeLength()) {
							String message = "ERROR: duplicated definition for type "+typeName+".\nDefinitions are not compatible.\n\n";
							message += "Definition in file " + loc.getFileName() + " at line "+ loc.getStartingLineNumber();
							message += "Definition in file " + duploc.getFileName() + " at line "+ duploc.getStartingLineNumber()+" ";
							expt = new XltpCASTInspectorError(message);
							expt.setLocation(duploc.getFileName());
							expt.setCharStart(duploc.getNodeOffset());
							expt.setCharEnd(duploc.getNodeOffset() + duploc.getNodeLength());
							expt.setLineNumber(duploc.getEndingLineNumber());
							problems.add(expt);
							incompatibleDuplicate = true;
						}
					}
				}
				if (!incompatibleDuplicate) {
					IASTXltpSimpleDeclaration decl = getSimpleDeclarationNode(candidate);
					// The use site's annotations are inserted before the target's specifier is
					// applied, so the target's own non-empty annotation sets are attached
					// afterwards.
					insertNotes(notes, newNode);
					manageDeclSpecifier(decl.getDeclSpecifier(), tUnit, newNode, problems);
					// a typedef of a basic type, or of another typedef, keeps the type its values are converted by
					if (!(decl.getDeclSpecifier() instanceof IASTXltpSimpleDeclSpecifier || decl.getDeclSpecifier() instanceof IASTXltpTypedefNameSpecifier))
						newNode.setType(typeName);
				}
			}
		} else { 
			// Standard integer names become the type as written, and only the use site's
			// annotations are attached.
			newNode.setType(typeName);
			insertNotes(notes, newNode);
		}

	}

	/**
	 * If the analysis has already defined a root child matching the type searching it, if any return it 
	 * @param childName the required child name
	 * @return one of the already defined child or null otherwise
	 */
	private IXmlCommonInterface getRootChild(String childName) {
		// Linear scan of the root's definitions returning the first match. An enum definition with
		// an empty name is matched by its type, and a null childName returns null.
		IXmlCommonInterface result = null;
		if (childName != null) {
			ListIterator<IXmlCommonInterface> item = rootNode.getDefinitions().listIterator();
			while (result == null && item.hasNext()) {
				IXmlCommonInterface current =item.next();
				String name = (current instanceof IXmlEnumDefinition && "".equals(current.getName())) ? current.getType() : current.getName();
				if ( name != null && (childName.compareTo(name) == 0))
					result = current;
			}
		}
		return result;
	}

	/**
	 * Insert the detected annotations into the target node 
	 * @param notes found list
	 * @param target current node to update 
	 * @throws XltpCASTInspectorError in case of unknown or duplicated annotations 
	 */
	private void insertNotes(IASTXltpAnnotationList notes, IXmlCommonInterface target) throws XltpCASTInspectorError, XltpAnnotationException {
		// define a temporary structure for populating a child to the actual target node 
		IXmlASTAnnotationsBase tmpAnnotationBase = 
				(IXmlASTAnnotationsBase) xltpXmlService.getNewXmlAnnotationsBase();
		IXmlASTAnnotationsCANOpen tmpAnnotationCanOpen = 
				(IXmlASTAnnotationsCANOpen) xltpXmlService.getNewXmlAnnotationsCANOpen();
		IXmlASTAnnotationsEvent  tmpAnnotationEvent = 
				(IXmlASTAnnotationsEvent) xltpXmlService.getNewXmlAnnotationsEvent();
		IASTXltpAnnotation[] xltpNotes = notes.getXltpAnnotations();
		for (IASTXltpAnnotation note : xltpNotes) 
		{
			String noteName = note.getXltpAnnotName().toString();
			IASTToken token = note.getXltpAnnotArgumentClause();
			// An annotation with no argument gets an empty value. An argument written as "mV" with
			// its quotes reaches setAnnotation as mV.
			String noteValue = ( token != null ) ? String.valueOf(token.getTokenCharImage()) : "";
			noteValue = unQuoteString(noteValue);
			try
			{
				if (tmpAnnotationBase.isKeywordInSet(noteName)) {
					tmpAnnotationBase.setAnnotation(noteName, noteValue);
				} else if (tmpAnnotationCanOpen.isKeywordInSet(noteName)) {
					tmpAnnotationCanOpen.setAnnotation(noteName, noteValue);
				} else if (tmpAnnotationEvent.isKeywordInSet(noteName)) {
					tmpAnnotationEvent.setAnnotation(noteName, noteValue);
				}
			} 
			catch (XltpAnnotationException e) 
			{
				// The first rejected annotation stops the loop and is rethrown as an inspector
				// error at the annotation's file and ending line.
				XltpCASTInspectorError expt = new XltpCASTInspectorError(e.getMessage());
				expt.setLocation(note.getContainingFilename());
				expt.setLineNumber(note.getFileLocation().getEndingLineNumber());
				throw expt;
			} 
		}
		// update the current target with the notes found starting from the note element
		if (tmpAnnotationBase.isNotEmpty())
			target.setXltpNote(tmpAnnotationBase);
		if (tmpAnnotationCanOpen.isNotEmpty())
			target.setXltpCANOpenNote(tmpAnnotationCanOpen);
		tmpAnnotationEvent.isNotEmpty();
	}

	/**
	 * Remove starting and trailing quotes from declaration specifier 
	 * @param inputStr input string to operate on
	 * @return the unquoted input string
	 */
	private String unQuoteString(String inputStr) {
		// Trims first, then strips one pair of quotes only when both ends are quotes. Example: `
		// "abc" ` becomes abc, while `"abc` is returned trimmed but still quoted.
		String result = inputStr.trim();
		if (result.startsWith("\"") && result.endsWith("\""))
			result = result.substring(1, result.length()-1);
		return result;
	}

	/**
	 * Read the declaration specification of the simple type
	 * @param specifier - the declaration description
	 * @return the string with the simple-type name
	 */
	String convertTypeToString(IASTXltpSimpleDeclSpecifier specifier)
	{
		// Modifiers are prefixed in a fixed order (unsigned, long, long long) before the base
		// name. Example: unsigned with code 2 gives "unsigned char", and code 0 with short gives
		// "short".
		String result = "";
		if (specifier.isUnsigned()) result += "unsigned ";
		if (specifier.isLong()) result += "long ";
		if (specifier.isLongLong()) result += "long long ";
		// Codes 0 to 5 append a base name after the modifiers; codes outside 0 to 18 leave only
		// the modifier text, which is empty when no flag is set.
		switch (specifier.getType())
		{
		case 0:
			if (specifier.isShort()) 
				result += "short";
			else result += "unspecified data tyoe see XltpCASTInspector";
			break;
		case 1:
			result += "void";
			break;
		case 2:
			result += "char";
			break;
		case 3:
			result += "int";
			break;
		case 4:
			result += "float";
			break;
		case 5:
			result += "double";
			break;
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
			// Plain assignment, so any modifier text collected above is dropped for these codes.
			result = "unsupported data tyoe see XltpCASTInspector";
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Search the IAST for certain defined keywords look thru the searching keywords \n
	 * and add this node to the returning node is sub-nodes are identified
	 * @param tUnit
	 * @param macroDefiningKeys
	 * @param problems variables
	 */
	private void addMacroDefinedNodes(IASTTranslationUnit tUnit, List<String> macroDefiningKeys, List<IXltpCASTInspectorError> problems) {
		try 
		{		
			// The macro finder is run over the unit's significant macros to decide whether a key
			// was used at all before the declarations are scanned.
			ISignificantMacros def = tUnit.getSignificantMacros();
			for (String key : macroDefiningKeys) 
			{
				// One finder per key; its result says whether that key appears among the
				// significant macros.
				XltpMacroFinder vis = new XltpMacroFinder(key);
				def.accept(vis);
				if (vis.getResult())
				{
					// search in the IAST for valid definitions of the selected node(s)
					for (IASTDeclaration item : tUnit.getDeclarations()) {
						// Only top-level declarations whose raw source text begins with the key
						// are handled, for example a line starting with "__XEvent(".
						String macro = item.getRawSignature();
						if (macro.startsWith(key)) {
							handleXltpMacro(key, macro, item.getFileLocation(), problems);
						}
					}
				}
			}
		} 
		catch (CoreException e)
		{
			// The exception is logged to both the workspace log and the global logger. Because the
			// try block wraps the key loop, the remaining keys are skipped for this unit only.
			IStatus status = new Status(IStatus.ERROR,this.getClass().getPackageName(),e.getMessage(),e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE,e.getMessage(),e);
		}
	}

	/**
	 * Parse a specific macro defined key and populate any found valid references
	 * @param key in use as macro start
	 * @param macro identified IAST signature
	 * @param location origin file
	 * @param problems container
	 */
	private void handleXltpMacro(String key, String macro, IASTFileLocation location, List<IXltpCASTInspectorError> problems) {
		// The text must read "(...);" after the key; anything else is silently ignored. Keys other
		// than "__XEvent" pass this check but produce nothing.
		String paren = macro.substring(key.length());
		paren = paren.trim();
		if (paren.startsWith("(") && paren.endsWith(");")) {
			paren = paren.substring(1,paren.length()-2);
			// commas inside the quoted description do not separate arguments
			String[] arguments = paren.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1);
			// Fewer than four arguments is reported at the macro's position and no event is
			// created.
			if (key.equals("__XEvent") && arguments.length < 4) {
				IXltpCASTInspectorError expt = new XltpCASTInspectorError("ERROR: Missing arguments in event definition for event " + arguments[0].trim() + ".\n");
				expt.setLocation(location.getFileName());
				expt.setCharStart(location.getNodeOffset());
				expt.setCharEnd(location.getNodeOffset() + location.getNodeLength());
				expt.setLineNumber(location.getEndingLineNumber());
				problems.add(expt);
			} else if (key.equals("__XEvent")) {
				IXmlAnnotationsEvent event = xltpXmlService.getNewXmlAnnotationsEvent();
				// take the event name and check the name duplication
				String eventName = arguments[0].trim();
				// The check runs before this event is added to the root, so it finds only events
				// from earlier macros, in this unit or in any unit handled before it.
				checkForDuplicatedNamedEvents(eventName, problems);
				event.setEventName(eventName);
				// The severity name is stored even when the check reports an error, because
				// checkForSeverity returns its input in every case.
				event.setEventSeverity(checkForSeverity(arguments[1].trim(), location, problems));
				String description = arguments[2].trim();
				if (description.startsWith("\"") && description.endsWith("\""))
					description = description.substring(1, description.length()-1);
				event.setEventDescription(description);
				String customDirective = arguments[3].trim(); 
				// An empty fourth argument becomes the tag "0".
				event.setEventTag( customDirective.length() > 0 ? customDirective : "0");
				List<IXmlEventParamReference> paramReferences = new ArrayList<IXmlEventParamReference>();
				// Arguments from the fifth on are parameters, and their positions start at 0
				// (index - 4). Each one is resolved against the tree built in the first pass.
				for (int index = 4; index < arguments.length; index++) {
					IXmlEventParamReference newRef = createEventParamReference(arguments[0].trim(), arguments[index].trim(), index - 4, location, problems);
					paramReferences.add(newRef);
				}
				event.setEventParams(paramReferences);
				rootNode.addNewEvent(event);
			}
		}
	}

	/**
	 * Define the requested severity level for the event 
	 * and check the correctness of the source description 
	 * @param severity description for the severity level to be asigned to the event
	 * @param problems are supposed located at the expected file location
	 * @return the severity level
	 */
	private String checkForSeverity(String severity, IASTFileLocation location, List<IXltpCASTInspectorError> problems) {
		// Valid only when the name matches exactly one node in the whole tree and that node is an
		// enum item, as the items of `__XEvList` are. A null result, no match, several matches and
		// a wrong node kind each give their own message.
		IXltpXmlVisitor visitor = visitorService.getVisitor(EXltpXmlVisitorModes.mode_FindByName, severity);
		rootNode.accept(visitor);
		List<IXmlCommonInterface> severityResult = visitor.getSelectedNodes();
		String message = null;
		if (severityResult == null) {
			message = "ERROR: Invalid event definition for severity level " + severity + ".\n";
		} else if (severityResult.size() == 0) {
			message = "ERROR: No event definition found for severity level " + severity + ".\n"; 
		} else if (severityResult.size() > 1) {
			message = "ERROR: Multiple event definition found for severity level " + severity + ".\n";
		} else {
			if (!(severityResult.get(0) instanceof IXmlEnumItem))
				message = "ERROR: Invalid event definition for severity level " + severity + ".\n"; 
		}
		if (message != null ) {
			IXltpCASTInspectorError expt = new XltpCASTInspectorError(message);
			expt.setLocation(location.getFileName());
			expt.setCharStart(location.getNodeOffset());
			expt.setCharEnd(location.getNodeOffset() + location.getNodeLength());
			expt.setLineNumber(location.getEndingLineNumber());
			problems.add(expt);			
		}
		// The input is returned unchanged, so callers store the name whether or not it was valid.
		return severity;
	}

	/**
	 * Search of duplication in event definition, multiple definitions are not allowed
	 * @param eventName to be searched
	 * @param problems eventual errors are located in caller's reference containing file
	 */
	private void checkForDuplicatedNamedEvents(String eventName, List<IXltpCASTInspectorError> problems)  {
		// Any event already in the root with this name is reported; the error carries no file
		// location.
		IXltpXmlEventVisitor visitor = visitorService.getEventVisitor(eventName);
		rootNode.accept(visitor);
		IXmlAnnotationsEvent searchResult = visitor.getVisitResult();
		if (searchResult != null ) {
			String message = "ERROR: Duplicated definition for event " + eventName + ".\n";
			IXltpCASTInspectorError expt = new XltpCASTInspectorError(message);
			problems.add(expt);
		}
	}

	/**
	 * Resolves the parameter by fully qualified name in the tree and copies that node's remote
	 * index into the new reference.
	 */
	private IXmlEventParamReference createEventParamReference(String eventName, String paramName, int referenceIndex, IASTFileLocation location, List<IXltpCASTInspectorError> problems) {
		IXmlEventParamReference newRef = null;
		IXltpXmlVisitor visitor = visitorService.getFullyQualifiedNameVisitor(paramName);
		rootNode.accept(visitor);
		IXmlCommonInterface searchResult = visitor.getVisitResult();
		if (searchResult != null) {
			newRef = xltpXmlService.getNewXmlEventParamReference();
			newRef.setParamName(paramName);
			newRef.setParamIndex(referenceIndex);
			newRef.setParamRemoteIndex(searchResult.getRemoteIndex());
		} else  {
			String message = "ERROR: Wrong param reference " + paramName + " in event definition for event " + eventName + ".\n";
			IXltpCASTInspectorError expt = new XltpCASTInspectorError(message);
			expt.setLocation(location.getFileName());
			expt.setCharStart(location.getNodeOffset());
			expt.setCharEnd(location.getNodeOffset() + location.getNodeLength());
			expt.setLineNumber(location.getEndingLineNumber());
			problems.add(expt);
		}
		return newRef;
	}
}
