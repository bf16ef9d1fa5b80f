/*
 * Turns XML input streams into HTML tables or C initialization code by running XSLT stylesheets
 * packaged in this bundle, and writes JAXB-generated XSD schemas into an Eclipse project. Each
 * public convert method picks a stylesheet path and hands off to convertXmlFileUsingSchema, which
 * loads the stylesheet through getXslFile, runs the Xalan transform in convertXmlUsingXsltSchema,
 * then flushes and closes the target stream. Conversion failures are logged to both the Eclipse
 * workspace log and the global java.util.logging logger rather than thrown, while generateSchema
 * lets IOException reach the caller.
 */
package eu.veltanix.xltp.ApplicationXML.provider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.service.component.annotations.Component;

@Component
public class XltpXMLTransformer implements IXltpXMLTransformer {

	/**
	 * Location of schema files
	 */
	protected static final String schemaFilesPath = "resources/SchemaFiles/";

	/**
	 * full path to result file and/or xsl schema path
	 */
	private static final String cInitXslFileName = schemaFilesPath + "xltpCInitialization.xsl";
	private static final String settingsXslFileName = schemaFilesPath + "xltpDataStructuresTable.xsl";
	private static final String deviceEventsXslFileName = schemaFilesPath + "deviceStatusTable.xsl";
	private static final String eventsHistoryXslFileName = schemaFilesPath + "alarmsHistoryTable.xsl";


	/**
	 * Uses FrameworkUtil.getBundle(...) call to get resource location
	 * @param xslSchemaFullPath relative path to schema from bundle root
	 * @return retrieved xsl file
	 */
	protected StreamSource getXslFile(String xslSchemaFullPath) {
		Bundle plugin =  FrameworkUtil.getBundle(this.getClass());
		// Bundle entry paths carry the folder prefix, so each candidate can be compared directly
		// against a full path such as resources/SchemaFiles/alarmsHistoryTable.xsl.
		java.util.Enumeration<String> xslCandidates = plugin.getEntryPaths(schemaFilesPath);

		StreamSource xslSchema = null;
		while (xslCandidates.hasMoreElements()) {
			String target = xslCandidates.nextElement();

			// The match is exact, so a requested path that differs in case or lacks the folder
			// prefix leaves the result null.
			if (target.compareTo(xslSchemaFullPath) == 0) {
				// The stream is opened through the class loader and left open, because the
				// transformer reads it later.
				InputStream stream = getClass().getClassLoader().getResourceAsStream(target);
				xslSchema = new StreamSource(stream);
			}

			if (xslSchema != null)
				break;
		}

		// Null when no entry under the schema folder matches the requested path.
		return xslSchema;
	}

	@Override
	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.ApplicationXML.provider.IXltpXMLTransformer#generateSchema(org.eclipse.core.resources.IResource, javax.xml.bind.JAXBContext, java.lang.String)
	 */
	public void generateSchema(IResource fileResource, JAXBContext activeContext, String XSDFileName) throws IOException {
		// XSDFileName is resolved relative to the project that owns fileResource, not to the
		// resource's own folder.
		IFile schemaFileName = fileResource.getProject().getFile(XSDFileName);
		File targetFile = new File(schemaFileName.getRawLocationURI());

		// mkdirs creates every folder on the path, including one named after the schema itself;
		// the delete below removes that empty folder, or an older schema file, so the parents
		// exist and the name is free.
		targetFile.mkdirs();
		if (targetFile.exists())
			targetFile.delete();

		// The resolver receives the absolute file path as the place where the generated schema is
		// written.
		SchemaOutputResolver sor = new XltpSchemaOutputResolver(targetFile.getAbsolutePath());
		activeContext.generateSchema(sor);
	}

	
	@Override
	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.ApplicationXML.provider.IXltpXMLTransformer#convertXmlFileUsingSchema(java.io.InputStream, java.lang.String, java.io.OutputStream)
	 */
	public void convertXmlFileUsingSchema(InputStream xmlStream, String xslSchemaName, OutputStream targetStream) {

		try {
			StreamSource xmlSource = new StreamSource(xmlStream);

			StreamSource xslSchema = getXslFile(xslSchemaName);

			StreamResult finalTarget = new StreamResult(targetStream);
			// Any failure here, including from a missing stylesheet, is caught below, so the flush
			// and close are skipped and the target stream stays open.
			convertXmlUsingXsltSchema(xmlSource, xslSchema, finalTarget);
			targetStream.flush();
			// Closing here means the caller must not write to the target stream after the
			// conversion.
			targetStream.close();
		} catch (Exception e) {
			// The same error is recorded twice, once in the Eclipse log under this package's name
			// and once in the global JDK logger.
			IStatus status = new Status(Status.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
	}

    /**
     * Make the transformation
     * @param origin xml source
     * @param xslStyleschema xsl template
     * @param target transformation result
     */
    protected void  convertXmlUsingXsltSchema(StreamSource origin, StreamSource xslStyleschema, StreamResult target) {

        try {
			// Names the Xalan factory class explicitly instead of using the default lookup; a null
			// class loader makes the factory load it through the thread context class loader.
			TransformerFactory transFactory = TransformerFactory.newInstance("org.apache.xalan.processor.TransformerFactoryImpl", null);
			Transformer transformer = transFactory.newTransformer(xslStyleschema);
			transformer.transform(origin, target);
		} catch (TransformerException e) {
			IStatus status = new Status(Status.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
     }

	@Override
	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.ApplicationXML.provider.IXltpXMLTransformer#convertXmlFileToHtml(java.io.InputStream, java.io.OutputStream)
	 */
	public void convertXmlFileToHtml(InputStream source, OutputStream targetStream) {
		convertXmlFileUsingSchema(source, settingsXslFileName, targetStream);
	}

	@Override
	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.ApplicationXML.provider.IXltpXMLTransformer#convertXmlFileToCInitialization(java.io.InputStream, java.io.OutputStream)
	 */
	public void convertXmlFileToCInitialization(InputStream source, OutputStream targetFile) {
		convertXmlFileUsingSchema(source, cInitXslFileName, targetFile);
	}

	@Override
	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.ApplicationXML.provider.IXltpXMLTransformer#convertDeviceEventsXmlFileToHtml(java.io.InputStream, java.io.OutputStream)
	 */
	public void convertDeviceEventsXmlFileToHtml(InputStream source, OutputStream targetFile) {
		// A null source is swapped for an empty byte stream, so the call still runs the usual
		// conversion path and any resulting error is logged there.
		if (source != null)
			convertXmlFileUsingSchema(source, deviceEventsXslFileName, targetFile);
		else
			convertXmlFileUsingSchema(new ByteArrayInputStream("".getBytes()), deviceEventsXslFileName, targetFile);
	}

	@Override
	/* (non-Javadoc)
	 * @see eu.veltanix.xltp.ApplicationXML.provider.IXltpXMLTransformer#convertEventsHistoryXmlFileToHtml(java.io.InputStream, java.io.OutputStream)
	 */
	public void convertEventsHistoryXmlFileToHtml(InputStream source, OutputStream targetFile) {
		// Same null handling as the device-events conversion, using the alarms history stylesheet.
		if (source != null)
			convertXmlFileUsingSchema(source, eventsHistoryXslFileName, targetFile);
		else
			convertXmlFileUsingSchema(new ByteArrayInputStream("".getBytes()), eventsHistoryXslFileName, targetFile);
	}
}
