/*
 * Shows a nested table of an alarm item's snapshots under the row's normal cells while that item
 * is selected, and hides it again on deselection. A listener on the item's selected property calls
 * addDetails or removeDetails, which keep the item-to-pane map and the row's children in step and
 * then request layout. computePrefHeight adds the pane's height to the row, and layoutChildren
 * places the pane in that extra space, both by looking up the row's current item.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxAlarmHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.scene.Node;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

public class FXAlarmHistoryTableRow <T extends FXAlarmHistoryItem> extends TableRow<T> {
		
	/**
	 * Holds the pane built for an item; an entry exists only while that pane is also one of the
	 * row's children.
	 */
	private Map<T, Node> childrenMap = new HashMap<>();
	
	/**
	 * One shared listener instance, so it can be detached from an item when the row is reused for
	 * another.
	 */
	private final ChangeListener<Boolean> selectedListener = (selectedObservable, oldSelected, newSelected) -> {
		if(newSelected){
			addDetails(getItem());	
		}
		else{
			removeDetails(getItem());
		}
	};
	
	public FXAlarmHistoryTableRow() {
		// Rows are recycled: the listener moves from the old item to the new one, the old item's
		// pane is dropped, and a new pane is built at once if the new item is already selected.
		itemProperty().addListener(((observable, oldValue, newValue) -> {
			
			if (oldValue != null) {
				oldValue.selectedProperty().removeListener(selectedListener);
			}
			
			if ((oldValue != null) && (oldValue.selectedProperty().get())){
				removeDetails(oldValue);
			}
			
			if (newValue != null) {
				if (newValue.selectedProperty().get()){
					addDetails(newValue);
				}
				
				newValue.selectedProperty().addListener(selectedListener);
			}
		}));
	}
	
	/**
	 * Builds a fresh sub-table on each call; binding its visibility ties it to whether the row
	 * itself is shown.
	 */
	public void addDetails(T alarmItem){
		Node detailsPane = constructSubTable(alarmItem);
		
		childrenMap.put(alarmItem, detailsPane);
		getChildren().add(detailsPane);
		detailsPane.visibleProperty().bind(visibleProperty());
		requestLayout();
	}
	
	/**
	 * An item with no pane is ignored, but layout is still requested so the row height is
	 * recomputed.
	 */
	public void removeDetails(T alarmItem){
		if(childrenMap.containsKey(alarmItem)){
		Node detailsPane = childrenMap.get(alarmItem);
		detailsPane.visibleProperty().unbind();
		childrenMap.remove(alarmItem,detailsPane);
		getChildren().remove(detailsPane);
		}
		requestLayout();
	}
	
	@Override
	protected double computePrefHeight(double width) {
		double result = super.computePrefHeight(width);
		// For example, a base height of 24 with three snapshots adds 25 × (3 + 1.01) = 100.25,
		// giving 124.25.
		if (childrenMap.containsKey(getItem())){
			Node detailsPane = childrenMap.get(getItem());
			result += detailsPane.prefHeight(width);
		}
		return result;
	}
	
    @Override protected void layoutChildren() {
        super.layoutChildren();
        if (childrenMap.containsKey(getItem())) {
            double width = getWidth();
            Node detailsPane = childrenMap.get(getItem());
            double paneHeight = detailsPane.prefHeight(width);
            
            // Cells are laid out by super first; the pane is anchored to the bottom so the cells
            // keep the top part of the taller row.
            detailsPane.resizeRelocate(0, getHeight() - paneHeight, width, paneHeight);
        }
    }
    
    private TableView<FXAlarmHistoryItemSnapshot> constructSubTable(T alarmItem){
    	List<FXAlarmHistoryItemSnapshot> snapshots = new ArrayList<>();
		// The rows are copied, so later changes to the item's snapshot collection do not show in
		// an already built sub-table.
		snapshots.addAll(alarmItem.getSnapShots());
		
		TableView<FXAlarmHistoryItemSnapshot> subTable = new TableView<FXAlarmHistoryItemSnapshot>();
		
		TableColumn<FXAlarmHistoryItemSnapshot, String> nameCol = new TableColumn<FXAlarmHistoryItemSnapshot, String>("Name");
		nameCol.setCellValueFactory(new PropertyValueFactory<FXAlarmHistoryItemSnapshot, String>("name"));
		
		TableColumn<FXAlarmHistoryItemSnapshot, String> valueCol = new TableColumn<FXAlarmHistoryItemSnapshot, String>("Value");
		valueCol.setCellValueFactory(new PropertyValueFactory<FXAlarmHistoryItemSnapshot, String>("value"));
		
		TableColumn<FXAlarmHistoryItemSnapshot, String> unitCol = new TableColumn<FXAlarmHistoryItemSnapshot, String>("Unit");
		unitCol.setCellValueFactory(new PropertyValueFactory<FXAlarmHistoryItemSnapshot, String>("unit"));
		
		TableColumn<FXAlarmHistoryItemSnapshot, String> descrCol = new TableColumn<FXAlarmHistoryItemSnapshot, String>("Description");
		descrCol.setCellValueFactory(new PropertyValueFactory<FXAlarmHistoryItemSnapshot, String>("description"));
		
		subTable.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		subTable.setItems(FXCollections.observableArrayList(snapshots));
		subTable.getColumns().add(nameCol);
		subTable.getColumns().add(valueCol);
		subTable.getColumns().add(unitCol);
		subTable.getColumns().add(descrCol);
		
		subTable.setFixedCellSize(25);
		/*
		 *  height is the fixed cell size times the number of rows plus a bit more than one extra row
		 */
		subTable.prefHeightProperty().bind(subTable.fixedCellSizeProperty().multiply(Bindings.size(subTable.getItems()).add(1.01))); 
		// Pinning min and max to the preferred height stops the row from stretching or squeezing
		// the sub-table; with two snapshots all three are 25 × 3.01 = 75.25.
		subTable.minHeightProperty().bind(subTable.prefHeightProperty());
		subTable.maxHeightProperty().bind(subTable.prefHeightProperty());
		
		// Lets stylesheets target the nested table separately from the outer one.
		subTable.getStyleClass().add("detailsPanel");

        return subTable;
    }
	
}
