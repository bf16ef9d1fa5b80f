package eu.veltanix.xltp.oscilloscope.provider.waveformEditor;

import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXChannelVisibilityView;
import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXDisplayAxisManager;
import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXSelectableChannelModelWrapper;

import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.collections.SetChangeListener;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;

/**
 * The axis manager control view.
 * <p>This view controls the axis of a single oscilloscope display.</p>
 *
 */
public class FXAxisManagerControlView extends GridPane {
	// LOCAL
	/**
	 * The display axis manager.
	 */
	@Inject
	private IFXDisplayAxisManager manager;
	/**
	 * The context instance.
	 */
	@Inject
	private IEclipseContext context;
	/**
	 * The channel title columns view.
	 */
	private FXChannelTitleView titleView;
	/**
	 * The magnitude/offset columns view.
	 */
	private FXOffsetMagnitudeView magnitudeView;
	/**
	 * A listener on associated channels change.<br/>
	 * We use this listener to properly display axis managers channels.
	 */
	private SetChangeListener<? super IFXSelectableChannelModelWrapper> associatedChannelListener;

	// CONSTRUCTOR
	/**
	 * 
	 * Instantiates a new axis manager control view.
	 *
	 */
	public FXAxisManagerControlView() {
		super();
		titleView = new FXChannelTitleView();
		magnitudeView = new FXOffsetMagnitudeView();
		initializeAssociatedChannelChangeListener();
	}

	// PUBLIC METHODS
	/**
	 * Initialize this view after injection completed.<br/>
	 */
	@PostConstruct
	public void axisManagerControlViewPostConstruct(){
		this.manager.addAssociatedChannelsChangeListener(associatedChannelListener);
		
		ContextInjectionFactory.inject(this.titleView, context);
		ContextInjectionFactory.inject(this.magnitudeView, context);
		
		this.addRow(0, this.titleView.getColumns());
		this.addRow(1, this.magnitudeView.getColumns());	
	}
	
	/**
	 * Dispose this view before uninjection.<br/>
	 */
	@PreDestroy
	public void axisManagerControlViewPreDestroy(){
		ContextInjectionFactory.uninject(this.magnitudeView, context);
		ContextInjectionFactory.uninject(this.titleView, context);
		this.manager.removeAssociatedChannelsChangeListener(associatedChannelListener); 
	}
	
	/**
	 * Create the associated channels change listener.<br/>
	 * When a channel is added :
	 * <ul>
	 *   <li> a new row for the channel view is created </li>
	 *   <li> the channel's controls are added to the row </li>
	 * </ul>
	 * When a channel is removed, its controls are removed.<br/>
	 * The channel rows are then sorted by channel full name and the axis text color
	 * is bound to the trace color of the first channel.
	 * <br/>
	 */
	@SuppressWarnings("unchecked")
	private void initializeAssociatedChannelChangeListener() {
		this.associatedChannelListener = new SetChangeListener<IFXSelectableChannelModelWrapper>() {
			@Override
			public void onChanged(Change<? extends IFXSelectableChannelModelWrapper> change) {
				if(change.wasAdded()){
					IFXSelectableChannelModelWrapper channelAdded = change.getElementAdded();
					IFXChannelVisibilityView visibilityView = (IFXChannelVisibilityView) channelAdded.getContext().get(IFXChannelVisibilityView.class);
					addRow(getRowCount(), visibilityView.getColumns());
				} else {
					IFXSelectableChannelModelWrapper channelRemoved = change.getElementRemoved();
					IFXChannelVisibilityView visibilityView = (IFXChannelVisibilityView) channelRemoved.getContext().get(IFXChannelVisibilityView.class);
					if(visibilityView != null){
						getChildren().removeAll(visibilityView.getColumns());
					}
				}
				
				List<IFXSelectableChannelModelWrapper> sortedChannels = change.getSet().stream().sorted((e1,e2) -> e1.channelFullNameProperty().get().compareTo(e2.channelFullNameProperty().get())).collect(Collectors.toList());
				for(int index = 0; index < sortedChannels.size(); index++){
					IFXSelectableChannelModelWrapper channelModel = sortedChannels.get(index);
					IFXChannelVisibilityView visibilityView = (IFXChannelVisibilityView) channelModel.getContext().get(IFXChannelVisibilityView.class);
					if(index == 0){
						manager.axisTextColorProperty().bind(channelModel.traceColorValueProperty());
					} 
					if(visibilityView != null){
						for(Node node : visibilityView.getColumns()){
							GridPane.setRowIndex(node, index + 2);
						}
					}
				}
				
			}
		};
	}
	
	/**
	 * Get the axis manager sorting key.<br/>
	 * The sorting key ensures the axis managers order in the axis manager list.
	 * @return a sorting key
	 */
	public String getAxisManagerSortingKey(){
		return Bindings.concat(manager.displayIndexProperty(), manager.axisLabelProperty()).get();
	}
	
	/**
	 * Update the magnitude value of the selected display.
	 * @param newValue : the new magnitude value
	 */
	public void updateMagnitudeValue(double newValue) {
		this.magnitudeView.updateMagnitudeValue(newValue);
	}

	/**
	 * Update the offset value of the selected display.
	 * @param newValue : the new offset value
	 */
	public void updateOffsetValue(double newValue) {
		this.magnitudeView.updateOffsetValue(newValue);
	}
}
