/*
 * Holds the CANopen annotation fields: integer index and subindex, plus array size and mappable
 * flags, each with a getter and setter.
 */
package eu.veltanix.xltp.ApplicationXML.ParamTableXML;

public interface IXmlAnnotationsCANOpen
{
    int getIndex();

    int getSubIndex();

    boolean getIsArraySize();

    boolean getMappable();

    void setIndex(int index);

    void setSubIndex(int subIndex);

    void setIsArraySize(boolean isArraySize);

    void setMappable(boolean mappable);
}
