package eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary;

import javafx.fxml.FXML;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;

/**
 * The Class FXPDOObjectsMainController.
 */
public class FXPDOObjectsMainController {
	
	/**
	 * Instantiates a new fXPDO objects main controller.
	 */
	public FXPDOObjectsMainController() {
		//DO NOTHING
	}
	
	/** The pdo object selection controller. */
	@FXML
	private FXPDOObjectSelectionController      pdoObjectSelectionController;
	
	/** The pdo comm params controller. */
	@FXML
	private FXPDOCommunicationParametersController  pdoCommParamsController;
	
	/** The pdo mapping params controller. */
	@FXML
	private FXPDOMappingParametersController        pdoMappingParamsController;
	
	/** The context. */
	@Inject
	private IEclipseContext context;
	
	/**
	 * Initialize.
	 */
	public void initialize(){
		/*
		 * Do nothing
		 */
	}
	
	/**
	 * Post construct.
	 */
	@PostConstruct
	public void postConstruct(){
		context.set(FXPDOObjectSelectionController.class, pdoObjectSelectionController);
		ContextInjectionFactory.inject(pdoObjectSelectionController, context);
		ContextInjectionFactory.inject(pdoCommParamsController, context);
		ContextInjectionFactory.inject(pdoMappingParamsController, context);		
	}
	
	/**
	 * Pre destroy.
	 */
	@PreDestroy
	public void preDestroy(){
		ContextInjectionFactory.uninject(pdoObjectSelectionController, context);
		ContextInjectionFactory.uninject(pdoCommParamsController, context);
		ContextInjectionFactory.uninject(pdoMappingParamsController, context);
		context.remove(FXPDOObjectSelectionController.class);
	}

	/**
	 * Update available mapping objects list.
	 */
	public void updateAvailableMappingObjectsList(){
		pdoMappingParamsController.updateAvailableMappingObjectsList();
	}
	
	/**
	 * Commit pending changes.
	 */
	public void commitPendingChanges() {
		pdoCommParamsController.commitPendingChanges();	
	}
}
