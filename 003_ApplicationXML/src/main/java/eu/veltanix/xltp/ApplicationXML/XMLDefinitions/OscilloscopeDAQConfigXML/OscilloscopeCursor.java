package eu.veltanix.xltp.ApplicationXML.XMLDefinitions.OscilloscopeDAQConfigXML;

import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeCursor;

import javax.xml.bind.DatatypeConverter;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.NONE)
@XmlType(factoryClass = ObjectFactory.class, factoryMethod = "createIOscilloscopeCursor")
public class OscilloscopeCursor extends AbstractOscilloscope implements IOscilloscopeCursor {
	
	/**
	 * The current cursor position for display
	 */
	private double displayPosition;

	/**
	 * The current cursor relative position
	 */
	private double displayRelativePosition;
	/**
	 * The current value where to put the cursor
	 */
	private double cursorOnAxisValue;

	/**
	 * Is the cursor vertical or horizontal
	 */
	private boolean isVertical;

	/**
	 * A simple string used to provide a cursor identifier
	 */
	private String cursorId;

	/**
	 * A string used to display the cursor label
	 */
	private String label;
	
	/**
	 * The cursor index used for display
	 */
	private int displayIndex;
	
	public OscilloscopeCursor() {
		this.cursorOnAxisValue = Double.NaN;
	}
	
	public OscilloscopeCursor(IOscilloscopeCursor cursor) {
		this.displayPosition = cursor.getDisplayPosition();
		this.displayRelativePosition = cursor.getDisplayRelativePosition();
		this.cursorOnAxisValue = cursor.getCursorOnAxisValue();
		this.isVertical = cursor.isVertical();
		this.cursorId = cursor.getCursorId();
		this.label = cursor.getLabel();
		this.displayIndex = cursor.getDisplayIndex();
	}

	/**
	 * Generate a new identifier for the cursor from its hash code
	 */
	private void generateNewId() {

		// create a new identifier
		cursorId = DatatypeConverter.printInt(this.hashCode());

	}

	@Override
	@XmlElement
	public String getCursorId() {
		if (cursorId == null) {
			generateNewId();
		}
		return (cursorId);
	}

	public void setCursorId(String value) {
		cursorId = value;
	}

	@Override
	@XmlElement
	public double getCursorOnAxisValue() {
		return cursorOnAxisValue;
	}

	/**
	 * Set the cursor position on the axis
	 * 
	 * @param cursorValue
	 */
	public void setCursorOnAxisValue(double cursorValue) {
		Object oldValue = this.cursorOnAxisValue;
		this.cursorOnAxisValue = cursorValue;
		this.pcs.firePropertyChange("cursorOnAxisValue", oldValue, cursorValue);
	}

	@Override
	@XmlElement
	public boolean isVertical() {
		return isVertical;
	}

	public void setVertical(boolean isVertical) {
		boolean oldValue = this.isVertical;
		this.isVertical = isVertical;
		this.pcs.firePropertyChange("vertical", oldValue, isVertical);
	}

	@Override
	@XmlElement
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		String oldValue = this.label;
		this.label = label;
		this.pcs.firePropertyChange("label", oldValue, label);
	}

	@Override
	public double getDisplayPosition() {
		return this.displayPosition;
	}
	
	/**
	 * Used by the model to notify the cursor position, 
	 * To set the cursor position please use {@link #setCursorOnAxisValue(double)}.
	 * @param displayPosition
	 */
	public void setDisplayPosition(double displayPosition) {
		double oldValue = this.displayPosition;
		this.displayPosition = displayPosition;
		this.pcs.firePropertyChange("displayPosition", oldValue, displayPosition);
	}

	@Override
	@XmlElement
	public double getDisplayRelativePosition() {
		return displayRelativePosition;
	}
	
	/**
	 * Used by the model to notify the cursor relative position.
	 * To set the cursor position please use {@link #setCursorOnAxisValue(double)}.
	 * @param displayRelativePosition
	 */
	public void setDisplayRelativePosition(double displayRelativePosition) {
		double oldValue = this.displayRelativePosition;
		this.displayRelativePosition = displayRelativePosition;
		this.pcs.firePropertyChange("displayRelativePosition", oldValue, displayRelativePosition);
	}
	
	/**
	 * Sets the display index of the cursor
	 * @param newIndex
	 */
	public void setDisplayIndex(int newIndex) {
		int oldValue = this.displayIndex;
		this.displayIndex = newIndex;
		this.pcs.firePropertyChange("displayIndex", oldValue, displayIndex);
	}

	@Override
	@XmlElement
	public int getDisplayIndex() {
		return displayIndex;
	}

}
