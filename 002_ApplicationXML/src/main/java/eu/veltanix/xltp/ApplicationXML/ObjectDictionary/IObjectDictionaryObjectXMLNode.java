package eu.veltanix.xltp.ApplicationXML.ObjectDictionary;

public interface IObjectDictionaryObjectXMLNode extends IAbstractObjectDictionaryXMLNode
{

    /**
     * Getter for the Index which is represented in the model of the Device Object
     * @return array of byte which represents the index of the model
     */
    public byte[] getIndex();

    /**
     * Setter for the byte array related to the index of the Object Dictionary Node
     * @param index the bytes associated to a particular index in the object dictionary
     */
    public void setIndex( byte[] index );

    /**
     * Getter for the sub index identifier which is associated to the current element in the data structure
     * @return array of bytes which represent the sub index of the object dictionary
     */
    public byte[] getSubIndex();

    /**
     * Setter for the byte array of the sub index number
     * @param subIndex bytes representing the sub index number of the tree
     */
    public void setSubIndex( byte[] subIndex );

    /**
     * Getter of the representation associated to the hex value for the Object Dictionary
     * @return array of bytes representing the hexadecimal value for the object
     */
    public byte[] getHexValue();

    /**
     * Setter for the array of bytes representing the hex value of the object dictionary
     * @param hexValue hexadecimal definition of the object dictionary node
     */
    public void setHexValue( byte[] hexValue );

    /**
     * Getter for the {@link boolean} which defines if the object is mappable to the device
     * @return a {@link boolean} value True if the property is mappable, False otherwise
     */
    public boolean getIsMappable();

    /**
     * Setter for the {@link boolean} value of the IS Mappable property of a node
     * @param isMappable {@link boolean} setter for the object dictionary node
     */
    public void setIsMappable( boolean isMappable );
}
