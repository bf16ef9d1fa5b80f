/*
 * FXML controller for the scroll pane that holds the waveform display grid. After injection it
 * creates an FXDisplayGrid, shows it in displayPane, and publishes and injects it in the context;
 * preDestroy reverses that injection. displayPane must be filled by FXML loading before injection
 * runs postConstruct.
 */
package eu.veltanix.xltp.oscilloscope.provider.waveformEditor;

import eu.veltanix.xltp.Oscilloscope.fxConfiguration.IFXDisplayGrid;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;

public class FXWaveformsDisplayController {

	@FXML
	private ScrollPane displayPane;
	
	@Inject
	private IEclipseContext context;

	private IFXDisplayGrid displayGrid;
	
	
	@PostConstruct
	public void postConstruct() {
		createDisplays();
	}

	
	@PreDestroy
	public void preDestroy() {
		ContextInjectionFactory.uninject(displayGrid, context);
	}
	
	
	private void createDisplays() {
		displayGrid = new FXDisplayGrid();

		displayPane.setContent((Node)displayGrid);
		// Published under its interface so other injected objects can find the grid.
		context.set(IFXDisplayGrid.class, displayGrid);
		ContextInjectionFactory.inject(displayGrid, context);
	}

}
