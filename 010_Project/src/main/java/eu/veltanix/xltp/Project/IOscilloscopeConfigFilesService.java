/*
 * Declares how a project handles oscilloscope configurations. It reads a configuration from a file
 * or from a data file, generates and deletes configuration files, and lists recent configuration
 * identifiers. It also saves, shows and removes acquisition data, keyed by a data file URI
 * together with a timestamp. Data files are addressed by URI, while configuration files are
 * Eclipse IFile resources.
 */
package eu.veltanix.xltp.Project;

import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigitalScopeRoot;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeModelIdentifier;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeRootConfiguration;

import java.net.URI;
import java.time.ZonedDateTime;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

public interface IOscilloscopeConfigFilesService {
	public String getConfigFileExtension();
	public String getConfigFileLinkExtension();
	public IOscilloscopeRootConfiguration getConfigurationFromFile(IFile scopeConfig);

	public IFile generateOscilloscopeConfigFile(IOscilloscopeRootConfiguration iOscilloscopeRootConfiguration,
		IProject project);

	public IOscilloscopeModelIdentifier[] getRecentConfigIdentifiers(IProject project);

	public IFile getOscilloscopeConfigurationFile(IProject project, IOscilloscopeModelIdentifier uri);

	public void deleteConfigurationFile(IOscilloscopeModelIdentifier identifier, IProject project);

	public IOscilloscopeRootConfiguration createNewOscilloscopeConfiguration(IProject project);

	public void saveAcquisitionDataToDataFile(IProject project, IOscilloscopeRootConfiguration configuration, IDigitalScopeRoot scopeData);

	/**
	 * Returns a boolean, so the caller can tell whether data for the given URI, configuration and
	 * timestamp was shown.
	 */
	public boolean showData(URI dataFileUri, IOscilloscopeRootConfiguration configuration, ZonedDateTime timestamp);

	public void removeAcquisitionData(URI dataFileUri, IOscilloscopeRootConfiguration configuration, ZonedDateTime timestamp);

	public IFile getConFigLinkFile(IFile configFile);

	/**
	 * Takes the same kind of data file URI that the show, remove and save methods use.
	 */
	public void disposeDataManager(URI dataFileUri);

	public void saveModelToDataFile(URI dataFileUri);

	public IOscilloscopeRootConfiguration getConfigurationFromDataFile(URI uri);
}
