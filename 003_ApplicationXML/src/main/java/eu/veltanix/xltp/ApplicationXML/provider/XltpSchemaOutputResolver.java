package eu.veltanix.xltp.ApplicationXML.provider;

import java.io.File;
import java.io.IOException;

import javax.xml.bind.SchemaOutputResolver;
import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

/**
 * Tells the JAXB context where to write the schema it generates: the first
 * schema goes to the target file, each further one (other namespace) to a file
 * beside it, named as the context suggests.
 */
public class XltpSchemaOutputResolver extends SchemaOutputResolver {

	private final File targetFile;
	private boolean targetUsed = false;

	/**
	 * @param targetFilePath full path of the schema file to write
	 */
	public XltpSchemaOutputResolver(String targetFilePath) {
		this.targetFile = new File(targetFilePath);
	}

	@Override
	public Result createOutput(String namespaceUri, String suggestedFileName) throws IOException {
		File output = targetUsed ? new File(targetFile.getParentFile(), suggestedFileName) : targetFile;
		targetUsed = true;
		StreamResult result = new StreamResult(output);
		result.setSystemId(output.toURI().toString());
		return result;
	}
}
