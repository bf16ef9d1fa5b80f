package eu.veltanix.xltp.oscilloscope.provider.waveformEditor;

import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXChannelVisibilityView;
import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXSelectableChannelModelWrapper;

import java.util.ArrayList;
import java.util.List;

import javafx.css.PseudoClass;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.contexts.RunAndTrack;

/**
 * The channel visibility view.
 * <p>This view features the following controls :</p>
 * <ul>
 *   <li> The channel name/display visibility toggle button </li>
 *   <li> The channel color picker </li>
 *   <li> The channel other options button </li>
 * </ul>
 * <br/>
 *
 */
public class FXChannelVisibilityView implements IFXChannelVisibilityView{
	// LOCAL
	/**
	 * The context instance.
	 */
	@Inject
	private IEclipseContext context;
	/**
	 * The context model channel.
	 */
	@Inject
	private IFXSelectableChannelModelWrapper channelModel;
	/**
	 * The toggle button displaying the channel name and the display visibility checkbox.
	 */
	private FXOscilloscopeToggleButton visibilityCheckbox;
	/**
	 * The channel trace color selector.
	 */
	private ColorPicker traceColorSelector;
	/**
	 * The button forwarding its mouse events to the hidden trace color selector.
	 */
	private Button moreSettingsButton;
	/**
	 * The list of columns of this view.
	 */
	private List<Node> columns;

	// CONSTRUCTOR
	/**
	 * 
	 * Instantiates a new channel visibility view.
	 *
	 */
	public FXChannelVisibilityView() {
		super();
		this.columns = new ArrayList<Node>();
		this.visibilityCheckbox = new FXOscilloscopeToggleButton();
		visibilityCheckbox.setDisable(false);
		this.traceColorSelector = new ColorPicker();
		this.moreSettingsButton = new Button("...");
		
		//Make the button pass its mouse events to the color picker
		this.moreSettingsButton.setOnMousePressed(event -> {
			traceColorSelector.fireEvent(event);
		});
		
		this.moreSettingsButton.setOnMouseReleased(event -> {
			traceColorSelector.fireEvent(event);
		});
		
		this.traceColorSelector.setVisible(false);
		this.traceColorSelector.minWidth(0d);
		this.traceColorSelector.maxWidth(0d);
		
		
		this.visibilityCheckbox.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
		HBox left = new HBox();
		left.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
		this.visibilityCheckbox.setAlignment(Pos.CENTER_LEFT);
		GridPane.setHgrow(left, Priority.ALWAYS);
		HBox.setHgrow(this.visibilityCheckbox, Priority.ALWAYS);
		left.getChildren().add(this.visibilityCheckbox);
		this.columns.add(left);
		
		//Column 2: more settings button stacked over the color picker
		StackPane right = new StackPane();
		right.setMaxSize(this.moreSettingsButton.getWidth(), this.moreSettingsButton.getHeight());
		right.setAlignment(Pos.CENTER_RIGHT);
		HBox.setHgrow(this.moreSettingsButton, Priority.NEVER);
		HBox.setHgrow(this.traceColorSelector, Priority.NEVER);
		right.getChildren().add(this.traceColorSelector);
		right.getChildren().add(this.moreSettingsButton);
		right.setPadding(new Insets(0d,5d,0d,5d));
		left.getChildren().add(right);
		HBox.setHgrow(right, Priority.NEVER);
		
		GridPane.setColumnSpan(left, 2);
		GridPane.setHalignment(left, HPos.LEFT);
	}

	// PUBLIC METHODS
	/**
	 * Initialize this view after injection completed.<br/>
	 */
	@PostConstruct
	public void channelVisibilityPostConstruct(){
		context.runAndTrack(new RunAndTrack(){//Handle background color change
			@Override
			public boolean changed(IEclipseContext context) {
				Boolean isDark = (Boolean)context.get("darkBackground");
				if(isDark != null){
					changeDarkBackground(isDark);
				}
				return true;
			}
		});
		
		this.visibilityCheckbox.selectedProperty().bindBidirectional(this.channelModel.traceVisibleProperty());
		this.visibilityCheckbox.textProperty().bind(this.channelModel.channelFullNameProperty());
		this.visibilityCheckbox.textFillProperty().bind(this.channelModel.traceColorValueProperty());
		this.visibilityCheckbox.boxFillProperty().bind(this.channelModel.traceColorOnDisplayProperty());
		this.traceColorSelector.valueProperty().set(this.channelModel.traceColorValueProperty().getValue());
		this.traceColorSelector.setOnAction(event -> {
			Color newValue = this.traceColorSelector.getValue();
			byte[] binaryFormat = new byte[]{
				(byte) (newValue.getRed() * 255),
				(byte) (newValue.getGreen() * 255),
				(byte) (newValue.getBlue() * 255),
				(byte) (newValue.getOpacity() * 255),
			};
			this.channelModel.traceColorProperty().setValue(binaryFormat);
		});
	}
	
	/**
	 * Change the view background color.
	 * (manage the dark version of the background)
	 * @param active : whether the dark option should be activated
	 */
	private void changeDarkBackground(boolean active){
		PseudoClass darkPC = PseudoClass.getPseudoClass("dark-background");
		this.visibilityCheckbox.pseudoClassStateChanged(darkPC, active);
	}
	
	/**
	 * Dispose this view before uninjection.<br/>
	 */
	@PreDestroy
	public void channelVisibilityPreDestroy(){
		this.visibilityCheckbox.selectedProperty().unbind();
		this.visibilityCheckbox.textProperty().unbind();
		this.visibilityCheckbox.textFillProperty().unbind();
		this.traceColorSelector.setOnAction(null);
	}

	// PUBLIC ACCESSORS
	/**
	 * Gets the columns of this view.<br/>
	 * <b>Required from the control view to add this view as a row.</b>
	 * @return the columns of this view
	 */
	@Override
	public Node[] getColumns() {
		return this.columns.toArray(new Node[this.columns.size()]);
	}
}
