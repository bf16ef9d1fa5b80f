package eu.veltanix.xltp.ApplicationXML;

/**
 * MD5 Hash calculator interface. Simplify the extraction of MD5 signature for
 * any byte array or string.
 */
public interface IMD5Calculator {

	/**
	 * Function for computing Hash MD5 starting from a text ASCII string.
	 * 
	 * @param text
	 *            The text string to be used.
	 * @return The md5 hash Coded in Hex (String).
	 */
	public String computeMd5(String text);

	/**
	 * Function for computing Hash MD5 from an array of bytes.
	 * 
	 * @param data
	 *            The bytes array.
	 * @return The md5 hash coded in Hex (String).
	 */
	String computeMd5(byte[] data);
}
