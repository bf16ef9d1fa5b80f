package eu.veltanix.xltp.RemoteDevice;

import eu.veltanix.xltp.ApplicationXML.IXltpMergeResult;

import java.io.InputStream;

import org.eclipse.core.resources.IProject;

public interface IXltpRetargetDevice {
	
	/**
	 * Initializes a xltp target device to a given project
	 * @param project The project to initialize
	 * @return The merge result object built on initialization
	 */
	public IXltpMergeResult getInitializedXmlDataStructure(IProject project);

	/**
	 * Load device's data in selected project
	 * @param stream The input stream to read data from
	 * @param project The project to retarget the controller
	 * @return New merge result or null on failure
	 */
	public IXltpMergeResult retargetDevice(IProject project, InputStream stream);
	
	
}
