package eu.veltanix.xltp.oscilloscope.provider.waveformEditor;

import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeChannelRealData;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeDataSample;
import eu.veltanix.xltp.ApplicationXML.OscilloscopeDAQConfigXML.IOscilloscopeRootConfiguration;
import eu.veltanix.xltp.Oscilloscope.configuration.IFXAxisDataRange;
import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXDisplayStack;
import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXSelectableChannelModelWrapper;
import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXStackableDisplay;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Semaphore;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.SnapshotParameters;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.chart.ValueAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.image.PixelFormat;
import javafx.scene.image.PixelReader;
import javafx.scene.image.WritableImage;
import javafx.scene.image.WritablePixelFormat;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.shape.StrokeLineJoin;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;

/**
 * Displays the data series for the selected trace.
 * The data is displayed graphically on an XYChart and data range information can be 
 * accessed via the {@link IFXStackableDisplay} interface in order to group them together.
 * In order to display the data, the XYChart requires Axis to be defined but these can be
 * internal and do not need to be displayed on the screen as they might create misalignment
 * issues when a stack of traces are involved.
 * At the same time, direct access to the X axis is needed in order to display the value of 
 * the trace where a cursor is placed.
 * For this reason, the XYChart is created with externally defined axis. It requires to set
 * them to be hidden.
 * In order to avoid any further malfunction with the resizing and laying out of child 
 * elements, the display is draw on a Canvas placed in the 
 * {@link XYChart#layoutPlotChildren() layoutPlotChildren} method and at the same time
 * the tick labels and tick marks for the remaining axis are disabled.
 * The XYChart is therefore provided with a Canvas component to draw on per data series
 * object and a StackPane wrapping both the XYChart and the Axis of this trace.
 * The layoutge is enforced by setting the {@link StackPane} so that the XYChart is centered 
 * in relation to its Y Axis.
 * Additionally, the margins have been eliminated so that the XYChart
 * uses the whole space provided by the wrapping Stack pane.
 */
public class FXStackableDisplay extends XYChart<Double, Double> implements IFXStackableDisplay {
	@Inject
	private IFXSelectableChannelModelWrapper channelModel;
	@Inject
	private IFXDisplayStack display;
	@Inject
	private IOscilloscopeRootConfiguration rootConfiguration;
	
	private final int triggerLineWidth = 2;

	private final int selectionHalfWidth = 2; //the selection window is double of this value squarred
	private final int strokeWidth = 1;
	private final int selectedStrokeWidth = 3;
	
	/**
	 * Bound to the channel trace colour on display and used as the stroke colour of the wave
	 */
	private ObjectProperty<Color> strokeColor;
	private BooleanProperty waveSelected;
	private float samplingTime;
	
	private boolean pendingRequest;
	
	private Semaphore dataSemaphore;
	
	/**
	 * The Constructor takes the two axis needed for the template class but these are internal only
	 * and they are hidden from view.
	 * The view will use external axis for display.
	 * @param xAxis the horizontal axis for the XYChart which needs to be set hidden in the JavaFX Scene.
	 * @param yAxis the vertical axis for the XYChart which needs to be set hidden in the JavaFX Scene.
	 */
	public FXStackableDisplay(ValueAxis<Double> xAxis, ValueAxis<Double> yAxis) {
		super(xAxis, yAxis);
		// The axes stay attached for value-to-pixel mapping but are removed from the chart
		// children, so the chart does not lay them out or give them space.
		getChartChildren().remove(xAxis);
		getChartChildren().remove(yAxis);
		// A single permit gives mutual exclusion between replacing samples and drawing them.
		dataSemaphore = new Semaphore( 1 );
		setAnimated(false);
		waveSelected = new SimpleBooleanProperty(this, "waveSelected");
		
		//initialises the data series list with an empty list
		setData(FXCollections.observableArrayList());
		
		//overrides superclass initialization and sets border and padding to none
		setPadding(Insets.EMPTY);
		setSnapToPixel(true);
		setBorder(null);
		setLegendVisible(false);

		// Mouse events pass through to the nodes beneath; selection is tested through
		// isWaveUnderCursor instead.
		setMouseTransparent(true);
		setCenterShape(true);
		horizontalZeroLineVisibleProperty().set(false);
		setHorizontalGridLinesVisible(false);
		setVerticalGridLinesVisible(false);
		StackPane.setMargin(this, Insets.EMPTY);
		StackPane.setAlignment(this, Pos.CENTER);

		//add listener to axis to request display layout
		getRealXAxis().layoutBoundsProperty().addListener( e -> askForLayout() );
		getRealYAxis().layoutBoundsProperty().addListener( e -> askForLayout() );
		getRealXAxis().upperBoundProperty().addListener( e -> askForLayout() );
		getRealYAxis().upperBoundProperty().addListener( e -> askForLayout() );
		getRealXAxis().widthProperty().addListener( e-> askForLayout() );
		
		strokeColor = new SimpleObjectProperty<Color>();
		// Selection changes restyle the first plot child and request a redraw at the wider or
		// narrower stroke.
		waveSelected.addListener( ( obj, oldValue, newValue ) -> setLineWidth( (Boolean)newValue ? selectedStrokeWidth : strokeWidth) );
		return;
	}
	
	private void askForLayout()
	{
		// Coalesces the many axis listener events into one layout request until layoutPlotChildren
		// runs.
		if( !pendingRequest)
		{
			requestChartLayout();
			getRealXAxis().requestAxisLayout();
			getRealYAxis().requestAxisLayout();
			pendingRequest = true;
		}
	}
	
	@Override
	public void requestLayout()
	{
		super.requestLayout();
	}
	
	@PostConstruct
	public void stackableDisplayPostConstruct()
	{
		initializeChannel();
		strokeColor.addListener((obj, oldValue, newValue) -> requestChartLayout());
		channelModel.traceVisibleProperty().addListener( (obj, oldValue, newValue) -> requestChartLayout() );
		
	}
	
	@PreDestroy
	public void stackableDisplayPreDestroy()
	{
		strokeColor.unbind();
		horizontalZeroLineVisibleProperty().unbind();

		//remove the Canvas nodes which have been added to this XYPlot
		for (int index = 0; index < getData().size(); index++)
		{
			Series<Double, Double> series = getData().get(index);
			Canvas node = (Canvas)series.getNode();
			
			getPlotChildren().remove(node);
			series.setNode(null);
			series.getData().clear();
		}
		
		getData().clear();
	}
	
	private void initializeChannel()
	{
		// Read once at construction time; later changes to the sampling time property are not
		// followed.
		samplingTime = channelModel.samplingTimeProperty().get();
		strokeColor.bind(channelModel.traceColorOnDisplayProperty());
		horizontalZeroLineVisibleProperty().bind(channelModel.traceVisibleProperty());
	}

	/**
	 * when receiving new data, the waveform is updated with all the samples in the input
	 */
	@Inject @Optional 
	private void updateWaves(IOscilloscopeChannelRealData data)
	{
		//extremely short time is required for the update of the waves
		try 
		{ 
			dataSemaphore.acquire();
			
			if( data != null)
			{
				int dataSize = data.getSamples().size();
				if( dataSize > 0)
				{
					// NaN means there is no trigger reference, and the raw sample times are used.
					double triggerTimeValue = rootConfiguration.getDaqConfiguration().getTriggerTime();
					
					//add a new series if no series have been added
					if( getData().size() == 0 )
					{
						Series<Double, Double> series = new Series<Double, Double>();
						getData().add(series);
					}
					
					//there is always going to be a series to be updated
					List<Data<Double, Double>> target = getData().get(0).getData();
					
					//shrink the data pool if it holds more samples than the input
					if( target.size() > dataSize )
					{
						// Data objects are reused. The tail is trimmed first so that targetSize
						// never exceeds dataSize, and the loop then updates the first targetSize
						// entries in place.
						target.subList(dataSize, target.size()).clear();
					}
					
					int targetSize = target.size();
					List<XYChart.Data<Double,Double>> surplusData = new ArrayList<XYChart.Data<Double,Double>>();
					// update the observable list with the data in the input message
					for(int index = 0; index < dataSize; index++)
					{
						IOscilloscopeDataSample sample = data.getSamples().get(index);
						double xValue;
										
						//update the wave on the trigger reference zero only if such reference exists
						if( !Double.isNaN(triggerTimeValue))
						{
							// Times are shifted so the trigger sits at x = 0, matching
							// drawTriggerReference. For example, a sample at 1.5 with the trigger
							// at 0.5 is plotted at 1.0.
							xValue = sample.getTime().doubleValue() - triggerTimeValue;
						}
						else
						{
							xValue = sample.getTime().doubleValue(); 
						}
						
						//update the existing samples and create the required ones if they don't
						if( index < targetSize)
						{
							Data<Double,Double> targetData = target.get(index);
							targetData.setXValue(xValue);
							targetData.setYValue(sample.getValue().doubleValue());
						}
						else
						{
							Data<Double,Double> newData = new Data<Double,Double>(xValue, (double)sample.getValue().doubleValue());
							surplusData.add(newData);
						}
					}
					
					if( surplusData.size() > 0 )
					{
						// Added in one batch, so the list fires a single change rather than one
						// per new sample.
						target.addAll(surplusData);
					}
					display.updateDataRange(this, channelModel);
					requestChartLayout();
				}
			}
			else
			{
				//empty parameter
				removeWaveforms();
				display.updateDataRange(this, channelModel);
			}
		} 
		catch(InterruptedException e) 
		{
			// TODO Sort out what to do when a lock can't be achieved
			return;
		}
		finally
		{
			dataSemaphore.release();
		}
	}
	
	private void removeWaveforms()
	{
		int size = getData().size();
		for( int seriesIndex = 0; seriesIndex < size; seriesIndex++ )
		{
			Series<Double, Double> series = getData().get( seriesIndex );
			series.getData().clear();
		}
	}
	
	@Override
	public void removeDisplayContent()
	{
		removeWaveforms();
		// Unlike null input, this also removes the series, and with it the canvas through
		// seriesRemoved.
		getData().clear();
	}
	
	public Double getYMax()
	{
		// With no series this returns 0.0, but an empty series yields NaN. So getVerticalRange and
		// getHorizontalRange return null only for an existing empty series.
		return ( getData().size() > 0 ? getYMax( getData().get(0).getData() ).doubleValue() : 0.0 );
	}
	
	public Double getYMin()
	{
		return ( getData().size() > 0 ? getYMin( getData().get(0).getData() ).doubleValue() : 0.0 );
	}
	
	private Double getYMin( List<Data<Double, Double>> inputData )
	{
		if(inputData.size() > 0)
		{
			return inputData.stream().min( Comparator.comparingDouble(d-> d.getYValue() ) ).get().getYValue();
		}
		else
		{
			return Double.NaN;
		}
	}
	
	private Double getYMax( List<Data<Double, Double>> inputData )
	{
		if(inputData.size() > 0)
		{
			return inputData.stream().max( Comparator.comparingDouble(d-> d.getYValue() ) ).get().getYValue();
		}
		else
		{
			return Double.NaN;
		}
	}
	
	public Double getXMax()
	{
		return ( getData().size() > 0 ? getXMax( getData().get(0).getData() ).doubleValue() : 0.0 );
	}
	
	public Double getXMin()
	{
		return ( getData().size() > 0 ? getXMin( getData().get(0).getData() ).doubleValue() : 0.0 );
	}
	
	private Double getXMin( List<Data<Double, Double>> inputData )
	{
		if(inputData.size() > 0)
		{
			return inputData.stream().min( Comparator.comparingDouble(d-> d.getXValue() ) ).get().getXValue();
		}
		else
		{
			return Double.NaN;
		}
	}
	
	private Double getXMax( List<Data<Double, Double>> inputData )
	{
		if(inputData.size() > 0)
		{
			return inputData.stream().max( Comparator.comparingDouble(d-> d.getXValue() ) ).get().getXValue();
		}
		else
		{
			return Double.NaN;
		}
	}

	@Override
	public IFXAxisDataRange getVerticalRange()
	{
		double min = getYMin();
		double max = getYMax();
		IFXAxisDataRange result = null;
		// Null signals that there is no data range to contribute.
		if( !Double.isNaN(min) && !Double.isNaN(max) )
		{
			result = new FXAxisDataRange(min, max);
		}
		return result;
	}
	
	@Override
	public IFXAxisDataRange getHorizontalRange()
	{
		double min = getXMin();
		double max = getXMax();
		IFXAxisDataRange result = null;
		if( !Double.isNaN(min) && !Double.isNaN(max) )
		{
			result = new FXAxisDataRange(min, max);
		}
		return result;
	}

	@Override
	public Double getValueAtTime( double instant )
	{
		if( getData().size() > 0 )
		{
			ObservableList<Data<Double,Double>> waveData = getData().get(0).getData();
			//get the start and end of the time window which matches the parameter instant
			double lower = instant - samplingTime / 2;
			double upper = instant + samplingTime / 2;
			
			//get only the first pair which matches the time of the series within the sample window
			java.util.Optional<Data<Double, Double>> result = waveData.stream()
				   .filter(data -> {double current = data.getXValue();
				   					if(current >= lower && current <= upper)
				   					{
				   						return true;
				   					}
				   					else
				   					{
				   						return false;
				   					}})
				   .findFirst();
			
			return ( result.isPresent() ? result.get().getYValue().doubleValue() : Double.NaN);
		}
		else
		{
			return Double.NaN;
		}
	}

	/**
	 * Get the actual value axis defined in this chart
	 * @return the hidden horizontal axis
	 */
	public ValueAxis<Double> getRealXAxis()
	{
		return (ValueAxis<Double>) super.getXAxis();
	}
	
	/**
	 * Get the actual value axis defined in this chart
	 * @return the hidden vertical axis
	 */
	public ValueAxis<Double> getRealYAxis()
	{
		return (ValueAxis<Double>) super.getYAxis();
	}
	
	/**
	 * Get Visible horizontal axis. If this chart is part of a stack of XYPlots, it will return the
	 * stack viewer horizontal axis, otherwise it will return the local copy of the above 
	 * {@link #getRealXAxis()}
	 * @return the horizontal axis.
	 */
	@Override
	public ValueAxis<Double> getXAxis() 
	{
		// Before injection, display is null and the local axis is returned.
		return (display != null ? display.getHiddenXAxis() : getRealXAxis() );
	}
	
	/**
	 * Get Visible vertical axis. If this chart is part of a stack of XYPlots, it will return the
	 * stack viewer vertical axis, otherwise it will return the local copy of the above 
	 * {@link #getRealYAxis()}
	 * @return the vertical axis.
	 */
	@Override
	public ValueAxis<Double> getYAxis() 
	{
		return (display != null ? display.getHiddenYAxis() : getRealYAxis());
	}
	
	/**
	 * Stroke width can be changed only by inline CSS properties.
	 * Wave selection will make the stroke width of the waveform thicker than the rest
	 * of the non selected waves.
	 * Changing the stroke width will cause a re-layout on the waves themselves so this is used for
	 * multiple things.
	 * @param width
	 */
	private void setLineWidth(int width)
	{
		if( getPlotChildren().size() > 0 )
		{
			Node seriesLine = getPlotChildren().get(0);
			if( seriesLine != null )
			{
				// The line width drawn on the canvas comes from waveSelected in
				// layoutPlotChildren; askForLayout triggers that redraw.
				seriesLine.setStyle("-fx-stroke-width: " + width + ";");
			}
			
			askForLayout();
		}
	}
	
	/**
	 * Get the stroke colour of the first element in this line series.
	 * @return
	 */
	public Node getStrokeColor()
	{
		// This requires at least one series; with no plot children, get(0) throws.
		Node seriesLine = getPlotChildren().get(0);
		return seriesLine.lookup("-fx-stroke");
	}

	public void setupXAxis(ValueAxis<Double> axis)
	{
		//remove everything that can take space apart from ticks
		axis.setLabel(null);
		// The X axis is reduced to zero height so it takes no layout space while still mapping
		// values.
		axis.setVisible(false);
		axis.setAnimated(false);
		axis.setAutoRanging(false);
		//remove heights
		axis.setMaxHeight(0.0);
		axis.setMinHeight(0.0);
		axis.setPrefHeight(0.0);
	}

	public void setupYAxis(ValueAxis<Double> axis)
	{
		//remove everything that can take space apart from ticks
		axis.setLabel(null);
		// The Y axis is reduced to zero width so it takes no layout space while still mapping
		// values.
		axis.setVisible(false);
		axis.setAnimated(false);
		axis.setAutoRanging(false);
		//remove widths
		axis.setMaxWidth(0.0);
		axis.setMinWidth(0.0);
		axis.setPrefWidth(0.0);
	}

	public String getChannelName()
	{
		return channelModel.channelFullNameProperty().get();
	}

	public void hideVerticalAxis()
	{
		setAxisVisibility(getRealYAxis(), false);
	}
	
	public void showVerticalAxis()
	{
		setAxisVisibility(getRealYAxis(), true);
	}
	
	public void hideHorizontalAxis()
	{
		setAxisVisibility(getRealXAxis(), false);
	}
	
	public void showHorizontalAxis()
	{
		setAxisVisibility(getRealXAxis(), true);
	}

	/**
	 * Sets the visibility of the tick labels, tick marks and minor tick marks of the given axis.
	 * @param axis Value axis whose ticks are shown or hidden
	 * @param visible true to show the ticks, false to hide them
	 */
	private void setAxisVisibility(ValueAxis<Double> axis, boolean visible)
	{
		axis.setTickLabelsVisible(visible);
		axis.setTickMarkVisible(visible);
		axis.setMinorTickVisible(visible);
	}
	
	@Override
	protected void layoutPlotChildren() 
	{
		// The FX layout pass does not block while updateWaves holds the permit; it skips drawing
		// instead. A skipped pass draws nothing until another layout request arrives.
		if( dataSemaphore.tryAcquire() )
		{
			int size = getData().size();
			for(int seriesIndex = 0; seriesIndex < size; seriesIndex++)
			{
				Series<Double, Double> series = getData().get(seriesIndex);
				Canvas node = (Canvas)series.getNode();
				node.setWidth(getWidth());
				node.setHeight(getHeight());
				
				GraphicsContext gc = node.getGraphicsContext2D();
				gc.setStroke(strokeColor.get());
				gc.setLineWidth(waveSelected.get() ? selectedStrokeWidth : strokeWidth);
				gc.setLineCap(StrokeLineCap.SQUARE);
				gc.setLineJoin(StrokeLineJoin.MITER);
				
				createWavePath( series, gc );
				drawTriggerReference(gc);
			}
			dataSemaphore.release();
		}
		// Cleared whether or not drawing happened, so that the next askForLayout can request a
		// layout again.
		pendingRequest = false;
	}
	
	/**
	 * The trigger position is a line at the trigger reference of time 
	 * @param gc
	 */
	private void drawTriggerReference(GraphicsContext gc)
	{
		float triggerTimeValue = rootConfiguration.getDaqConfiguration().getTriggerTime();
		if( !Float.isNaN(triggerTimeValue))
		{
			//getDisplayPosition gives a 0 + 0.0 X value with anti-aliasing. It needs to be corrected for the stroke width
			double antiAliasingCorrection = 0.0;
			// Position 0 is the trigger instant because sample times were shifted by the trigger
			// time.
			double position = antiAliasingCorrection + getRealXAxis().getDisplayPosition(Double.valueOf(0));
			gc.setStroke(Color.GREENYELLOW);
			gc.setLineDashes(6.0, 6.0);
			// The wave width and the solid dash pattern are restored so that later strokes on this
			// context are unaffected.
			double lineWidth = gc.getLineWidth();
			gc.setLineWidth(triggerLineWidth);
			gc.strokeLine( position, getLayoutY(), position, getLayoutY() + getHeight());
			gc.setLineWidth(lineWidth);
			gc.setLineDashes(null);
		}
	}
	
	private void createWavePath( Series<Double, Double> series, GraphicsContext gc )
	{
		// Every layout pass redraws the canvas from scratch.
		gc.clearRect(0, 0, getWidth(), getHeight());
		ValueAxis<Double> xAxis = getRealXAxis();
		ValueAxis<Double> yAxis = getRealYAxis();
		
		List<Data<Double, Double>> visibleData = series.getData();
		
		if( visibleData.size() > 0 )
		{
			Data<Double, Double> item = visibleData.get(0);
			double minX = item.getXValue();
			double lowerX = xAxis.getLowerBound();
			double upperX = xAxis.getUpperBound();
			
			// The visible window is turned into sample indices by assuming samples are evenly
			// spaced by samplingTime from the first one. For example, with first x -1.0, bounds
			// 0.0 to 2.0 and samplingTime 0.5, the indices are 2 to 6. The int cast truncates
			// toward zero, and the index is negative when the lower bound lies before the first
			// sample.
			int minIndex = (int)((lowerX - minX) / samplingTime);
			int maxIndex = (int)((upperX - minX) / samplingTime);
			//nothing to draw unless the visible window spans at least one sample
			if( maxIndex - minIndex > 0 )
			{
				//getDisplayPosition gives a 0 + 0.0 X value with anti-aliasing. It needs to be corrected for the stroke width
				double antiAliasingCorrection = gc.getLineWidth() % 2 / 2;
				//reset the beginning of the line and draw
				int size = maxIndex - minIndex;
				// The path always starts at the first sample of the series, not at the first
				// visible index.
				double oldX = antiAliasingCorrection + Math.round(xAxis.getDisplayPosition(item.getXValue()));
				double oldY = antiAliasingCorrection + Math.round(yAxis.getDisplayPosition(item.getYValue()));
				
				//draw the line from left to right
				gc.moveTo(oldX, oldY);
				
				//if the window is smaller than the amount of pixels available, draw one data value per pixel column
				boolean justFit = size <= getWidth();
				
				// Clamped so that a window reaching beyond either end of the series never reads
				// outside the list.
				int lower = Math.max(0, minIndex);
				int upper = Math.min(visibleData.size() - 1, maxIndex);
				
				for(int index = lower; index <= upper; index++)
				{
					if( justFit )
					{
						//get a new position
						Data<Double, Double> currentItem = visibleData.get(index);
						double y = antiAliasingCorrection + Math.round(yAxis.getDisplayPosition(currentItem.getYValue()));
						double x = antiAliasingCorrection + Math.round(xAxis.getDisplayPosition(currentItem.getXValue()));
						
						//draw old to low to x 
						gc.strokeLine(oldX, oldY, oldX, y);
	
						//draw y to x
						gc.strokeLine(oldX, y, x, y);
						
						//set old position to now
						oldX = x;
						oldY = y;
					}
					else
					{
						double minY = oldY;
						double maxY = oldY;
						int currentIndex = index;
						//same position, get the lowest and highest
						double newX = oldX;
						double newY = oldY;
						
						//while new x is the same colum, find the minimum and maximum values
						while( newX == oldX && currentIndex < upper )
						{
							Data<Double, Double> currentItem = visibleData.get(currentIndex);
							newX = antiAliasingCorrection + Math.round(xAxis.getDisplayPosition(currentItem.getXValue()));
							newY = antiAliasingCorrection + Math.round(yAxis.getDisplayPosition(currentItem.getYValue()));
							if( newX == oldX )
							{
								minY = Math.min(minY, newY);
								maxY = Math.max(maxY, newY);
								currentIndex++;
							}
						}
						
						//if maxY < minY, draw new to maxY to minY to new
						if( maxY - oldY >= minY - oldY )
						{
							gc.strokeLine(oldX, oldY, newX, minY);
							gc.strokeLine(newX, minY, newX, maxY);
							gc.strokeLine(newX, maxY, newX, newY);
							oldX = newX;
							oldY = newY;
						}
						else
						{
							gc.strokeLine(oldX, oldY, newX, maxY);
							gc.strokeLine(newX, maxY, newX, minY);
							gc.strokeLine(newX, minY, newX, newY);
							oldX = newX;
							oldY = newY;
						}
						
						// Skips the outer loop past the samples already merged into this column.
						index = currentIndex;
					}
				}
			}
		}
	}

	@Override
	/**
	 * Data Items are not added separately, but by parent series, therefore doing nothing here
	 */
	protected void dataItemAdded(Series<Double, Double> series, int itemIndex, Data<Double, Double> item) 
	{
		//do nothing because the element added here has no Node
		return;
	}

	@Override
	protected void dataItemRemoved(Data<Double, Double> item, Series<Double, Double> series)
	{
		removeDataItemFromDisplay(series, item);
	}

	@Override
	/**
	 * At the moment there is no local change that makes it "Data content to be re-drawn" on the trace
	 */
	protected void dataItemChanged(Data<Double, Double> item) 
	{
		//do nothing
		return;
	}

	@Override
	/**
	 * Add a Node of type Canvas to paint on with graphics context for each new Series element
	 * The Canvas is added to the plot children so its Z index is on top of background elements.
	 * 
	 * When a new Node is added, a layout of the plot is requested and to fit the use of the 
	 * Canvas Node, the layoutPlotChildren method is overriden.
	 * 
	 * Everytime a new series element is added, it needs its own Node, that being a Canvas.
	 */
	protected void seriesAdded(Series<Double, Double> series, int seriesIndex)
	{
		Canvas node = new Canvas();
		// Caching is disabled because the canvas is redrawn on every layout.
		node.setCache(false);
		GraphicsContext gc = node.getGraphicsContext2D();
		gc.setFill(Color.TRANSPARENT);
		
		gc.setLineWidth(strokeWidth);
		
		series.setNode(node);
		
		//Canvas needs to be on Plot
		getPlotChildren().add(node);
		
		//single request where axis were added
		requestChartLayout();
		
	}

	@Override
	protected void seriesRemoved(Series<Double, Double> series) 
	{
		//if a series is removed, get the associated node to remove from children
		Canvas node = (Canvas)series.getNode();
		// The series canvas is detached so it no longer covers the plot.
		getPlotChildren().remove(node);
		//get the layout proceeding
		requestChartLayout();
	}

	public BooleanProperty waveSelectedProperty()
	{
		return waveSelected;
	}

	public void setWaveSelected()
	{
		waveSelected.set(true);
	}

	@Override
	public void clearWaveSelection()
	{
		waveSelected.set(false);
	}

	public boolean isWaveUnderCursor( double x, double y )
	{
		// Despite its name, this is the full side of the probe square: 2 * 2 gives a 4 by 4 window
		// centred on the cursor.
		double halfWidth = selectionHalfWidth * 2;
		Rectangle2D viewPort = new Rectangle2D(x - selectionHalfWidth, y - selectionHalfWidth, halfWidth, halfWidth);
		WritablePixelFormat<IntBuffer> pixelFormat = PixelFormat.getIntArgbInstance();

		boolean selected = false;
		Iterator<Node> iterator = getPlotChildren().iterator();
		while( iterator.hasNext() )
		{
			Node item = iterator.next();
			if( item instanceof Canvas )
			{
				WritableImage waveCrop = cropWaveform( (Canvas)item, viewPort );
				PixelReader reader = waveCrop.getPixelReader();
				int[] pixels = new int[(int) halfWidth * (int) halfWidth];
				reader.getPixels(0, 0, (int) halfWidth, (int) halfWidth, pixelFormat, pixels, 0, (int) halfWidth);
				for( int index = 0; index < pixels.length; index++){
					// Any pixel that is not fully transparent counts as a hit, because snapshots
					// use a transparent fill.
					if( pixels[index] != 0){
						selected = true;
						//interrupt other waves
						iterator.forEachRemaining( e -> {} );
						break;
					}
				}
			}
		}

		return selected;
	}

	private WritableImage cropWaveform( Canvas sourceImage, Rectangle2D viewPort )
	{
		WritableImage cropResult = null;

		SnapshotParameters params = new SnapshotParameters();
		params.setViewport(viewPort);
		params.setFill(Color.TRANSPARENT);

		// The target image matches the viewport size, so the snapshot holds only the probe window.
		WritableImage selectionWindowTarget = new WritableImage((int) viewPort.getWidth(), (int) viewPort.getHeight());
		cropResult = sourceImage.snapshot(params, selectionWindowTarget);

		return cropResult;
	}
}
