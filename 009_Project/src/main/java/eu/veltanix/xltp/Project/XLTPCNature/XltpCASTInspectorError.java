/*
 * An exception that carries a problem found while inspecting a C AST, together with a location
 * string, a line number and start and end character offsets. updateMessage replaces the text that
 * getErrorMessage returns, while the inherited getMessage keeps the constructor's text. The
 * numeric fields stay 0 until they are set.
 */
package eu.veltanix.xltp.Project.XLTPCNature;

import eu.veltanix.xltp.Project.IXltpCASTInspectorError;

public class XltpCASTInspectorError extends Exception implements IXltpCASTInspectorError {

	private static final long serialVersionUID = -8652879303649631359L;

	private String errorMessage;
	
	private String location;
	
	private int lineNumber;
	
	private int charStart;
	
	private int charEnd;
	
	public XltpCASTInspectorError(String message) {
		super(message);
		this.errorMessage = message;
	}
	
	public void updateMessage(String message) {
		this.errorMessage = message;
	}
	
	public String getErrorMessage() {
		return this.errorMessage;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setLineNumber(int endingLineNumber) {
		this.lineNumber = endingLineNumber;
	}

	public int getLineNumber() {
		return this.lineNumber;
	}

	public int getCharStart() {
		return charStart;
	}

	public void setCharStart(int charStart) {
		this.charStart = charStart;
	}

	public int getCharEnd() {
		return charEnd;
	}

	public void setCharEnd(int charEnd) {
		this.charEnd = charEnd;
	}
}
