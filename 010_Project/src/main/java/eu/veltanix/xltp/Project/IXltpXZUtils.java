/*
 * Declares XZ compression and extraction, each reading from an input stream and writing to an
 * output stream.
 */
package eu.veltanix.xltp.Project;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface IXltpXZUtils {
	public void xzCompressStream(InputStream inputStream, OutputStream outputStream) throws IOException;
	public void xzExtractStream(InputStream inputStream, OutputStream outputStream) throws IOException;
}
