/*
 * Compresses and extracts XZ data between two caller-supplied streams as an OSGi component, using
 * Apache Commons Compress wrappers and Commons IO copying. Each method copies until the input is
 * exhausted and then closes its XZ wrapper.
 */
package eu.veltanix.xltp.Project.archiveUtils;

import eu.veltanix.xltp.Project.IXltpXZUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.compress.compressors.xz.XZCompressorInputStream;
import org.apache.commons.compress.compressors.xz.XZCompressorOutputStream;
import org.apache.commons.io.IOUtils;
import org.osgi.service.component.annotations.Component;

@Component
public class XltpXZUtils implements IXltpXZUtils{

	public void xzCompressStream(InputStream inStream, OutputStream outStream) throws IOException {
		XZCompressorOutputStream xzCompressor= null;
		xzCompressor = new XZCompressorOutputStream(outStream);
		IOUtils.copy(inStream,xzCompressor);
		xzCompressor.flush();
		// Closing the compressor finishes the XZ stream by writing its trailing data, so the
		// output is incomplete until this runs; it also closes outStream.
		xzCompressor.close();
	}

	@Override
	public void xzExtractStream(InputStream inStream, OutputStream outStream) throws IOException {
		XZCompressorInputStream xzExtractor= null;
		xzExtractor = new XZCompressorInputStream(inStream);
		IOUtils.copy(xzExtractor,outStream);
		outStream.flush();
		xzExtractor.close();
		
	}

}
