/*
 * Exposes an enum item as a name plus an integer index, each readable and settable.
 */
package eu.veltanix.xltp.ApplicationXML.ParamTableXML;

// Abstracted from enumItems
public interface IXmlEnumItem extends IXmlCommonInterface
{
    String getEnumItemName();

    int getEnumItemIndex();

    void setEnumItemIndex(int enumItemIndex);

    void setEnumItemName(String enumItemName);
}
