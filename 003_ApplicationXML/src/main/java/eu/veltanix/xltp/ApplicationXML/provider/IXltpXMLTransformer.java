package eu.veltanix.xltp.ApplicationXML.provider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBContext;

import org.eclipse.core.resources.IResource;

public interface IXltpXMLTransformer {

    /**
     * 
     * This method generates a schema file for a given resource. The
     * <code>jaxbContext</code> is generated with the same directories as the
     * resource, that is, the same namespace.
     * 
     * @param schemaResource input resource, either a directory (with xsd files
     *                       inside) without errors.xml, or an errors.xml file.
     * @param jaxbContext    JAXB Context to get classes to introspect
     * @param schemaFileName Destination file name for XML schema file
     * @throws IOException Thrown in case of errors writing the file.
     */
    void generateSchema(IResource schemaResource, JAXBContext jaxbContext, String schemaFileName) throws IOException;

    /**
     * Converts the given XML file (valid against the given schema, as String) and
     * converts it as maintaining the format, useful for simply decoupling
     * information (like uuids).
     *
     * @param inputFile input file.
     * @param schema    schema to be applied.
     * @param result    output result.
     */
    void convertXmlFileUsingSchema(InputStream inputFile, String schema, OutputStream result);

    /**
     * Converts the given XML file into an HTML representation.
     *
     * @param inputFile input file.
     * @param result    output file result.
     */
    void convertXmlFileToHtml(InputStream inputFile, OutputStream result);

    /**
     * Converts the given XML file into an C Initialization file.
     *
     * @param inputFile input file.
     * @param result    output file result.
     */
    void convertXmlFileToCInitialization(InputStream inputFile, OutputStream result);

    /**
     * Converts the given XML file into an HTML representation, specifically for
     * Device Events.
     *
     * @param inputFile input file.
     * @param result    output file result.
     */
    void convertDeviceEventsXmlFileToHtml(InputStream inputFile, OutputStream result);

    /**
     * Converts the given XML file into an HTML representation, specifically for
     * Events History.
     *
     * @param inputFile input file.
     * @param result    output file result.
     */
    void convertEventsHistoryXmlFileToHtml(InputStream inputFile, OutputStream result);

}
