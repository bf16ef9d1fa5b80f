/*
 * Problem IDs for Xltp annotation errors, added to those inherited from the CDT parser problem
 * interface.
 */
package eu.veltanix.xltp.Project.CLanguageExtensions.provider;

import org.eclipse.cdt.core.parser.IProblem;

public interface IXltpProblem extends IProblem {
	/**
	 * The IDs are consecutive, each one greater than the last, so a new ID must not reuse any of
	 * them.
	 */
	public static final int XLTP_UNEXPECTED_ARGUMENT = 67109120;
	public static final int XLTP_MISSING_ARGUMENT = 67109121;
	public static final int XLTP_MISSING_ARGUMENT_CLAUSE = 67109122;
	public static final int XLTP_DUPLICATED_ANNOTATION = 67109123;
	public static final int XLTP_INVALID_NOTE_IN_ENUM = 67109124;
	public static final int XLTP_INVALID_NOTE_IN_DECLSPEC = 67109125;
	public static final int XLTP_INVALID_NOTE_IN_DECLARATOR = 67109126;
	public static final int XLTP_INVALID_ANNOTATION_IN_STRUCT_OR_UNION = 67109127;
	public static final int XLTP_MUTUAL_EXCLUDED_ANNOTATION = 67109128;
}
