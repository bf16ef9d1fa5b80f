/*
 * OSGi component that reads and writes oscilloscope configurations through the inherited JAXB
 * helpers. It uses one root element name per document kind: DAQConfigGraph for the configuration
 * alone, DAQDataGraph for the configuration with data, and ModelInfo for reading the model
 * identifier. New configurations are built by reading the project's parameter table through the
 * injected IXltpXMLManager and turning each defined variable into a selectable channel. The object
 * factory stays null until activate runs, so createNewConfiguration and createNewCursor depend on
 * activation having happened first.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.OscilloscopeDAQConfigXML;

import eu.veltanix.xltp.ApplicationXML.IXltpXMLManager;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeCursor;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeModelIdentifier;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeRootConfiguration;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeSelectableChannel;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeXMLManager;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlRootNode;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition;
import eu.veltanix.xltp.ApplicationXML.XMLDefinitions.AbstractXMLManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBElement;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * Implementation of {@link IOscilloscopeXMLManager}: marshalling and unmarshalling of the
 * oscilloscope configuration (and acquired data) files, and creation of new configurations
 * from the project parameter table
 */
@Component
public class OscilloscopeXMLManager extends AbstractXMLManager implements IOscilloscopeXMLManager {

	/**
	 * Parameter table of the project, as written by the project nature
	 */
	private static final String paramTableFileFullPath = ".portable/appParam.xml";

	/**
	 * Created in activate and null before it.
	 */
	private ObjectFactory oscilloscopeXmlFactory;
	private IXltpXMLManager xltpXmlService;

	/**
	 * Bind method for the reference; it is synchronized like unset and activate, so these field
	 * changes happen under the component's lock.
	 */
	@Reference
	public synchronized void setXltpXmlService(IXltpXMLManager service) {
		this.xltpXmlService = service;
	}

	public synchronized void unsetXltpXmlService(IXltpXMLManager service) {
		// Clears the field only when the departing service is the one held, so an unbind that
		// comes after a newer bind keeps the newer service.
		if (this.xltpXmlService == service) {
			this.xltpXmlService = null;
		}
	}

	@Activate
	public synchronized void activate() {
		oscilloscopeXmlFactory = new ObjectFactory();
	}

	/**
	 * Creates a configuration with one selectable channel for each variable of the project
	 * parameter table; the model is bound to the parameter table identifier
	 */
	@Override
	public IOscilloscopeRootConfiguration createNewConfiguration(IProject project) {
		IOscilloscopeRootConfiguration result = oscilloscopeXmlFactory.createIOscilloscopeRootConfiguration();
		List<IOscilloscopeSelectableChannel> channels = new ArrayList<>();
		// The path is relative to the project; a missing file gives a configuration with no
		// channels and no param table identifier set.
		IFile paramTableFile = project.getFile(paramTableFileFullPath);
		if (paramTableFile.exists()) {
			// try-with-resources closes the stream on every path, including when unmarshalling
			// throws.
			try (InputStream paramTableStream = paramTableFile.getContents()) {
				IXmlRootNode paramTable = xltpXmlService.unmarshallParamTableStream(paramTableStream);
				// A null table leaves the channel list empty.
				if (paramTable != null) {
					for (IXmlVariableDefinition variable : paramTable.getDefinedVariables()) {
						// Channels follow the order of getDefinedVariables: a table with three
						// variables gives three channels in the same order.
						channels.add(oscilloscopeXmlFactory.createIOscilloscopeSelectableChannel(variable));
					}
					// The identity is optional; without it the model identifier is left as the
					// factory made it.
					if (paramTable.getProjectIdentity() != null) {
						result.getModelIdentifier().setParamTableIdentifier(paramTable.getProjectIdentity().getParamTableId());
					}
				}
			} catch (CoreException | IOException e) {
				// The error goes to both the Eclipse platform log and the global Java logger, then
				// the method continues and returns whatever channels were added before the
				// failure.
				IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
				ResourcesPlugin.getPlugin().getLog().log(status);
				Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
			}
		}
		// Set on every path, also when the table was missing or could not be read.
		result.setAvailableChannels(channels);
		return result;
	}

	@Override
	public InputStream marshallDAQConfigToStream(IOscilloscopeRootConfiguration rootNode) {
		return marshallXmlObjectToStream(rootNode, "DAQConfigGraph", null);
	}

	@Override
	public InputStream marshallDAQConfigAndDataToStream(IOscilloscopeRootConfiguration rootNode) {
		return marshallXmlObjectToStream(rootNode, "DAQDataGraph", null);
	}

	@Override
	public IOscilloscopeRootConfiguration unmarshallConfigFromFile(InputStream stream) {
		// Expects the root element DAQConfigGraph; a null element from the helper becomes a null
		// result.
		JAXBElement<OscilloscopeRootConfiguration> rootNode = unmarshallJAXBFromFile(stream, OscilloscopeRootConfiguration.class, "DAQConfigGraph", null);
		return rootNode != null ? rootNode.getValue() : null;
	}

	@Override
	public IOscilloscopeRootConfiguration unmarshallConfigAndDataFromFile(InputStream stream) {
		JAXBElement<OscilloscopeRootConfiguration> rootNode = unmarshallJAXBFromFile(stream, OscilloscopeRootConfiguration.class, "DAQDataGraph", null);
		return rootNode != null ? rootNode.getValue() : null;
	}

	@Override
	public IOscilloscopeModelIdentifier unmarshallModelIdentifierFromFile(InputStream stream) {
		JAXBElement<OscilloscopeRootConfiguration> rootNode = unmarshallJAXBFromFile(stream, OscilloscopeRootConfiguration.class, "ModelInfo", null);
		// Reads the whole document as a root configuration under the ModelInfo root name and
		// returns only its model identifier.
		return rootNode != null ? rootNode.getValue().getModelIdentifier() : null;
	}

	@Override
	public IOscilloscopeCursor createNewCursor() {
		return oscilloscopeXmlFactory.createIOscilloscopeCursor();
	}

	@Override
	public IOscilloscopeRootConfiguration cloneDataModel(IOscilloscopeRootConfiguration rootNode) {
		// The copy is done by the OscilloscopeRootConfiguration copy constructor.
		return new OscilloscopeRootConfiguration(rootNode);
	}
}
