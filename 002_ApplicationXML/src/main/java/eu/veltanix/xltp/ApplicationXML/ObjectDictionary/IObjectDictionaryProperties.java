package eu.veltanix.xltp.ApplicationXML.ObjectDictionary;

public interface IObjectDictionaryProperties
{
    /**
     * Property name for setting and getting values in the Object Dictionary Composite
     * Property Constant.
     */
    public static final String HEX_VALUE = "HexValue";

    /**
     * Property name for setting and getting values in the Object Dictionary Composite
     * Property Constant.
     */
    public static final String SUBINDEX_VALUE = "SubIndex";

}
