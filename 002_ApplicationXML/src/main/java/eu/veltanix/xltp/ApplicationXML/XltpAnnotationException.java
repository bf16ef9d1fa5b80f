/*
 * A checked exception that carries only a message string, passed straight to Exception.
 */
package eu.veltanix.xltp.ApplicationXML;

public class XltpAnnotationException extends Exception{
	private static final long serialVersionUID = 212311154815448795L;

	public XltpAnnotationException(String param){
		super(param);
	}
}
