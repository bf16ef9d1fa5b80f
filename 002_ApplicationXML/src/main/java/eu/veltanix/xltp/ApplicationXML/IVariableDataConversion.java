/*
 * Declares conversions between typed values, chosen by type and format strings, and display text,
 * byte arrays or numbers; byte decoding may throw BufferUnderflowException.
 */
package eu.veltanix.xltp.ApplicationXML;

import java.nio.BufferUnderflowException;
import java.util.List;

public interface IVariableDataConversion {

	public String convertValueToDisplay(String type, String format, Object v) throws BufferUnderflowException;
	
	/**
	 * This overload takes the byte order explicitly through isBigEndian; the three-argument one
	 * does not.
	 */
	public byte[] convertValueToByteArray(String type,String format,String sv, boolean isBigEndian) throws NumberFormatException, ArithmeticException;
	
	public byte[] convertValueToByteArray(String type, String format, String value) throws NumberFormatException, ArithmeticException;
	
	public List<String> getConvertibleTypes();
	
	public Number convertValueToNumber(String type, String format, byte[] value) throws BufferUnderflowException;
	
}
