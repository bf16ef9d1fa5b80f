/*
 * Models one oscilloscope channel as a JAXB/MOXy element, built either from a parameter-table
 * variable definition (recursing into its child variables) or as a copy of another channel. Every
 * constructor chains to the no-argument one, which fetches the IVariableDataConversion OSGi
 * service; trigger-threshold validation, threshold byte/display conversion, trigger selectability
 * and sample decoding all go through that service, keyed by dataType and dataFormat. Most setters
 * report changes through the inherited pcs property-change support. The two named object graphs
 * choose which properties are marshalled: the configuration graph omits the display settings, and
 * the data graph adds them.
 */
package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.OscilloscopeDAQConfigXML;

import eu.veltanix.xltp.ApplicationXML.DigScopeXML.IDigScopeDataSample;
import eu.veltanix.xltp.ApplicationXML.IVariableDataConversion;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.EOscilloscopeTriggerType;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeChannelRealData;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeDataSample;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeSelectableChannel;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeVisitors.IOscilloscopeModelVisitor;
import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlVariableDefinition;
import eu.veltanix.xltp.ApplicationXML.provider.Activator;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.HexBinaryAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.persistence.oxm.annotations.XmlNamedAttributeNode;
import org.eclipse.persistence.oxm.annotations.XmlNamedObjectGraph;
import org.eclipse.persistence.oxm.annotations.XmlNamedObjectGraphs;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * With XmlAccessType.NONE only the annotated getters are mapped, in propOrder order, and JAXB
 * creates instances through ObjectFactory.createIOscilloscopeSelectableChannel. Each graph names
 * itself as the subgraph for childrenChannels, so nested channels are written with the same
 * property set as their parent. Neither graph lists triggerThresholdValue.
 */
@XmlType(
	name = "channel", propOrder = {  "channelName",  "channelFullName", "remoteIndex", "dataType", "dataFormat", "arrayIndex","arraySize",
									 "unitOfMeasurement", "channelDescription", "childrenChannels", "acquisitionSelected",
									 "triggerSelected", "triggerType", "triggerThreshold", "triggerThresholdValue", "samplingTime",
									 "traceVisible", "traceColor", "channelVerticalOffset", "channelVerticalMagnitude", 
									 "channelHorizontalOffset", "channelHorizontalMagnitude", "displayIndex"},
	factoryClass = ObjectFactory.class,
	factoryMethod = "createIOscilloscopeSelectableChannel")
@XmlNamedObjectGraphs({@XmlNamedObjectGraph(
							   name = "DAQConfigGraph", 
							   attributeNodes = { @XmlNamedAttributeNode("channelName"), @XmlNamedAttributeNode("channelFullName"),
									  			  @XmlNamedAttributeNode("remoteIndex"), @XmlNamedAttributeNode("dataType"), @XmlNamedAttributeNode("dataFormat"),@XmlNamedAttributeNode("arrayIndex"), @XmlNamedAttributeNode("arraySize"),
									 			  @XmlNamedAttributeNode("unitOfMeasurement"), @XmlNamedAttributeNode("channelDescription"),
                                                  @XmlNamedAttributeNode(value = "childrenChannels", subgraph="DAQConfigGraph"),
									  			  @XmlNamedAttributeNode("acquisitionSelected"), @XmlNamedAttributeNode("triggerSelected"), @XmlNamedAttributeNode("triggerType"),
									  			  @XmlNamedAttributeNode("triggerThreshold"),@XmlNamedAttributeNode("samplingTime")			
							 }),
							 @XmlNamedObjectGraph(
							   name = "DAQDataGraph", 
							   attributeNodes = { @XmlNamedAttributeNode("channelName"), @XmlNamedAttributeNode("channelFullName"),
									  			  @XmlNamedAttributeNode("remoteIndex"), @XmlNamedAttributeNode("dataType"), @XmlNamedAttributeNode("dataFormat"),@XmlNamedAttributeNode("arrayIndex"), @XmlNamedAttributeNode("arraySize"),
									 			  @XmlNamedAttributeNode("unitOfMeasurement"), @XmlNamedAttributeNode("channelDescription"),
                                                  @XmlNamedAttributeNode(value = "childrenChannels", subgraph="DAQDataGraph"),
									  			  @XmlNamedAttributeNode("acquisitionSelected"), @XmlNamedAttributeNode("triggerSelected"), @XmlNamedAttributeNode("triggerType"),
									  			  @XmlNamedAttributeNode("triggerThreshold"), @XmlNamedAttributeNode("samplingTime"), @XmlNamedAttributeNode("traceVisible"), @XmlNamedAttributeNode("traceColor"),
									  			  @XmlNamedAttributeNode("channelVerticalOffset"), @XmlNamedAttributeNode("channelVerticalMagnitude"), @XmlNamedAttributeNode("channelHorizontalOffset"),
									  			  @XmlNamedAttributeNode("channelHorizontalMagnitude"), @XmlNamedAttributeNode("displayIndex")
							 })})
@XmlAccessorType(XmlAccessType.NONE)
public class OscilloscopeSelectableChannel extends AbstractOscilloscope implements IOscilloscopeSelectableChannel {

	// Stays null unless the source definition or channel had children, so callers must null-check
	// before iterating.
	private List<IOscilloscopeSelectableChannel> childrenChannels;
	private boolean 			acquisitionSelected;
	private boolean				triggerSelected;

	private int 				remoteIndex;
	private String 				channelName;
	private String 				channelFullName;
	private String				channelDescription;
	// dataType and dataFormat are passed to every conversion-service call in this class, so they
	// must be set before any threshold or sample conversion.
	private String 				dataType;      // mandatory for samples calculation

	private int arrayIndex;
	private int arraySize;

	
	
	private EOscilloscopeTriggerType triggerType;
	// Text form of the trigger threshold; it is kept apart from triggerThresholdValue, and
	// changing one does not update the other.
	private String				triggerThreshold;
	private byte[]				triggerThresholdValue;
	
	private String				unitOfMeasurement;
	private String 				dataFormat;
	
	private float				samplingTime;
	// Has no @XmlElement, so it is never marshalled and is only kept in memory or copied.
	private float				maxSamplingTime;
	
	
	// Fetched once per instance in the no-argument constructor and used by every later conversion.
	private IVariableDataConversion dataConversionService ;
	
	// Replaced wholesale by addAcquisitionSamples, not appended to.
	private IOscilloscopeChannelRealData acquisitionData;
		
	private int displayIndex;
	private boolean traceVisible;
	private byte[] traceColor;
	
	private double channelVerticalOffset;
	private double channelVerticalMagnitude;
	private double channelHorizontalOffset;
	private double channelHorizontalMagnitude;
	
	// Looks the conversion service up through the bundle context held by Activator, so the bundle
	// must be started before any channel is created, including by JAXB during unmarshalling.
	public OscilloscopeSelectableChannel() {
		super();
		BundleContext context = Activator.getContext();
		ServiceReference<IVariableDataConversion> dataConversionServiceRef = context.getServiceReference(IVariableDataConversion.class);
	    this.dataConversionService = context.getService(dataConversionServiceRef);
	}

	public OscilloscopeSelectableChannel(IXmlVariableDefinition paramTableVariableDefinition){

		// Runs first so the service exists before setTriggerThreshold("0") below, which validates
		// through it.
		this();
		
		// A new channel defaults to a RISE trigger with acquisition and trigger both deselected.
		this.triggerType = EOscilloscopeTriggerType.RISE;

		this.setAcquisitionSelected(false);
		this.setTriggerSelected(false);
		
		this.remoteIndex =paramTableVariableDefinition.getRemoteIndex();
		// channelName takes the definition's full name, while channelFullName takes the node's
		// fully qualified name.
		this.channelName = paramTableVariableDefinition.getFullName();
		this.setChannelFullName(paramTableVariableDefinition.getNodeFullyQualifiedName());
		this.dataType = paramTableVariableDefinition.getVarType();
		
		this.arraySize = paramTableVariableDefinition.getArraySize();
		
		this.arrayIndex = paramTableVariableDefinition.getArrayIndex();
		
		// Without a note, unit, format and description stay null; getUnitOfMeasurement then
		// reports "unknown".
		if(paramTableVariableDefinition.getXltpNote() !=null){
			this.unitOfMeasurement = paramTableVariableDefinition.getXltpNote().getUnitOfMeasurement();
			this.dataFormat = paramTableVariableDefinition.getXltpNote().getDataFormat();
			this.channelDescription = paramTableVariableDefinition.getXltpNote().getDescription();
		}
		
		List<IXmlVariableDefinition> childrenVariables = paramTableVariableDefinition.getDefinedVariables();
		
		// Each child definition becomes a child channel through this same constructor, so the
		// whole variable subtree is mirrored; an empty child list leaves childrenChannels null.
		if(childrenVariables!=null && childrenVariables.size()>0){
			this.childrenChannels = new ArrayList<IOscilloscopeSelectableChannel>();
			for (int index = 0; index < childrenVariables.size(); index++) {
				IXmlVariableDefinition current = childrenVariables.get(index);
				OscilloscopeSelectableChannel item = new OscilloscopeSelectableChannel(current);
				childrenChannels.add(item);
			}
		}
		
		this.setSamplingTime(0.0f);
		this.setMaxSamplingTime(0.0f);
		 
		// Must follow the dataType and dataFormat assignments because the setter validates "0"
		// against them; if "0" fails conversion, triggerThreshold stays null.
		this.setTriggerThreshold("0");
		
		this.setTraceVisible(true);
	}
	

	public OscilloscopeSelectableChannel(IOscilloscopeSelectableChannel channel) {
		// Gets the service lookup; every field is then overwritten from the source.
		this(); //default values

		// Children are copied recursively into new instances instead of sharing the source's
		// channel objects.
		if(channel.getChildrenChannels()!=null){
			childrenChannels = new ArrayList<>();
			for(IOscilloscopeSelectableChannel child : channel.getChildrenChannels())
				childrenChannels.add( new OscilloscopeSelectableChannel(child));
		}
		this.acquisitionSelected =channel.getAcquisitionSelected();
		this.triggerSelected = channel.getTriggerSelected();
		this.remoteIndex = channel.getRemoteIndex();
		this.channelName = channel.getChannelName();
		this.channelFullName = channel.getChannelFullName();
		this.channelDescription = channel.getChannelDescription();
		this.dataType = channel.getDataType();
		this.arrayIndex = channel.getArrayIndex();
		this.arraySize = channel.getArraySize();
		this.triggerType = channel.getTriggerType();
		this.triggerThreshold = channel.getTriggerThreshold();
		// triggerThresholdValue and traceColor are assigned as the source's getters return them
		// and are not cloned here.
		this.triggerThresholdValue = channel.getTriggerThresholdValue();
		// Read through the getter, so when the source is this class with no unit set, the copy
		// stores the literal "unknown".
		this.unitOfMeasurement = channel.getUnitOfMeasurement();
		this.dataFormat = channel.getDataFormat();
		this.samplingTime = channel.getSamplingTime();
		this.maxSamplingTime = channel.getMaxSamplingTime();
		// Acquisition data is copied only when present, through the OscilloscopeChannelRealData
		// copy constructor.
		if(channel.getAcquisitionData()!=null){
			this.acquisitionData = new OscilloscopeChannelRealData(channel.getAcquisitionData());
		}
		this.displayIndex = channel.getDisplayIndex();
		this.traceVisible = channel.getTraceVisible();
		this.traceColor =  channel.getTraceColor();
		this.channelVerticalOffset = channel.getChannelVerticalOffset();
		this.channelVerticalMagnitude = channel.getChannelVerticalMagnitude();
		this.channelHorizontalOffset = channel.getChannelHorizontalOffset();
		this.channelHorizontalMagnitude = channel.getChannelHorizontalMagnitude();
	}

	@Override
	@XmlElementWrapper(name="availableChannels")
	@XmlElement(name="childrenChannels", type = OscilloscopeSelectableChannel.class )
	public List<IOscilloscopeSelectableChannel> getChildrenChannels() {
		return childrenChannels;
	}

	public void setChildrenChannels(List<IOscilloscopeSelectableChannel> childrenChannels) {
		this.childrenChannels = childrenChannels;
	}

	@Override
	@XmlElement
	public boolean getAcquisitionSelected() {
		return acquisitionSelected;
	}

	// Fires only when the value actually changes, because PropertyChangeSupport drops events whose
	// old and new values are equal.
	public void setAcquisitionSelected(boolean acquisitionSelected) {
		boolean oldValue = getAcquisitionSelected();
		this.acquisitionSelected = acquisitionSelected;
		this.pcs.firePropertyChange("acquisitionSelected", oldValue, acquisitionSelected);
	}

	@Override
	@XmlElement
	public boolean getTriggerSelected() {
		return triggerSelected;
	}

	public void setTriggerSelected(boolean triggerSelected) {
		boolean oldValue = getTriggerSelected();
		this.triggerSelected = triggerSelected;
		this.pcs.firePropertyChange("triggerSelected", oldValue, triggerSelected);

	}

	@Override
	@XmlElement
	public int getRemoteIndex() {
		return remoteIndex;
	}

	public void setRemoteIndex(int remoteIndex) {
		this.remoteIndex = remoteIndex;
	}

	@Override
	@XmlElement
	public String getChannelName() {
		return channelName;
	}
	
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
	
	@Override
	@XmlElement
	public String getDataType() {
		return dataType;
	}
	
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
	
	@Override
	@XmlElement
	public int getArrayIndex(){
		return arrayIndex;
	}

	public void setArrayIndex(int arrayIndex) {
		this.arrayIndex = arrayIndex;
	}
	
	@Override
	@XmlElement
	public int getArraySize(){
		return arraySize;
	}

	public void setArraySize(int arraySize) {
		this.arraySize = arraySize;
	}

	// Unlike the enum value copied by the copy constructor, this path notifies listeners.
	public void setTriggerType(EOscilloscopeTriggerType newValue) {
		EOscilloscopeTriggerType oldValue = this.getTriggerType();
		this.triggerType = newValue;
		this.pcs.firePropertyChange("triggerType", oldValue, newValue);	
	}

	@Override
	@XmlElement
	public EOscilloscopeTriggerType getTriggerType() {
		return triggerType;
	}


	// Fires under the "triggerThreshold" name that the String setter also uses, so listeners on
	// that name may receive either a String or a byte[]. Arrays compare by identity, so any new
	// array instance fires.
	public void setTriggerThresholdValue(byte[] value) {
		byte[] oldValue = this.getTriggerThresholdValue();
		this.triggerThresholdValue = value;
		this.pcs.firePropertyChange("triggerThreshold", oldValue, value);		
	}

	@Override
	@XmlJavaTypeAdapter(HexBinaryAdapter.class)
	@XmlElement
	public byte[] getTriggerThresholdValue() {
		return triggerThresholdValue;
	}

	// Converts without storing anything, so callers can test or preview a value; conversion
	// failures propagate as NumberFormatException or ArithmeticException.
	public byte[] convertTriggerThresholdValueToBinaryFormat(String newValue) throws  NumberFormatException, ArithmeticException {

		byte[]	arrayValue = this.dataConversionService.convertValueToByteArray(dataType, dataFormat, newValue);

		return arrayValue;
	}
	
	// Stores only the binary form; call updateTriggerThresholdDisplay if the text form must
	// follow.
	public void updateTriggerThresholdValue(String newValue) throws  NumberFormatException, ArithmeticException {

		byte[]	arrayValue = this.dataConversionService.convertValueToByteArray(dataType, dataFormat, newValue);
		this.setTriggerThresholdValue(arrayValue);
	}

	// Goes from the stored bytes back to text, and the String setter then validates that text
	// again before keeping it.
	public void updateTriggerThresholdDisplay() throws NumberFormatException, ArithmeticException {
		String displayValue = this.dataConversionService.convertValueToDisplay(dataType, dataFormat , this.getTriggerThresholdValue());
		this.setTriggerThreshold(displayValue);
	}
	
	public void setTriggerThreshold(byte[] thresholdBA) {
		String displayValue = this.dataConversionService.convertValueToDisplay(dataType, dataFormat, thresholdBA);
		this.setTriggerThreshold(displayValue);		
	}
	
	// Validates by converting the text and discarding the bytes; on failure the previous text is
	// kept. When the old value is non-null, that unchanged value fires no event, so rejected input
	// is silent.
	public void setTriggerThreshold(String threshold) {
		String oldValue = this.triggerThreshold;

		try {
			this.dataConversionService.convertValueToByteArray(dataType, dataFormat, threshold);
			this.triggerThreshold = threshold;
		}
		catch (NumberFormatException | ArithmeticException e) {

			//no change, the old value is kept
		}
		this.pcs.firePropertyChange("triggerThreshold", oldValue, triggerThreshold);
	}
	
	@Override
	@XmlElement
	public String getTriggerThreshold() {
		return triggerThreshold;
	}
	
	public void setUnitOfMeasurement(String value) {
		String oldValue = this.unitOfMeasurement;
		this.unitOfMeasurement = value;
		this.pcs.firePropertyChange("unitOfMeasurement", oldValue, unitOfMeasurement);		
	}
	
	@Override
	@XmlElement
	public String getUnitOfMeasurement() {
		// Substitutes "unknown" for null, so the marshalled XML also writes "unknown" when no unit
		// is set.
		return unitOfMeasurement!=null?unitOfMeasurement:"unknown";
	}
	
	
	public void setDataFormat(String dataFormat) {
		// The event is built before the assignment so that it still captures the previous format.
		PropertyChangeEvent event = new PropertyChangeEvent(this, "dataFormat", this.dataFormat, dataFormat);
		this.dataFormat = dataFormat;
		pcs.firePropertyChange(event);
	}
	
	@Override
	@XmlElement
	public String getDataFormat() {
		return dataFormat;
	}
	
	@Override
	@XmlElement
	public float getSamplingTime() {
		return samplingTime;
	}
	
	// The constructor built from a definition sets this to 0.0f.
	public void setSamplingTime(float samplingTime) {
		float oldValue = this.getSamplingTime();
		
		this.samplingTime = samplingTime;
		this.pcs.firePropertyChange("samplingTime", oldValue, samplingTime);
	}
	
	@Override
	public float getMaxSamplingTime() {
		return maxSamplingTime;
	}
	
	public void setMaxSamplingTime(float estimatedSamplingTime) {
		float oldValue = this.getMaxSamplingTime();
		
		this.maxSamplingTime = estimatedSamplingTime;
		this.pcs.firePropertyChange("maxSamplingTime", oldValue, estimatedSamplingTime);
	}
	
	
	// Replaces any earlier data with a fresh container. Only the "hex" format yields samples; any
	// other format leaves the container empty, and a null format throws NullPointerException.
	// Empty value arrays are skipped.
	public void addAcquisitionSamples(String format, List<IDigScopeDataSample> samples) {
		this.acquisitionData = new OscilloscopeChannelRealData();
		
		for(IDigScopeDataSample item :samples){

			IOscilloscopeDataSample sample = new OscilloscopeDataSample();
			sample.setTime(item.getTime());
			if (format.equals("hex")) {
				byte[] sampleValueBA = item.getValue();
				
				if(sampleValueBA.length > 0) {
					// Defaults to 0.0 so that a failed conversion still adds the sample. For
					// example, three samples where the second fails give three samples, the second
					// valued 0.0.
					Number value=0d;
					try {
						 value = this.dataConversionService.convertValueToNumber(dataType, dataFormat, sampleValueBA);

					} catch (Exception e) {
						// The failure is reported to both the Eclipse workspace log and the global
						// java.util.logging logger, and processing continues with the next sample.
						IStatus status = new Status(IStatus.ERROR, this.getClass().getPackageName(), e.getMessage(), e);
						ResourcesPlugin.getPlugin().getLog().log(status);
						Logger.getGlobal().log(Level.SEVERE, e.getMessage(), e);
						Logger.getGlobal().warning("Conversion failure received data cannot be converted for type "+dataType);
					}
					
					sample.setValue(value);
					acquisitionData.addSample(sample);
				}
			}
		}
	}

	// acquisitionData is listed in neither propOrder nor either object graph.
	@Override
	@XmlElement(type=OscilloscopeChannelRealData.class)
	@XmlTransient
	public IOscilloscopeChannelRealData getAcquisitionData() {
		return acquisitionData;
	}
	
	public void setAcquisitionData(IOscilloscopeChannelRealData acquisitionData) {
		this.acquisitionData = acquisitionData;
	}

	// A trigger can be selected only when the conversion service lists this channel's dataType
	// among its convertible types.
	public boolean isTriggerSelectable(){
		return this.dataConversionService.getConvertibleTypes().contains(this.getDataType());
	}
	
	@Override
	@XmlElement
	public boolean getTraceVisible() {
		return traceVisible;
	}
	
	public void setTraceVisible(boolean isTraceVisible) {
		boolean oldValue = this.traceVisible;
		this.traceVisible = isTraceVisible;
		this.pcs.firePropertyChange("traceVisible", oldValue, this.traceVisible);
	}
	
	@Override
	@XmlElement
	@XmlJavaTypeAdapter(HexBinaryAdapter.class)
	public byte[] getTraceColor() {
		return traceColor;
	}
	
	public void setTraceColor(byte[] traceColor) {
		byte[]oldValue = this.traceColor;
		this.traceColor = traceColor;
		this.pcs.firePropertyChange("traceColor", oldValue, this.traceColor);
	}
	
	@Override
	public void accept(IOscilloscopeModelVisitor visitor) {
		visitor.visit(this);		
	}
	
	@Override
	@XmlElement 
	public String getChannelDescription() {
		return channelDescription;
	}
	
	public void setChannelDescription(String channelDescription) {
		this.channelDescription = channelDescription;
	}
	
	@Override
	@XmlElement
	public String getChannelFullName() {
		return channelFullName;
	}
	
	public void setChannelFullName(String channelFullName) {
		this.channelFullName = channelFullName;
	}

	@Override
	@XmlElement
	public int getDisplayIndex() {
		return displayIndex;
	}
	
	// Display order is included only in the DAQDataGraph output.
	public void setDisplayIndex(int displayIndex) {
		int oldValue = this.displayIndex;
		this.displayIndex = displayIndex;
		this.pcs.firePropertyChange("displayIndex", oldValue, displayIndex);
	}
	

	@Override
	@XmlElement
	public double getChannelVerticalOffset() {
		return channelVerticalOffset;
	}
	
	// The offset and magnitude setters box the doubles, so equal values fire no event.
	public void setChannelVerticalOffset(double value) {
		double oldValue = this.channelVerticalOffset;
		this.channelVerticalOffset = value;
		this.pcs.firePropertyChange("channelVerticalOffset", oldValue, this.channelVerticalOffset);
	}
	
	@Override
	@XmlElement
	public double getChannelHorizontalOffset() {
		return this.channelHorizontalOffset;
	}
	
	public void setChannelHorizontalOffset(double value) {
		double oldValue = this.channelHorizontalOffset;
		this.channelHorizontalOffset = value;
		this.pcs.firePropertyChange("channelHorizontalOffset", oldValue, this.channelHorizontalOffset);
	}
	
	@Override
	@XmlElement
	public double getChannelVerticalMagnitude() {
		return channelVerticalMagnitude;
	}
	
	public void setChannelVerticalMagnitude(double value) {
		double oldValue = this.channelVerticalMagnitude;
		this.channelVerticalMagnitude = value;
		this.pcs.firePropertyChange("channelVerticalMagnitude", oldValue, this.channelVerticalMagnitude);
	}
	
	@Override
	@XmlElement
	public double getChannelHorizontalMagnitude() {
		return this.channelHorizontalMagnitude;
	}
	
	public void setChannelHorizontalMagnitude(double value) {
		double oldValue = this.channelHorizontalMagnitude;
		this.channelHorizontalMagnitude = value;
		this.pcs.firePropertyChange("channelHorizontalMagnitude", oldValue, this.channelHorizontalMagnitude);
	}


	
}
