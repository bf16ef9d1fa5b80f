package eu.veltanix.xltp.oscilloscope.provider.waveformEditor;

import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXChannelTitleView;
import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXDisplayAxisManager;
import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXDisplayStack;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.css.PseudoClass;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.contexts.RunAndTrack;
import org.eclipse.e4.core.di.annotations.Optional;

/**
 * The channel title view.
 * <p>There are two versions of this view :</p>
 * <ul>
 *   <li> The version used to display the x axis shows a time label only.
 *   <li> The version used to display an y-axis also shows the display index and
 *        joins the vertical toggle group of the display stack.
 *</ul>
 *<br/>
 *
 */
public class FXChannelTitleView implements IFXChannelTitleView{
	// INJECTED FIELDS
	/**
	 * The context instance.
	 */
	@Inject
	private IEclipseContext context;
	/**
	 * The display axis manager.
	 */
	@Inject
	private IFXDisplayAxisManager axisManager;
	/**
	 * The display stack.
	 */
	@Inject
	@Optional
	private IFXDisplayStack displayStack;

	// LOCAL FIELDS
	/**
	 * The fixed display label.
	 */
	private Label displayLabel;
	/**
	 * The channel title label.
	 */
	private Label titleLabel;
	/**
	 * The floating-grid toggle button.
	 */
	private FXOscilloscopeToggleButton floatingGrid;
	/**
	 * The list of columns of this view, added as a row of the control view grid.
	 */
	private List<Node> columns;
	/**
	 * The text label.<br/>
	 * It can be "Time: " for the x axis or "Group: " for the y axis
	 */
	private String label;

	// CONSTRUCTOR
	/**
	 * 
	 * Instantiates a new channel title view.
	 * 
	 */
	public FXChannelTitleView() {
		super();
		this.columns = new ArrayList<Node>();
		
		this.titleLabel = new Label();
		this.titleLabel.setPadding(new Insets(5d,5d,5d,5d));
		HBox.setHgrow(this.titleLabel, Priority.ALWAYS);
		

		this.floatingGrid = new FXOscilloscopeToggleButton("Floating Grid");
		HBox.setHgrow(this.floatingGrid, Priority.ALWAYS);
	}

	// PUBLIC METHODS
	/**
	 * Initialize this view after injection completed.<br/>
	 */
	@PostConstruct
	public void postConstruct(){
		//Column 1: manager title
		HBox left = new HBox();
		GridPane.setHgrow(left, Priority.ALWAYS);
		left.setAlignment(Pos.CENTER_LEFT);
		// Background management
		context.runAndTrack(new RunAndTrack(){
			@Override
			public boolean changed(IEclipseContext context) {
				Boolean isDark = (Boolean)context.get("darkBackground");
				if(isDark != null){
					changeDarkBackground(isDark);
				}
				return true;
			}
		});
		
		
		if(this.axisManager.axisLabelProperty().get().equals("s")){
			this.label = "Time: ";
		} else {
			this.floatingGrid.setToggleGroup(this.displayStack.getVerticalToggleGroup());
			
			this.label = "Group: ";

			this.displayLabel = new Label();
			displayLabel.setPadding(new Insets(5d,5d,5d,5d));
			this.displayLabel.textProperty().bind(Bindings.concat("Display: ", this.axisManager.displayIndexProperty()));
			HBox.setHgrow(this.displayLabel, Priority.ALWAYS);
			left.getChildren().add(this.displayLabel);
		}
		this.titleLabel.textProperty().bind(Bindings.concat(this.label, this.axisManager.axisLabelProperty()));
		left.getChildren().add(this.titleLabel);

		//Column 2: floating grid button
		HBox right = new HBox();
		GridPane.setHgrow(right, Priority.ALWAYS);
		right.setAlignment(Pos.CENTER_RIGHT);
		
		this.floatingGrid.selectedProperty().bindBidirectional(this.axisManager.floatingAxisProperty());
		right.getChildren().add(this.floatingGrid);


		this.columns.add(left);
		this.columns.add(right);
	}

	/**
	 * Preremove this view before uninjection.<br/>
	 */
	@PreDestroy
	public void preDestroy(){
		this.floatingGrid.setToggleGroup(null);
		if(this.displayLabel != null){
			this.displayLabel.textProperty().unbind();
		}
		this.floatingGrid.selectedProperty().unbind();
	}
	
	/**
	 * Change the view background color.
	 * (manage the dark version of the background)
	 * @param active : whether the dark option should be activated
	 */
	private void changeDarkBackground(boolean active){
		PseudoClass darkPC = PseudoClass.getPseudoClass("dark-background");
		this.floatingGrid.pseudoClassStateChanged(darkPC, active);
	}

	// PUBLIC ACCESSORS

	/**
	 * Gets the columns of this title view.<br/>
	 * <b>Required from the control view to properly spread this view on 2 columns.</b>
	 * @return the columns of this view
	 */
	public Node[] getColumns() {
		return this.columns.toArray(new Node[this.columns.size()]);
	}
}
