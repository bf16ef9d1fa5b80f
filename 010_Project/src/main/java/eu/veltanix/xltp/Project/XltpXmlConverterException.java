/*
 * Checked exception that carries a list of inspection errors. The list is stored by reference at
 * construction, and the getter returns that same list.
 */
package eu.veltanix.xltp.Project;

import java.util.List;

public class XltpXmlConverterException extends Exception {
	private List<IXltpCASTInspectorError> errors;

	public XltpXmlConverterException(List<IXltpCASTInspectorError> errors) {
		this.errors=errors;
	}

	private static final long serialVersionUID = 233687787974208600L;

	public List<IXltpCASTInspectorError> getErrors() {
		return errors;
	}
}
