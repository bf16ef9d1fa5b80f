package eu.veltanix.xltp.ApplicationXML.DigScopeXML;

import java.io.InputStream;

/**
 * Interface for the parsing of XML document concerning digital scope
 * trigger parameters. Retrieved <i>root</i> representation from the XML input stream
 * offers methods to access the represented data. {@link InputStream}
 * for XML data as parameter. <br>
 * @see IDigitalScopeRoot
 */
public interface IDigScopeXMLManager
{

    /**
     * Method for reading the input stream and returning root representation item
     * @param inputStream to be read as the root of the item
     * @return root item for data stored in input stream ( in XML data format )
     */
    IDigitalScopeRoot unmarshallRootFromStream( InputStream inputStream );

    /**
     * Method for retrieving remote objects
     * @param inputStream to be read from to retrieve a <i>root</i> container
     * @return the root container of the data structure read from the stream
     */
    IDigitalScopeRoot deserializeStream( InputStream inputStream );
}
