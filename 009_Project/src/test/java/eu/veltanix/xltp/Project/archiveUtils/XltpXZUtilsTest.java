/*
 * Round trip through XltpXZUtils: XML-like text is compressed, the output must begin with the
 * xzMagic bytes, and extracting it must give back the original bytes exactly.
 */
package eu.veltanix.xltp.Project.archiveUtils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The xz compression of the parameter table (the console mode's .xz file).
 */
class XltpXZUtilsTest {

	@Test
	void compressedStreamIsXzAndExtractsToTheOriginal() throws Exception {
		XltpXZUtils xzUtils = new XltpXZUtils();
		// The text is repeated 20 times and encoded as UTF-8 to form the input bytes.
		byte[] original = "<?xml version=\"1.0\"?><xltpApplication>parameters</xltpApplication>".repeat(20)
				.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream compressed = new ByteArrayOutputStream();
		xzUtils.xzCompressStream(new ByteArrayInputStream(original), compressed);
		byte[] xzMagic = { (byte) 0xFD, '7', 'z', 'X', 'Z', 0 };
		// Only as many leading bytes as the magic array holds are compared.
		assertArrayEquals(xzMagic, Arrays.copyOf(compressed.toByteArray(), xzMagic.length));

		ByteArrayOutputStream extracted = new ByteArrayOutputStream();
		xzUtils.xzExtractStream(new ByteArrayInputStream(compressed.toByteArray()), extracted);
		assertArrayEquals(original, extracted.toByteArray());
	}
}
