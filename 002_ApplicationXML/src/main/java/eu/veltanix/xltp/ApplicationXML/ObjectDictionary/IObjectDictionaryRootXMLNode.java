package eu.veltanix.xltp.ApplicationXML.ObjectDictionary;

import java.util.List;

public interface IObjectDictionaryRootXMLNode extends IAbstractObjectDictionaryXMLNode
{

    /**
     * Getter for the objects associated to the Object Dictionary Root XML element
     * @return list of the objects which represent the properties of the Object Dictionary
     */
    public List <IObjectDictionaryObjectXMLNode> getObjects();

    /**
     * Setter for the list of {@link IObjectDictionaryObjectXMLNode} for the setup of the database XML node
     * @param objects list of the objects which represent the properties of the Object Dictionary
     */
    public void setObjects( List <IObjectDictionaryObjectXMLNode> objects );

    /**
     * Gets the version of the parameters database file. Used to check if the values of
     * the current database are valid
     *
     * @return version integer of the parameter database
     */
    public int getVersion();

    /**
     * Sets the revision for the parameter table
     * @param version integer value representing the revision of the parameter table
     */
    public void setVersion( int version );

}
