package eu.veltanix.xltp.DeviceCommunication.provider;

/**
 * This interface loads native libraries from a given folder.
 *
 */
public interface IDllManagement {

	/**
	 * @param folderPath is the path from which the dll shall be loaded
	 * @param libName is the name of the library (file) to load
	 * @return a value corresponding to true in case the DLL was correctly loaded in memory
	 * @throws UnsatisfiedLinkError
	 */
	boolean loadDll(String folderPath, String libName);

}
