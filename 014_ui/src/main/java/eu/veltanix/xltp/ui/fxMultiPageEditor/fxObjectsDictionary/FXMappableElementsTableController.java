/*
 * Drives a single-selection JavaFX table of PDO mapping entries, where each entry is shown as a
 * description with its index and subindex in uppercase hex. When an entry has no description, its
 * cell asks the injected root controller for one, and a row it still cannot resolve gets the
 * "unknown" style class. Items come from the AbstractPDOModel given to setModel, which must be
 * non-null before addItem or removeItem is called; both delegate to the model and then reinstall
 * its mappedElements list. Moving an entry up or down swaps contents between neighbouring objects
 * instead of reordering the list, and the selection then follows the moved content.
 */
package eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary;

import eu.veltanix.xltp.ui.fxMultiPageEditor.fxObjectsDictionary.objectsModels.AbstractPDOModel;

import java.util.Comparator;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.util.Callback;

import javax.inject.Inject;

/**
 * Controller for mapping elements table
 *
 */
public class FXMappableElementsTableController {
    @FXML
    private TableView<FXMappingObject> mappableElementTable;
    @FXML
    private TableColumn<FXMappingObject, String> descriptionColumn;
    @FXML
    private TableColumn<FXMappingObject, Short> indexColumn;
    @FXML
    private TableColumn<FXMappingObject, Byte> subindexColumn;

    /**
     * Bound in initialize, so it must not be set directly, because JavaFX throws when a bound
     * property is set.
     */
    private BooleanProperty isSelectionActive = new SimpleBooleanProperty();
    /**
     * True while the list last passed to setItems is non-null, so it turns false after
     * setModel(null).
     */
    private BooleanProperty isAssigned = new SimpleBooleanProperty();
    private AbstractPDOModel model;

    /**
     * Supplies a description for a given index and subindex when an entry's own description is
     * null.
     */
    @Inject
    private FXObjectsDictionaryController rootController;


    /**
     * The binding is re-evaluated when either the table's focus or its selected item changes, but
     * its value depends only on the selection.
     */
    public void initialize() {
        setupPropertyValueFactories();
        mappableElementTable.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

        isSelectionActive.bind(Bindings.createBooleanBinding(this::checkActiveSelection, mappableElementTable.focusedProperty(),
                mappableElementTable.getSelectionModel().selectedItemProperty()));
    }

    private void setupPropertyValueFactories() {
        descriptionColumn.setCellFactory(getDescriptionCustomCellFactory());
        indexColumn.setCellFactory(getIndexCustomCellFactory());
        subindexColumn.setCellFactory(getSubindexCustomCellFactory());
    }

    /**
     * Rows are reused for different items, so every branch either adds or removes the row's
     * "unknown" class to keep styling from a previous item from leaking onto this one.
     */
    private Callback<TableColumn<FXMappingObject, String>, TableCell<FXMappingObject, String>> getDescriptionCustomCellFactory() {
        return new Callback<TableColumn<FXMappingObject, String>, TableCell<FXMappingObject, String>>() {
            @Override
            public TableCell<FXMappingObject, String> call(TableColumn<FXMappingObject, String> param) {
                //creates one cell of column
                TableCell<FXMappingObject, String> cell = new TableCell<FXMappingObject, String>() {
                    @Override
                    public void updateItem(String item, boolean empty) {
                        if (!empty) {
                            if (item != null) {
                                getTableRow().getStyleClass().remove("unknown");
                                setText(item);
                            } else {
                                // The row's item can be null while the row is being laid out, and
                                // in that case the cell is left unchanged.
                                FXMappingObject object = getTableRow().getItem();
                                if (object != null) {
                                    String value = rootController.getDescriptionByNumbers(object.getIndex(), object.getSubIndex());
                                    if (value != null) {
                                        // The description that was looked up is stored on the
                                        // object, so a later update of the same entry can take the
                                        // non-null branch.
                                        object.setDescription(value);
                                        setText(value);
                                        getTableRow().getStyleClass().remove("unknown");
                                    } else {
                                        // The style class list accepts duplicates and remove drops
                                        // only one occurrence, so the class is added at most once.
                                        if (!getTableRow().getStyleClass().contains("unknown")) {
                                            getTableRow().getStyleClass().add("unknown");
                                        }
                                        setText(null);
                                    }
                                }
                            }
                        } else {
                            getTableRow().getStyleClass().remove("unknown");
                            setText(null);
                        }
                    }
                };
                return cell;
            }
        };
    }

    /**
     * Shows the index in hex without leading zeros, for example 6144 (0x1800) as "1800" and 10 as
     * "A".
     */
    private Callback<TableColumn<FXMappingObject, Short>, TableCell<FXMappingObject, Short>> getIndexCustomCellFactory() {
        return new Callback<TableColumn<FXMappingObject, Short>, TableCell<FXMappingObject, Short>>() {
            @Override
            public TableCell<FXMappingObject, Short> call(TableColumn<FXMappingObject, Short> param) {
                //creates one cell of column
                TableCell<FXMappingObject, Short> cell = new TableCell<FXMappingObject, Short>() {
                    @Override
                    public void updateItem(Short item, boolean empty) {
                        if (!empty && item != null) {
                            setText(Integer.toString(item, 16).toUpperCase());
                        } else {
                            setText(null);
                        }
                    }
                };
                return cell;
            }
        };
    }

    /**
     * Shows the subindex the same way, for example 3 as "3" and 32 as "20".
     */
    private Callback<TableColumn<FXMappingObject, Byte>, TableCell<FXMappingObject, Byte>> getSubindexCustomCellFactory() {
        return new Callback<TableColumn<FXMappingObject, Byte>, TableCell<FXMappingObject, Byte>>() {
            @Override
            public TableCell<FXMappingObject, Byte> call(TableColumn<FXMappingObject, Byte> param) {
                //creates one cell of column
                TableCell<FXMappingObject, Byte> cell = new TableCell<FXMappingObject, Byte>() {
                    @Override
                    public void updateItem(Byte item, boolean empty) {
                        if (!empty && item != null) {
                            setText(Integer.toString(item, 16).toUpperCase());
                        } else {
                            setText(null);
                        }
                    }
                };
                return cell;
            }
        };
    }

    /**
     * Returns true exactly when the selection model holds a non-null item.
     */
    private Boolean checkActiveSelection() {
        Boolean isAssigned;

        if (mappableElementTable.getSelectionModel().getSelectedItem() != null) {
            isAssigned = true;
        } else {
            isAssigned = false;
        }

        return isAssigned;
    }

    /**
     * State property of the selection, whether table has some item selected or not
     *
     * @return property value
     */
    public BooleanProperty activeSelectionProperty() {
        return isSelectionActive;
    }

    public FXMappingObject getSelectedItem() {
        return mappableElementTable.getSelectionModel().getSelectedItem();
    }

    /**
     * Sorts the current list in place, so the model's list changes when it is the one installed.
     * An entry whose index or subindex is null makes the natural-order comparator throw
     * NullPointerException.
     */
    public void sortByIndex() {
        //Sorts items by index, then by subindex
        mappableElementTable.getItems().sort(Comparator.comparing(FXMappingObject::getIndex).thenComparing(FXMappingObject::getSubIndex));
    }

    /**
     * Returns the model's insert result unchanged. Reinstalling mappedElements afterwards also
     * refreshes assignedProperty.
     */
    public boolean addItem(FXMappingObject object) {
        boolean result = model.insertNewObject(object);
        mappableElementTable.setItems(model.mappedElements());
        return result;
    }

    public void removeItem(FXMappingObject object) {
        model.removeObject(object);
        mappableElementTable.setItems(model.mappedElements());
    }

    /**
     * At index 0 nothing happens. For a selected row at 2, the contents of rows 2 and 1 are
     * swapped and row 1 is selected, so the selection stays with the moved content.
     */
    public void moveUpSelected() {
        FXMappingObject selected = getSelectedItem();
        if (selected != null) {
            int index = mappableElementTable.getItems().indexOf(selected);
            if (index - 1 >= 0) {
                FXMappingObject target = mappableElementTable.getItems().get(index - 1);
                if (target != null) {
                    swapContent(selected, target);
                    mappableElementTable.getSelectionModel().select(index - 1);
                }
            }
        }
    }

    /**
     * On the last row nothing happens, because index + 1 would equal the list size.
     */
    public void moveDownSelected() {
        FXMappingObject selected = getSelectedItem();
        if (selected != null) {
            int index = mappableElementTable.getItems().indexOf(selected);
            if (index + 1 < mappableElementTable.getItems().size()) {
                FXMappingObject target = mappableElementTable.getItems().get(index + 1);
                if (target != null) {
                    swapContent(selected, target);
                    mappableElementTable.getSelectionModel().select(index + 1);
                }
            }
        }
    }

    /**
     * Only raw value and description move between the objects. Index, subindex and size follow
     * through their bindings on the raw value. Position stays, because it is bound to the node's
     * SubIndex, so each slot keeps its place. This needs objects built from an object dictionary
     * node, since only that constructor creates the raw-value property.
     */
    private void swapContent(FXMappingObject node1, FXMappingObject node2) {
        byte[] selectedValue = node1.getRawValue();
        node1.setRawValue(node2.getRawValue());
        node2.setRawValue(selectedValue);

        String description = node1.getDescription();
        node1.setDescription(node2.getDescription());
        node2.setDescription(description);
    }

    public ObservableList<FXMappingObject> itemsProperty() {
        return mappableElementTable.getItems();
    }

    /**
     * A null list both empties the table and marks it as unassigned.
     */
    public void setItems(ObservableList<FXMappingObject> items) {
        mappableElementTable.setItems(items);
        isAssigned.setValue(items != null);
    }

    /**
     * Passing null detaches the table and sets assignedProperty to false.
     */
    public void setModel(AbstractPDOModel model) {
        this.model = model;
        setItems(this.model != null ? this.model.mappedElements() : null);
    }

    public BooleanProperty assignedProperty() {
        return isAssigned;
    }

    /**
     * Clears whichever list setItems last installed, including the model's own mappedElements
     * list, without going through the model.
     */
    public void clearItems() {
        mappableElementTable.getItems().clear();
    }

    /**
     * Appends to the installed list directly, bypassing the model's insertNewObject.
     */
    public void addAllItems(List<FXMappingObject> objects) {
        mappableElementTable.getItems().addAll(objects);
    }
}
