package eu.veltanix.xltp.Oscilloscope.configuration;

import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigitalScopeRoot;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.EConfigCrossCheckLevel;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeRootConfiguration;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeSelectableChannel;

import org.eclipse.core.resources.IProject;

public interface IOscilloscopeConfigurationManager {

	/**
	 * Used when importing the configuration data from a remote device
	 * @param deviceRoot
	 */
	public IOscilloscopeRootConfiguration importRemoteDeviceConfiguration(IProject project, IDigitalScopeRoot deviceRoot);

	public EConfigCrossCheckLevel crossCheckConfigurations(IOscilloscopeRootConfiguration one, IOscilloscopeRootConfiguration another);

	/**
	 * Used by the trigger selection widget to find the corresponding trigger data object
	 * @param config
	 * @param currentChannelRemoteIndex
	 * @return
	 */
	public IOscilloscopeSelectableChannel findChannelByRemoteIndex(IOscilloscopeRootConfiguration config, int currentChannelRemoteIndex);

	/**
	 * Used implicitly. As a generic method to find a channel wrapper for a given channel short name in the config currentConfiguration
	 * @param currentConfiguration
	 * @param channelShortName
	 * @return
	 */
	public IOscilloscopeSelectableChannel findChannelByName(IOscilloscopeRootConfiguration currentConfiguration, String channelShortName);

	public void importConfiguration(IOscilloscopeRootConfiguration destinationConfig, IOscilloscopeRootConfiguration configToCopyFrom);

	public IOscilloscopeSelectableChannel[] getTriggerSelection(IOscilloscopeRootConfiguration config);

	public IOscilloscopeSelectableChannel[] getAcquisitionSelection(IOscilloscopeRootConfiguration config);

	public void assignConfigurationHash(IOscilloscopeRootConfiguration recentRemoteConfiguration);

	public void resetConfiguration(IOscilloscopeRootConfiguration reloadedConfig);

	/**
	 * Used by the oscilloscope when importing data from the remote device
	 * @param rootConfig
	 * @param deviceRoot
	 */
	public void importAcquiredData(IOscilloscopeRootConfiguration rootConfig, IDigitalScopeRoot deviceRoot);
}
