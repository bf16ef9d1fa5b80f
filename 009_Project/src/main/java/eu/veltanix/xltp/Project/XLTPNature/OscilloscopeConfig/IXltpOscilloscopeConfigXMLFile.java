package eu.veltanix.xltp.Project.XLTPNature.OscilloscopeConfig;

import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeRootConfiguration;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public interface IXltpOscilloscopeConfigXMLFile {

	public String getConfigFileExtension();
	public String getConfigFileLinkExtension();
	public String getDataFileExtension();
	public String getDataFileLinkExtension();
	public String[] getFileExtensions();
	
	/**
	 * create the config link file at the same folder when the data file is created
	 * 
	 * @param lastResource
	 */
	public void createLinkFile(IResource lastResource);

	/**
	 * delete the configuration link file when the data file is deleted
	 * 
	 * @param lastResource
	 * @throws CoreException
	 */
	public void deleteLinkedFile(IResource lastResource) throws CoreException;

	/**
	 * get the latest configuration file used
	 * 
	 * @param project
	 * @return
	 */
	public IFile getLastConfigFileUsed(IProject project);

	/**
	 * get all the configuration files in the project
	 * 
	 * @param project
	 * @return
	 */
	public IFile[] getConfigFilesInProject(IProject project);

	/**
	 * delete the configuration file selected 
	 * 
	 * @param project
	 * @param name
	 */
	public void deleteConfigFile(IProject project, String name);

	/**
	 * get the configurations path
	 * @param project
	 * @return
	 */
	public IPath getConfigDataPath(IProject project);

	/**
	 * return the IFile represented for the configuration file name
	 * @param project
	 * @param configFileName
	 * @return
	 */
	public IFile getConfigurationFile(IProject project, String configFileName);

	/**
	 * return the IFile represented for the data file name
	 * @param project
	 * @param dataFileName
	 * @return
	 */
	public IFile getConfigDataFile(IProject project, String dataFileName);

	/**
	 * open a stream to read the named file of the project
	 * 
	 * @param project
	 * @param fileName
	 * @return
	 * @throws CoreException
	 */
	public InputStream getReadAccess(IProject project, String fileName) throws CoreException;

	/**
	 * open a stream to read all datas of a file
	 * 
	 * @param inputStream
	 * @return
	 * @throws CoreException
	 */
	public InputStream getReadAccess(IFile inputStream) throws CoreException;

	/**
	 * convert configuration to an InputStream
	 * 
	 * @param config
	 * @return
	 */
	public InputStream marshalDAQConfig(IOscilloscopeRootConfiguration config);

	/**
	 * write an inputStream to a file
	 * 
	 * @param project
	 * @param fileName
	 * @param inputStream
	 * @throws CoreException
	 */
	public void writeData(IProject project, String fileName, InputStream inputStream)
			throws CoreException;

	/**
	 * return the data link file if link file exists or return the data file itself
	 * 
	 * @param project
	 * @param dataFileName
	 * @return
	 */
	public IFile getConfigDataLinkFile(IProject project, String dataFileName);

	/**
	 * return the configuration link file if link file exists or return the configuration file itself
	 * 
	 * @param project
	 * @param dataFileName
	 * @return
	 */
	public IFile getConfigLinkFile(IProject project, String dataFileName);

	/**
	 * create a new configuration file
	 * @param ioscRootConfig
	 * @param project
	 * @param configFileFullPath
	 * @return
	 * @throws CoreException
	 * @throws IOException
	 */
	public IFile generateOscilloscopeConfigFile(IOscilloscopeRootConfiguration ioscRootConfig,
			IProject project,
			String configFileFullPath) throws CoreException, IOException;

	/**
	 * get the resource for the fileName which can be either a configuration file or a data file
	 * @param recentProject
	 * @param name
	 * @return
	 */
	public IResource getResource(IProject recentProject, String name);
}
