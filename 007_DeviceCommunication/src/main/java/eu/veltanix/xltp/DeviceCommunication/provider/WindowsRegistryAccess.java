/*
 * Reads string values from a fixed key under HKEY_LOCAL_MACHINE in the Windows registry through
 * JNA. Each public getter names one value under that key and passes it to getRegKeyValue. On
 * failure the error is logged to the Eclipse log and the global logger, and an empty string is
 * returned instead.
 */
package eu.veltanix.xltp.DeviceCommunication.provider;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinReg;

import eu.veltanix.xltp.DeviceCommunication.IWindowsRegistryAccess;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.service.component.annotations.Component;

@Component
public class WindowsRegistryAccess implements IWindowsRegistryAccess
{
	final String xltpRegLocation = "SOFTWARE\\PhaseMotionControl\\XLTPConnSrv";

	/**
	 * Wraps the JNA Win32Exception, raised for example when the key or value is absent, into an
	 * IOException so callers handle a single checked type.
	 */
	private static String getRegKeyValue(String location, String name)
			throws IOException
	{
		//get value
		String result;
		try
		{
			result = Advapi32Util.registryGetStringValue(WinReg.HKEY_LOCAL_MACHINE, location, name);
		}
		catch (Win32Exception e)
		{
			throw new IOException(e.getMessage(), e);
		}
		//return value
		return result;
	}
	@Override
	public String getXltpDllLoadFolder() {

		String keyName = "SharedDLLs";
		// Empty string is the result whenever the read fails, so callers cannot tell a failed read
		// from an empty stored value.
		String result = "";
		try
		{
			result = getRegKeyValue(xltpRegLocation,keyName);
		}
		catch (IOException e)
		{
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
		return result;

	}

	@Override
	public String getXltpServerPath() {
		String keyName = "Run";
		String result = "";
		try
		{
			result = getRegKeyValue(xltpRegLocation,keyName);
		}
		catch (IOException e)
		{
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
		return result;
	}

	public String getXltpUpdaterPath() {
		String keyName = "Updater";
		String result = "";
		try
		{
			result = getRegKeyValue(xltpRegLocation,keyName);
		}
		catch (IOException e)
		{
			IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
			ResourcesPlugin.getPlugin().getLog().log(status);
			Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
		}
		return result;
	}

}
