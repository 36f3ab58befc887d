package ch.schiller.fx.components.combobox;

import impl.org.controlsfx.skin.CheckComboBoxSkin;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.Skin;

import org.controlsfx.control.IndexedCheckModel;

/**
 * JavaFX component that allows to select multiple items from a list through a combo box.
 * In addition to the items of the combo box, a set of {@link #getSelectedItems() checked items}
 * is kept in sync with the check model, allowing to easily store/restore the selection.
 *
 * @param <T> type of the items in this combo box.
 */
public final class CheckComboBox<T> extends org.controlsfx.control.CheckComboBox<T> {

    private final ObservableList<T> selectedItems = FXCollections.observableArrayList();

    public CheckComboBox() {
        this(null);
    }

    public CheckComboBox(final ObservableList<T> items) {
        super(items);
        getStyleClass().add("check-combo-box");
        final IndexedCheckModel<T> model = getCheckModel();
        selectedItems.stream().forEach(model::check);
        // Any change to the checked items replaces the whole public list with the model's current
        // checked items.
        ListChangeListener<T> modelListener = change -> selectedItems.setAll(model.getCheckedItems());
        ListChangeListener<T> propertyListener = change -> {
            // The model listener is detached while the edits are applied. Otherwise each check or
            // clearCheck would rewrite selectedItems while this change is still being iterated.
            model.getCheckedItems().removeListener(modelListener);
            while (change.next()) {
                // Within each change, removed items are cleared before added items are checked, so
                // an item that is replaced ends up checked.
                change.getRemoved().stream().forEach((T type) -> model.clearCheck(type));
                change.getAddedSubList().stream().forEach((T type) -> model.check(type));
            }
            // The model listener is reattached so that later user clicks flow back into
            // selectedItems.
            model.getCheckedItems().addListener(modelListener);
        };
        model.getCheckedItems().addListener(modelListener);
        selectedItems.addListener(propertyListener);
    }

    /**
     * @return list of currently checked items.
     */
    public ObservableList<T> getSelectedItems() {
        return this.selectedItems;
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new CheckComboBoxSkin<>(this);
    }

}
