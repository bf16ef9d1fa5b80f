package eu.veltanix.xltp.oscilloscope.provider.fxOscilloscopeConfigurationModel;

import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeCursor;
import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXDisplayCursor;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.property.adapter.JavaBeanBooleanProperty;
import javafx.beans.property.adapter.JavaBeanBooleanPropertyBuilder;
import javafx.beans.property.adapter.JavaBeanDoubleProperty;
import javafx.beans.property.adapter.JavaBeanDoublePropertyBuilder;
import javafx.beans.property.adapter.JavaBeanIntegerProperty;
import javafx.beans.property.adapter.JavaBeanIntegerPropertyBuilder;
import javafx.beans.property.adapter.JavaBeanStringProperty;
import javafx.beans.property.adapter.JavaBeanStringPropertyBuilder;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.e4.core.contexts.IEclipseContext;

/**
 * A wrapper for the {@link IOscilloscopeCursor} (the model)
 *
 */
public class FXDisplayCursorModelWrapper implements IFXDisplayCursor {
    /**
     * The xml model represented by this class
     */
    private IOscilloscopeCursor modelBean;

    /**
     * Handled property of this display cursors class
     */
    private BooleanProperty cursorSelected;

    /**
     * The data property of this cursors class
     */
    private JavaBeanBooleanProperty vertical;
    private JavaBeanDoubleProperty valueOnAxis;
    private JavaBeanDoubleProperty displayRelativePosition;
    private JavaBeanStringProperty cursorLabel;
    private JavaBeanIntegerProperty displayIndex;

    @Inject
    private IEclipseContext context;
    private JavaBeanDoubleProperty displayPosition;

    /**
     * Wraps the bean properties of the given cursor model.
     * @param cursorModel
     * @throws NoSuchMethodException
     */
    public FXDisplayCursorModelWrapper(IOscilloscopeCursor cursorModel) throws NoSuchMethodException
    {
        this.modelBean = cursorModel;
        this.valueOnAxis = JavaBeanDoublePropertyBuilder.create().bean(cursorModel).name("cursorOnAxisValue").build(); //$NON-NLS-1$
        this.displayRelativePosition = JavaBeanDoublePropertyBuilder.create().bean(cursorModel).name("displayRelativePosition").build(); //$NON-NLS-1$
        this.vertical = JavaBeanBooleanPropertyBuilder.create().bean(cursorModel).name("vertical").build(); //$NON-NLS-1$
        this.cursorLabel = JavaBeanStringPropertyBuilder.create().bean(cursorModel).name("label").build(); //$NON-NLS-1$
        this.displayIndex = JavaBeanIntegerPropertyBuilder.create().bean(cursorModel).name("displayIndex").build(); //$NON-NLS-1$
        this.cursorSelected = new SimpleBooleanProperty();
        this.displayPosition = JavaBeanDoublePropertyBuilder.create().bean(cursorModel).name("displayPosition").build(); //$NON-NLS-1$

    }

    @PostConstruct
    public void cursorModelPostConstruct()
    {

    }

    /**
     * Dispose of the properties represented by this class
     */
    @PreDestroy
    public void cursorModelPreDestroy()
    {
        this.vertical.dispose();
        this.valueOnAxis.dispose();
        this.displayRelativePosition.dispose();
        this.cursorLabel.dispose();
        this.displayIndex.dispose();
        this.displayPosition.dispose();
        this.modelBean = null;
    }

    /**
     * The vertical property
     * @return the value
     */
    public BooleanProperty verticalProperty() {
        return this.vertical;
    }

    /**
     *
     * @return the valueOnAxis property
     */
    @Override
    public DoubleProperty valueOnAxisProperty() {
        return this.valueOnAxis;
    }

    @Override
    public DoubleProperty displayRelativePositionProperty() {
        return this.displayRelativePosition;
    }

    /***
     * getter for property
     * @return cursorLabel - the content of the cursor Label
     */
    public StringProperty cursorLabelProperty() {
        return this.cursorLabel;
    }

    /***
     * getter for property
     * @return the boolean stating if the current cursor is set as selected or not
     */
    @Override
    public BooleanProperty cursorSelectedProperty() {
        return this.cursorSelected;
    }

    /**
     * Gets the vertical value.
     *
     * @return true, if this is the vertical cursor.
     */
    @Override
    public boolean isVertical() {
        return this.verticalProperty().get();
    }

    /** {@inheritDoc} */
	@Override
	public DoubleProperty displayPositionProperty() {
		return this.displayPosition;
	}

    /** {@inheritDoc} */
	@Override
	public double getDisplayPosition() {
		return displayPosition.get();
	}

    /** {@inheritDoc} */
	@Override
	public void setDisplayPosition(double value) {
		 displayPosition.set(value);
	}

    /**
     * Gets the zero-based index for this cursor on the display.
     * @return the property
     */
    public IntegerProperty displayIndexProperty()
    {
        return this.displayIndex;
    }

	/**
	 *
	 * @return the xml model represented by this class
	 */
	@Override
	public IOscilloscopeCursor getXmlModel() {
		return modelBean;
	}

	/**
	 * Fires a change event on the display relative position so that listeners update.
	 */
	public void forceUpdate() {
		displayRelativePosition.fireValueChangedEvent();
	}

	/**
	 *
	 * @return the context local to the cursor
	 */
	@Override
	public IEclipseContext getContext() {
		return context;
	}

}
