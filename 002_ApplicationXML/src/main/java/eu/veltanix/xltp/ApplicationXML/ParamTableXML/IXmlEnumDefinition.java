/*
 * Describes an enum node by its simple name, its type name and its ordered list of items, and
 * inherits the common node contract.
 */
package eu.veltanix.xltp.ApplicationXML.ParamTableXML;

import java.util.List;

// Part of definedEnums tag
public interface IXmlEnumDefinition extends IXmlCommonInterface
{
    String getEnumSimpleName();

    String getEnumTypeName();

    List<IXmlEnumItem> getEnumItems();

    /**
     * Finds an item by its UID string, not by its index.
     */
    IXmlEnumItem findEnumItem(String xltpUID);

    void setEnumSimpleName(String name);

    void setEnumTypeName(String name);

    void setEnumItems(List<IXmlEnumItem> enumItems);
}
