/*
 * Declares a manager for one oscilloscope data set. Configuration data is written from a stream
 * and read back as one, acquisition data files are added, read and removed by timestamp, and a
 * configuration model can be read or replaced.
 */
package eu.veltanix.xltp.Project;

import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigitalScopeRoot;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeRootConfiguration;

import java.io.InputStream;
import java.time.ZonedDateTime;

public interface IOscilloscopeDataFileManager {
	public void writeConfigDataToFile(InputStream configInputStream);

	public InputStream getConfigData();

	public void addDataFile(ZonedDateTime now, IDigitalScopeRoot scopeData);

	public InputStream getDataFile(ZonedDateTime timestamp);

	public void removeDataFile(ZonedDateTime timestamp);

	public IOscilloscopeRootConfiguration getConfigModel();

	public void setConfigModel(IOscilloscopeRootConfiguration configurationFromFile);
}
