/*
 * Gathers annotation definitions for a project from an injected XML service and answers keyword
 * questions about them. One shared instance is built when the class loads, and its constructor
 * injects the service from the bundle's service context. getXltpAnnotationKeywords fetches and
 * stores the project's annotations, and every other query reads that stored array, so it must
 * first run with a non-null project.
 */
package eu.veltanix.xltp.Project.CLanguageExtensions.provider;

import eu.veltanix.xltp.ApplicationXML.IXltpXMLManager;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotation;
import eu.veltanix.xltp.Project.provider.Activator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;

public class XltpXmlDataCollector {
	
	private IEclipseContext _context = EclipseContextFactory.getServiceContext(Activator.getContext());
	private static XltpXmlDataCollector dataCollector = new XltpXmlDataCollector();
	@Inject IXltpXMLManager xltpXmlService;
	/**
	 * Set only by getXltpAnnotationKeywords and replaced on each call, so the queries see the
	 * project fetched last.
	 */
	private IXmlAnnotation[] availableAnnotations;

	
	public static XltpXmlDataCollector getDefault(){
		return dataCollector;
	}
	
	
	public XltpXmlDataCollector() {
		assert(_context != null);
		ContextInjectionFactory.inject(this, _context);
		
	}
	
	public List<String> getXltpAnnotationKeywords(IProject currentPrj) throws CoreException{
		List<String> result = new ArrayList<>();
		
		// A null project leaves the stored annotations unchanged and returns an empty list.
		if( currentPrj != null ){
			availableAnnotations = xltpXmlService.getAvailableAnnotations(currentPrj);
			for( IXmlAnnotation item:availableAnnotations ){
				result.addAll(item.getKeywords());
			}
		}
		return result;
	}

	public boolean isXltpAnnotationAllowedInDeclSpecifier(String keyword){
		boolean result = false;
		for( IXmlAnnotation item:availableAnnotations  ){
			if( item.isKeywordInSet(keyword) ){
				result = item.isAnnotationAllowedInDeclSpecifier(keyword);
				// Stops at the first annotation that owns the keyword; the declarator, enum-body
				// and params queries keep looping, so there the last owning annotation decides.
				break;
			}
		}
		return result;
	}
	
	public boolean isXltpAnnotationAllowedInDeclarator(String keyword){
		boolean result = false;
		for( IXmlAnnotation item:availableAnnotations  ){
			if( item.isKeywordInSet(keyword) )
				result = item.isAnnotationAllowedInDeclarator(keyword);
		}
		return result;
	}
	
	public boolean isXltpAnnotationAllowedInEnumBody(String keyword){
		boolean result = false;
		for( IXmlAnnotation item:availableAnnotations  ){
			if( item.isKeywordInSet(keyword) )
				result = item.isAnnotationAllowedInEnumBody(keyword);
		}
		return result;
	}
	
	public boolean isXltpAnnotationWithParams(String keyword){
		boolean result = false;
		for( IXmlAnnotation item:availableAnnotations  ){
			if( item.isKeywordInSet(keyword) )
				result = item.isAnnotationWithParams(keyword);
		}
		return result;
	}

	public boolean isMutualExcluded(String newNoteName, Set<String> keySet) {
		for( IXmlAnnotation item:availableAnnotations ){
			List<Set<String>> testingSets = item.getExcludingSets();
			if( testingSets != null ){
				for( Set<String> excludingSet: testingSets ){
					if( excludingSet.contains(newNoteName) ){
						// Copying keeps the caller's keySet unchanged by the add and retainAll
						// below.
						final Set<String> intersection = new HashSet<>(keySet);
						intersection.add(newNoteName);
						intersection.retainAll(excludingSet);
						// Excluding set {a,b}, new name a, keys {b,c}: the intersection is {a,b},
						// so true; with keys {c} it is {a}, so false.
						if( intersection.size() > 1 ) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}
}
