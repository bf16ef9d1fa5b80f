/*
 * Keeps a JavaFX grid in step with the observable list of standard object models held by the root
 * dictionary controller. A list listener, registered once injection is done, builds one line
 * element per added model, injects it into the Eclipse context and adds its nodes to the grid; on
 * removal it reverses those steps and unbinds the element. After each change it renumbers all
 * rows. The model-to-element map is the state shared by the listener and the pending-change
 * commit.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary;

import eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.objectsModels.StandardObjectModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.collections.ListChangeListener;
import javafx.fxml.FXML;
import javafx.scene.layout.GridPane;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;

public class FXStandardObjectsController{

	@FXML
	private GridPane objectsGrid;

	/**
	 * Owns the line element of each displayed model, so removal can find the nodes to take out of
	 * the grid.
	 */
	private Map<StandardObjectModel, FXStandardObjectLineElement> itemsMap = new HashMap<>();

	private ListChangeListener<StandardObjectModel> changeListener = new ListChangeListener<>() {
		@Override
		public void onChanged(Change<? extends StandardObjectModel> change) {
			while (change.next()) {
				if (change.wasAdded()) {
					for (var item : change.getAddedSubList()) {
						FXStandardObjectLineElement guiItem = new FXStandardObjectLineElement(item);
						// The element is injected before its nodes join the grid, so its injected
						// fields are set when it is shown.
						ContextInjectionFactory.inject(guiItem, context);
						itemsMap.put(item, guiItem);
						objectsGrid.getChildren().addAll(guiItem.getNodes());
					}
				}
				if (change.wasRemoved()) {
					for (var item : change.getRemoved()) {
						FXStandardObjectLineElement guiItem = itemsMap.remove(item);
						// Removal runs in the opposite order to addition: uninject, detach the
						// nodes, then unbind from the model.
						ContextInjectionFactory.uninject(guiItem, context);
						objectsGrid.getChildren().removeAll(guiItem.getNodes());
						guiItem.doUnbind();
					}
				}
				// updating line index
				List<StandardObjectModel> sorted = new ArrayList<>(itemsMap.keySet());
				sorted.sort(Comparator.comparing(StandardObjectModel::getIndex));
				for (int index = 0; index < sorted.size(); index++) {
					StandardObjectModel model = sorted.get(index);
					var element = itemsMap.get(model);
					element.setRowIndex(index);
				}
			}
		}
	};

	@Inject
	private FXObjectsDictionaryController rootController;

	@Inject
	private IEclipseContext context;

	public void initialize() {
	}

	@PostConstruct
	public void postConstruct() {
		rootController.getStandardObjectsList().addListener(changeListener);
	}

	@PreDestroy
	public void preDestroy() {
		// Detaching the listener stops this controller from editing the grid after it is disposed,
		// while the list itself lives on in the root controller.
		rootController.getStandardObjectsList().removeListener(changeListener);
	}

	/**
	 * Forwards to every current line element in the map's iteration order, which a HashMap does
	 * not fix.
	 */
	public void commitPendingChanges() {
		for (FXStandardObjectLineElement item : itemsMap.values()) {
			item.commitPendingChanges();
		}
	}
}
