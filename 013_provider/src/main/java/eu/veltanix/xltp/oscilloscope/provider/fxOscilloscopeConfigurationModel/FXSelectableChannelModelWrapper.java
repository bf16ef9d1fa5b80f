/*
 * Wraps an XML channel bean in JavaFX properties through JavaBean adapters, so controls and the
 * model read and write the same values. The constructor builds the adapters and derives two Color
 * properties from the channel's byte color and visibility. After injection, postConstruct
 * publishes the wrapper and its acquisition data in the channel-local Eclipse context, creates and
 * injects a visibility view into that context, and hooks the controller's dirty listener to the
 * editable properties. preDestroy removes those context entries and listeners again, while
 * detachModel unbinds the derived colors and disposes the adapters.
 */
package eu.veltanix.xltp.oscilloscope.provider.fxOscilloscopeConfigurationModel;

import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeChannelRealData;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeSelectableChannel;
import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXChannelVisibilityView;
import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXSelectableChannelModelWrapper;
import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXStackableDisplay;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.FXChannelVisibilityView;
import eu.veltanix.xltp.oscilloscope.provider.waveformEditor.FXWaveformEditorController;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.FloatProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.property.adapter.JavaBeanBooleanProperty;
import javafx.beans.property.adapter.JavaBeanBooleanPropertyBuilder;
import javafx.beans.property.adapter.JavaBeanDoubleProperty;
import javafx.beans.property.adapter.JavaBeanDoublePropertyBuilder;
import javafx.beans.property.adapter.JavaBeanFloatProperty;
import javafx.beans.property.adapter.JavaBeanFloatPropertyBuilder;
import javafx.beans.property.adapter.JavaBeanIntegerProperty;
import javafx.beans.property.adapter.JavaBeanIntegerPropertyBuilder;
import javafx.beans.property.adapter.JavaBeanObjectProperty;
import javafx.beans.property.adapter.JavaBeanObjectPropertyBuilder;
import javafx.beans.property.adapter.JavaBeanStringProperty;
import javafx.beans.property.adapter.JavaBeanStringPropertyBuilder;
import javafx.scene.paint.Color;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;

public class FXSelectableChannelModelWrapper implements IFXSelectableChannelModelWrapper
{
    private JavaBeanStringProperty channelFullName;
    private JavaBeanFloatProperty samplingTime;
    private JavaBeanIntegerProperty remoteIndex;
    private JavaBeanStringProperty unitOfMeasurement;
    /**
     * The channel-local context shared with child views; postConstruct and updateChannelData write
     * entries into it.
     */
    @Inject
    private IEclipseContext context;
    /**
     * Supplies the dirty listener; it must be injected before postConstruct runs.
     */
    @Inject
    private FXWaveformEditorController waveformController;
    private JavaBeanIntegerProperty displayIndex;
    /**
     * Raw color from the model as 3 (RGB) or 4 (RGBA) bytes, each read as unsigned 0 to 255.
     */
    private JavaBeanObjectProperty<byte[]> traceColor;
    private JavaBeanBooleanProperty traceVisible;
    /**
     * Bound to traceColor in the constructor, so it cannot be set directly while bound.
     */
    private ObjectProperty<Color> traceColorValue;
    /**
     * Same color as traceColorValue, but its alpha is forced to 0 while the trace is hidden.
     */
    private ObjectProperty<Color> traceColorOnDisplay;
    private JavaBeanDoubleProperty channelVerticalMagnitude;
    private JavaBeanDoubleProperty channelVerticalOffset;
    private JavaBeanDoubleProperty channelHorizontalMagnitude;
    private JavaBeanDoubleProperty channelHorizontalOffset;
    private JavaBeanStringProperty dataType;
    private IFXChannelVisibilityView visibilityView;
    /**
     * Flag passed with the last updateChannelData call, returned by getRescaleAxes.
     */
    private boolean rescaleAxes;

    /**
     * Each builder throws NoSuchMethodException if the bean lacks the accessors for the named
     * property.
     */
    public FXSelectableChannelModelWrapper(IOscilloscopeSelectableChannel xmlModel) throws NoSuchMethodException
    {
        this.channelFullName = JavaBeanStringPropertyBuilder.create().bean(xmlModel).name("channelFullName").build(); //$NON-NLS-1$
        this.samplingTime = JavaBeanFloatPropertyBuilder.create().bean(xmlModel).name("samplingTime").build(); //$NON-NLS-1$
        this.channelVerticalMagnitude = JavaBeanDoublePropertyBuilder.create().bean(xmlModel).name("channelVerticalMagnitude").build(); //$NON-NLS-1$
        this.channelVerticalOffset = JavaBeanDoublePropertyBuilder.create().bean(xmlModel).name("channelVerticalOffset").build(); //$NON-NLS-1$
        this.channelHorizontalMagnitude = JavaBeanDoublePropertyBuilder.create().bean(xmlModel).name("channelHorizontalMagnitude").build(); //$NON-NLS-1$
        this.channelHorizontalOffset = JavaBeanDoublePropertyBuilder.create().bean(xmlModel).name("channelHorizontalOffset").build(); //$NON-NLS-1$
        this.remoteIndex = JavaBeanIntegerPropertyBuilder.create().bean(xmlModel).name("remoteIndex").build(); //$NON-NLS-1$
        this.displayIndex = JavaBeanIntegerPropertyBuilder.create().bean(xmlModel).name("displayIndex").build(); //$NON-NLS-1$
        this.unitOfMeasurement = JavaBeanStringPropertyBuilder.create().bean(xmlModel).name("unitOfMeasurement").build(); //$NON-NLS-1$
        this.traceVisible = JavaBeanBooleanPropertyBuilder.create().bean(xmlModel).name("traceVisible").build(); //$NON-NLS-1$
        // The explicit type argument keeps the adapter typed as byte[] rather than Object.
        this.traceColor = JavaBeanObjectPropertyBuilder.<byte[]>create().bean(xmlModel).name("traceColor").build(); //$NON-NLS-1$

        this.setDataType(JavaBeanStringPropertyBuilder.create().bean(xmlModel).name("dataType").build());

        // convert the color to a java fx color value. It will be easier to use (with the palette, ColorPicker...)
        this.traceColorValue = new SimpleObjectProperty<Color>();
        // createObjectBinding re-runs convertColor whenever traceColor is invalidated.
        this.traceColorValue.bind(Bindings.createObjectBinding(this::convertColor, this.traceColor));
        // bind the color on display to the visibility as well. This value can be used for displaying the right information
        this.traceColorOnDisplay = new SimpleObjectProperty<Color>();
        // Depends on both traceColor and traceVisible, so toggling visibility recomputes the alpha
        // without the bytes changing.
        this.traceColorOnDisplay.bind(Bindings.createObjectBinding(this::convertDisplayColor, this.traceColor, this.traceVisible));
    }

    /**
     * A null array gives opaque white, and a 3-byte array gets alpha 1.0. For example, bytes
     * {0xFF, 0x00, 0x80} give red 1.0, green 0.0, blue 0.502 and alpha 1.0.
     */
    private Color convertColor()
    {
        Color result;
        byte[] color = this.traceColor.get();
        if (color != null)
        {
            result = new Color(
                    this.convertColorComponent(color[0]),
                    this.convertColorComponent(color[1]),
                    this.convertColorComponent(color[2]),
                    color.length == 4 ? this.convertColorComponent(color[3]) : 1.0);
        }
        else
        {
            result = new Color(1.0, 1.0, 1.0, 1.0);
        }
        return result;
    }

    /**
     * Visibility multiplies the alpha. With the trace hidden, opacity is 0 and the result is fully
     * transparent whatever the bytes are. With it visible and alpha byte 0x80, the alpha is 0.502.
     */
    private Color convertDisplayColor()
    {
        Color result;
        double opacity = this.traceVisible.get() ? 1.0 : 0.0;
        byte[] color = this.traceColor.get();
        if (color != null)
        {
            result = new Color(
                    this.convertColorComponent(color[0]),
                    this.convertColorComponent(color[1]),
                    this.convertColorComponent(color[2]),
                    opacity * (color.length == 4 ? this.convertColorComponent(color[3]) : 1.0));
        }
        else
        {
            result = new Color(1.0, 1.0, 1.0, opacity);
        }
        return result;
    }

    private double convertColorComponent(byte component)
    {
        // The mask turns a signed byte into 0 to 255: (byte)0xFF is -1, and -1 & 0xFF is 255,
        // which gives 1.0.
        return (0x000000ff & (int)component) / 255.0;
    }

    /**
     * The order matters: the wrapper and the channel data are placed in the context before the
     * visibility view is injected with it, so the view can resolve both. The dirty listeners are
     * added last.
     */
    @PostConstruct
    public void postConstruct()
    {
        this.context.set(IFXSelectableChannelModelWrapper.class, this);
        // The adapter's bean is the XML channel passed to the constructor. Passing false leaves
        // getRescaleAxes false for this first load.
        this.updateChannelData(
                ((IOscilloscopeSelectableChannel)this.channelFullName.getBean()).getAcquisitionData(),
                false);
        // create children views
        this.visibilityView = new FXChannelVisibilityView();
        // The view is published in the context and then injected from that same context.
        this.context.set(IFXChannelVisibilityView.class, this.visibilityView);
        ContextInjectionFactory.inject(this.visibilityView, this.context);

        // mark the editor dirty when one of these properties changes
        this.addInvalidationListenerForDirty(this.channelVerticalMagnitude);
        this.addInvalidationListenerForDirty(this.channelVerticalOffset);
        this.addInvalidationListenerForDirty(this.channelHorizontalMagnitude);
        this.addInvalidationListenerForDirty(this.channelHorizontalOffset);
        this.addInvalidationListenerForDirty(this.traceVisible);
        this.addInvalidationListenerForDirty(this.traceColor);
    }

	/**
	 * Undoes postConstruct, and also removes and uninjects a stackable display that other code may
	 * have placed in this context.
	 */
	@PreDestroy
	public void preDestroy()
	{
        // remove our children, we are going down
	    IFXStackableDisplay display = this.context.get(IFXStackableDisplay.class);
	    // The display is only present if something registered it in this context.
	    if (display != null)
	    {
	        this.context.remove(IFXStackableDisplay.class);
	        ContextInjectionFactory.uninject(display, this.context);
	    }
        // The field is null when postConstruct never ran, and it is set to null here, so a second
        // call skips this block.
        if (this.visibilityView != null)
        {
            this.context.remove(IFXChannelVisibilityView.class);
            ContextInjectionFactory.uninject(this.visibilityView, this.context);
            this.visibilityView = null;
        }

        // remove our own entries from the context
	    this.context.remove(IFXSelectableChannelModelWrapper.class);
	    this.context.remove(IOscilloscopeChannelRealData.class);

	    this.removeInvalidationListenerForDirty(this.samplingTime);
        // Detaches the controller's dirty listener so these properties no longer reach the
        // controller after teardown.
        this.removeInvalidationListenerForDirty(this.channelVerticalMagnitude);
        this.removeInvalidationListenerForDirty(this.channelVerticalOffset);
        this.removeInvalidationListenerForDirty(this.channelHorizontalMagnitude);
        this.removeInvalidationListenerForDirty(this.channelHorizontalOffset);
        this.removeInvalidationListenerForDirty(this.traceVisible);
        this.removeInvalidationListenerForDirty(this.traceColor);
	}

    /**
     * @param propertyToListenTo
     */
    private <T> void addInvalidationListenerForDirty(Property<T> propertyToListenTo)
    {
        // Null properties are skipped, so partly built wrappers do not throw here.
        if (propertyToListenTo != null)
        {
            propertyToListenTo.addListener(this.waveformController.getDirtyInvalidationListener());
        }
    }

    /**
     * @param propertyToListenTo
     */
    private <T> void removeInvalidationListenerForDirty(Property<T> propertyToListenTo)
    {
        if (propertyToListenTo != null)
        {
            propertyToListenTo.removeListener(this.waveformController.getDirtyInvalidationListener());
        }
    }

	@Override
	public FloatProperty samplingTimeProperty() {
		return this.samplingTime;
	}

	@Override
	public StringProperty channelFullNameProperty() {
		return this.channelFullName;
	}

	@Override
	public StringProperty unitOfMeasurementProperty() {
		return this.unitOfMeasurement;
	}

    @Override
    public IntegerProperty displayIndexProperty()
    {
        return this.displayIndex;
    }

    @Override
    public ObjectProperty<byte[]> traceColorProperty()
    {
        return this.traceColor;
    }

    @Override
    public ObjectProperty<Color> traceColorValueProperty()
    {
        return this.traceColorValue;
    }

    @Override
    public ObjectProperty<Color> traceColorOnDisplayProperty()
    {
        return this.traceColorOnDisplay;
    }

    @Override
    public BooleanProperty traceVisibleProperty()
    {
        return this.traceVisible;
    }

    @Override
    public DoubleProperty channelVerticalMagnitudeProperty() {
        return this.channelVerticalMagnitude;
    }

    @Override
    public DoubleProperty channelVerticalOffsetProperty() {
        return this.channelVerticalOffset;
    }

    @Override
    public DoubleProperty channelHorizontalMagnitudeProperty() {
        return this.channelHorizontalMagnitude;
    }

    @Override
    public DoubleProperty channelHorizontalOffsetProperty() {
        return this.channelHorizontalOffset;
    }

    /**
     *
     * @return the context local to the channel
     */
    @Override
    public IEclipseContext getContext() {
        return context;
    }

    /**
     * Setting the context value re-injects objects that depend on IOscilloscopeChannelRealData
     * from this context. The flag is stored first, so getRescaleAxes already returns the new value
     * when they react.
     */
    @Override
    public void updateChannelData(IOscilloscopeChannelRealData channelData, boolean rescaleAxes)
    {
        this.rescaleAxes = rescaleAxes;
        this.context.set(IOscilloscopeChannelRealData.class, channelData);
    }

    /**
     * properties with beans are disposed of.
     */
    @Override
    public void detachModel()
    {
        // The derived colors are unbound before the adapters they observe are disposed. After
        // this, both keep their last computed values.
        this.traceColorOnDisplay.unbind();
        this.traceColorValue.unbind();
        this.channelFullName.dispose();
        this.samplingTime.dispose();
        this.channelVerticalMagnitude.dispose();
        this.channelVerticalOffset.dispose();
        this.channelHorizontalMagnitude.dispose();
        this.channelHorizontalOffset.dispose();
        this.remoteIndex.dispose();
        this.displayIndex.dispose();
        this.unitOfMeasurement.dispose();
        this.traceVisible.dispose();
        this.traceColor.dispose();
    }

    /** {@inheritDoc} */
	@Override
	public boolean getRescaleAxes() {
		return rescaleAxes;
	}

    /**
     * @return the dataType
     */
    @Override
    public StringProperty getDataType()
    {
        // Returns the adapter that the constructor stored through setDataType.
        return this.dataType;
    }

    /**
     * @param dataType The dataType to set.
     */
    public void setDataType(JavaBeanStringProperty dataType)
    {
        this.dataType = dataType;
    }
}
