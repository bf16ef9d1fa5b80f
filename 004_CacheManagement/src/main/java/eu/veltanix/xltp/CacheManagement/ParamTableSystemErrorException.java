/*
 * Checked exception whose getMessage is overridden, so it always returns the fixed
 * invalid-firmware text.
 */
package eu.veltanix.xltp.CacheManagement;

public class ParamTableSystemErrorException extends Exception {
	
	private static final long serialVersionUID = -2168388429890508651L;
	
	@Override
	public String getMessage()
	{
		return "SYSTEM ERROR: Invalid firmware on remote device.";
	}
}
