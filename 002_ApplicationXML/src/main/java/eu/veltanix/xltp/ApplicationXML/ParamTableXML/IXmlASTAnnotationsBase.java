/*
 * Joins the keyword handling of IXmlAnnotation with the base annotation fields in one type.
 */
package eu.veltanix.xltp.ApplicationXML.ParamTableXML;

public interface IXmlASTAnnotationsBase extends IXmlAnnotation, IXmlAnnotationsBase
{
}
