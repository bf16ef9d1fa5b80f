/*
 * Describes one inspection error: a message, plus a settable file location, line number and
 * character start and end positions.
 */
package eu.veltanix.xltp.Project;

public interface IXltpCASTInspectorError {

	String getErrorMessage();

	String getLocation();

	void setLocation(String filePath);

	void setLineNumber(int in_line);

	int getLineNumber();

	int getCharStart();

	void setCharStart(int in_charStart);

	int getCharEnd();

	void setCharEnd(int in_charEnd);

}
