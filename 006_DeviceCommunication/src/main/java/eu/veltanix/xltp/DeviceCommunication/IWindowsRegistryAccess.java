/*
 * Returns three path strings: the updater path, the server path and the DLL load folder.
 */
package eu.veltanix.xltp.DeviceCommunication;

public interface IWindowsRegistryAccess {
	String getXltpUpdaterPath();
	String getXltpServerPath();
	String getXltpDllLoadFolder();
}
