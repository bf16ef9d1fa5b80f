/*
 * Declares the keyword handling that annotation types share: membership tests, keyword lists,
 * where in a declaration an annotation may appear, whether it takes parameters, and its macro
 * definition and expansion text.
 */
package eu.veltanix.xltp.ApplicationXML.ParamTableXML;

import eu.veltanix.xltp.ApplicationXML.XltpAnnotationException;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface IXmlAnnotation
{
    boolean isKeywordInSet(String keyword);

    List<String> getAllKeywords();

    List<String> getSearchKeywords();

    /**
     * setAnnotation takes two strings and is the only method here that declares a checked
     * exception, XltpAnnotationException.
     */
    void setAnnotation(String val1, String val2) throws XltpAnnotationException;

    Collection<? extends String> getKeywords();

    boolean isAnnotationAllowedInDeclSpecifier(String currentAnnotation);

    boolean isAnnotationAllowedInDeclarator(String currentAnnotation);

    boolean isAnnotationAllowedInEnumBody(String annotation);

    boolean isAnnotationWithParams(String currentAnnotation);

    List<String> getMacroDefinitionKeywords();

    String getMacroDefinitionArguments(String currentAnnotation);

    String getMacroExpansion(String currentAnnotation);

    boolean isNotEmpty();

    /**
     * Returns the keywords grouped as a list of sets of strings.
     */
    List<Set<String>> getExcludingSets();
}
