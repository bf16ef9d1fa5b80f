/*
 * Creates, serialises, parses and clones oscilloscope configuration models for a workspace
 * IProject. Writing returns an InputStream rather than writing to one, so callers read the
 * produced content from it.
 */
package eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML;

import java.io.InputStream;

import org.eclipse.core.resources.IProject;

public interface IOscilloscopeXMLManager {
	public IOscilloscopeRootConfiguration createNewConfiguration(
								IProject project);
	public InputStream marshallDAQConfigToStream(
			IOscilloscopeRootConfiguration rootNode);
	/**
	 * There are separate paths for configuration only and for configuration plus data, each with
	 * its matching read method below.
	 */
	public InputStream marshallDAQConfigAndDataToStream(
			IOscilloscopeRootConfiguration rootNode);
	public IOscilloscopeRootConfiguration unmarshallConfigFromFile(
													InputStream stream);
	public IOscilloscopeRootConfiguration unmarshallConfigAndDataFromFile(
											InputStream stream);
	public IOscilloscopeModelIdentifier unmarshallModelIdentifierFromFile(
			InputStream stream);
	public IOscilloscopeCursor createNewCursor();
	/**
	 * Returns a root of the same interface from an existing root, so a caller can get a separate
	 * model to work on.
	 */
	public IOscilloscopeRootConfiguration
		cloneDataModel(IOscilloscopeRootConfiguration rootNode);
}
