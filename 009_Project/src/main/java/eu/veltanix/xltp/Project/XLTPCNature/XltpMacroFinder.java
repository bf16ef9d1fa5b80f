/*
 * Visits a set of significant macros and records whether the search key appears as a defined
 * macro, an undefined macro or a macro with a value.
 */
package eu.veltanix.xltp.Project.XLTPCNature;

import java.util.Arrays;

import org.eclipse.cdt.core.parser.ISignificantMacros;

public class XltpMacroFinder implements ISignificantMacros.IVisitor {

	private String searchKey;
	private boolean result;
	
	public XltpMacroFinder(String key) {
		this.searchKey = key;
		this.result = false;
	}
	
	public boolean getResult() {
		return result;
	}
	
	/**
	 * Returning false on a match stops the visit, so result stays true; otherwise the next macro
	 * overwrites it.
	 */
	public boolean visitDefined(char[] macro) {
		result = Arrays.equals(searchKey.toCharArray(), macro);
		return !result;
	}

	public boolean visitUndefined(char[] macro) {
		result = Arrays.equals(searchKey.toCharArray(), macro);
		return !result;
	}

	public boolean visitValue(char[] macro, char[] value) {
		result = Arrays.equals(searchKey.toCharArray(), macro);
		return !result;
	}
}
