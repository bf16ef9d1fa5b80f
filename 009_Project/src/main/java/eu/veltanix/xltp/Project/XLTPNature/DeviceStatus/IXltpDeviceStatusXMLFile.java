/*
 * Declares the operations on a project's device status XML file: raw stream read and write,
 * conversion to and from an IXmlRootNode, a linked copy elsewhere in the project that can be made
 * and removed, and factories for new root nodes, device info and system events.
 */
package eu.veltanix.xltp.Project.XLTPNature.DeviceStatus;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlAnnotationsEvent;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlDeviceInfo;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public interface IXltpDeviceStatusXMLFile {
	public InputStream getReadAccess(IProject project) throws CoreException;
	public void writeData(IProject project,InputStream data) throws CoreException;
	
	
	/**
	 * Takes an already built root node and stores it as this project's device events file.
	 */
	public void generateDeviceEventsFile(IXmlRootNode rootNode,IProject project) throws CoreException, IOException;
	public IResource getResource(IProject project);
	/**
	 * Returns the parsed root node of the project's file, which can fail on resource access or on
	 * I/O.
	 */
	public IXmlRootNode getRootNode(IProject project) throws CoreException, IOException;
	public IResource getLinkResource(IProject project);
	public void createDeviceEventsLink(IProject project);
	public void removeDeviceEventsLink(IProject project);
	public IXmlDeviceInfo getNewDeviceInfo();
	public void touchFile(IProject project) throws CoreException;
	public IResource getMarkersResource(IProject project);
	public IXmlAnnotationsEvent createSystemEvent();
	public IXmlRootNode getNewRootNode();
}
