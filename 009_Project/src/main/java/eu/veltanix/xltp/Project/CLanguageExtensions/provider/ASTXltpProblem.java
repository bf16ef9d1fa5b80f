/*
 * Registers the XLTP annotation error messages in the problem message table inherited from the
 * parser's ASTProblem, so problems built with these ids report readable text. The static block
 * runs once when the class is initialized, and the constructor only forwards the id, the argument
 * and the error flag.
 */
package eu.veltanix.xltp.Project.CLanguageExtensions.provider;

import org.eclipse.cdt.internal.core.dom.parser.ASTProblem;

public class ASTXltpProblem extends ASTProblem implements IXltpProblem {

    /**
     * Prefixed to each message below so that XLTP errors stand apart from the parser's built-in
     * problems.
     */
    private static final String xltpProblemHeader = "XLTP annotation error: ";

    static {
        // The ids run consecutively; each put adds or replaces the message for that id in the
        // shared table.
        errorMessages.put(67109120,
                xltpProblemHeader + "Unexpected argument for annotation");

        errorMessages.put(67109121,
                xltpProblemHeader + "Missing argument for annotation");

        errorMessages.put(67109122,
                xltpProblemHeader + "Missing argument clause for annotation");

        errorMessages.put(67109123,
                xltpProblemHeader + "Duplicated Annotation");

        errorMessages.put(67109124,
                xltpProblemHeader + "Invalid Annotation in Enum definition");

        errorMessages.put(67109125,
                xltpProblemHeader + "Invalid Annotation in Declaration Specifier");

        errorMessages.put(67109126,
                xltpProblemHeader + "Invalid Annotation in Declarator");

        errorMessages.put(67109127,
                xltpProblemHeader + "Invalid Annotation set after keyword struct or union");

        errorMessages.put(67109128,
                xltpProblemHeader + "Invalid Annotation conflict");
    }

    /**
     * Callers pass one of the ids registered above to get an XLTP message.
     */
    public ASTXltpProblem(final int id, final char[] arg, final boolean isError) {
        super(id, arg, isError);
    }

}
