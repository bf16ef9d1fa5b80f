/*
 * Joins the keyword handling of IXmlAnnotation with the CANopen annotation fields in one type.
 */
package eu.veltanix.xltp.ApplicationXML.ParamTableXML;

public interface IXmlASTAnnotationsCANOpen extends IXmlAnnotation, IXmlAnnotationsCANOpen
{
}
