package eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML;

/**
 * Interface for the cursor defined for the marking and selection of values inside the trace window of the oscilloscope
 * view. A Cursor represents a marker for the oscilloscope window. It is characterized by an on-axis value, an id ( the local
 * category or label ) and a position of the label in the plot
 */
public interface IOscilloscopeCursor
{
    /**
     * Getter for the cursor ID value
     * @return the string value of the cursor id
     * @see IOscilloscopeCursor#setCursorId(String) for modifying the cursor Identifier
     */
    public String getCursorId();

    /**
     * Setter for the identifier associated to the cursor
     * @param cursorId is the cursor identificator which can be modified
     */
    public void setCursorId(String cursorId);

    /**
     * Getter for the value on the axis of the cursor
     * @return the position of the cursor on the plot
     */
    public double getCursorOnAxisValue();

    /**
     * Getter for the display position of the cursor
     * which describes the position of the cursor's label in the display
     * @return the display position of the cursor
     */
    public double getDisplayPosition();

    /**
     * Setter for the display position associated with the cursor
     * @param displayPosition new display position of the cursor
     */
    public void setDisplayPosition( double displayPosition);

    /**
     * Tells whether the cursor is vertical
     * @return true if the cursor is vertical
     */
    public boolean isVertical();

    /**
     * Sets the orientation of the cursor
     * @param vertical true for a vertical cursor
     */
    public void setVertical( boolean vertical );

    /**
     * Getter for the label of the cursor
     * @return the cursor label
     */
    public String getLabel();

    /**
     * Setter for the label of the cursor
     * @param label the cursor label
     */
    public void setLabel( String label );

    /**
     * Getter for the display index of the cursor
     * @return the display index
     */
    public int getDisplayIndex();

    /**
     * Setter for the display index of the cursor
     * @param displayIndex the display index
     */
    public void setDisplayIndex( int displayIndex );

    /**
     * Getter for the relative display position of the cursor
     * @return the relative display position
     */
    public double getDisplayRelativePosition();

    /**
     * Setter for the relative display position of the cursor
     * @param displayRelativePosition the relative display position
     */
    public void setDisplayRelativePosition(double displayRelativePosition);

    /**
     * Setter method for the value assigned to the current position of the cursor on the axis of the oscilloscope
     * plot
     * @param cursorOnAxisValue value assigned to the cursor on axis
     */
    public void setCursorOnAxisValue(double cursorOnAxisValue);

}
