package eu.veltanix.xltp.ApplicationXML.ObjectDictionary;

import java.io.InputStream;

/**
 * Services for marshalling objects and reading data for the
 * manipulation of the Object Dictionary.
 * The main methods are devoted for conversion XML-Model and vice versa
 */
public interface IObjectDictionaryXMLManager
{

    /**
     * Convert provided Model into an XML representation and streams the result to the stream
     * @param model object dictionary model to be marshalled
     * @return InputStream of the marshalled object dictionary
     */
    public InputStream marshallObjectDictionaryToStream( IObjectDictionaryRootXMLNode model );

    /**
     * Read the input XML stream which converts it into JAVA
     * @param inputStream JAVA representation of the XMl tree to be instantiated, stream containing xml data
     * @return {@link IObjectDictionaryRootXMLNode} JAVA bean tree created from the XML tree
     */
    public IObjectDictionaryRootXMLNode unmarshallObjectDictionaryFromStream( InputStream inputStream );
}
