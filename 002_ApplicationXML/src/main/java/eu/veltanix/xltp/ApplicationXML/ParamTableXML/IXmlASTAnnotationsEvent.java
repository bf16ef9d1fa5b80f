/*
 * Joins the keyword handling of IXmlAnnotation with the event annotation fields in one type.
 */
package eu.veltanix.xltp.ApplicationXML.ParamTableXML;

public interface IXmlASTAnnotationsEvent extends IXmlAnnotation, IXmlAnnotationsEvent
{
}
