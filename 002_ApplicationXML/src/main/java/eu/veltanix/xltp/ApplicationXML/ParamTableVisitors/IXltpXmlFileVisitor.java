/*
 * Parameter table visitor whose result is an array of Strings.
 */
package eu.veltanix.xltp.ApplicationXML.ParamTableVisitors;

public interface IXltpXmlFileVisitor extends IXltpXmlBaseVisitor {
	public String[] getResult();
}
