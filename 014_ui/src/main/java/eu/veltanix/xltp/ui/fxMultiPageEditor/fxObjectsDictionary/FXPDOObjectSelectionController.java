package eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary;

import eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.objectsModels.AbstractPDOModel;

import java.util.Comparator;

import javafx.collections.ListChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

/**
 * The Class FXPDOObjectSelectionController.
 */
public class FXPDOObjectSelectionController {

	/**
	 * Instantiates a new fXPDO object selection controller.
	 */
	public FXPDOObjectSelectionController() {
		//DO NOTHING
	}

	/** The object selection table. */
	@FXML
	private TableView<AbstractPDOModel> objectSelectionTable;
	
	/** The pdo name column. */
	@FXML
	private TableColumn<AbstractPDOModel, String>     pdoNameColumn;

	/** The dictionary controller. */
	@Inject
	private FXObjectsDictionaryController dictionaryController;
	
	/**
	 * Initialize.
	 */
	public void initialize(){
		objectSelectionTable.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);		
		pdoNameColumn.setSortable(false);
		objectSelectionTable.getItems().sort(Comparator.comparing(AbstractPDOModel::getPositionIndex));
	}
	
	/**
	 * Adds the selection listener.
	 *
	 * @param listener the listener
	 */
	public void addSelectionListener(ListChangeListener<? super AbstractPDOModel> listener){
		((TableView.TableViewSelectionModel<AbstractPDOModel>)objectSelectionTable.selectionModelProperty().get()).getSelectedItems().addListener(listener);
	}
	
	/**
	 * Removes the selection listener.
	 *
	 * @param listener the listener
	 */
	public void removeSelectionListener(ListChangeListener<? super AbstractPDOModel> listener){
		((TableView.TableViewSelectionModel<AbstractPDOModel>)objectSelectionTable.selectionModelProperty().get()).getSelectedItems().removeListener(listener);
	}
	
	/**
	 * Post construct.
	 */
	@PostConstruct
	public void postConstruct(){
		objectSelectionTable.setItems(dictionaryController.getPdoElements());
	}
}
