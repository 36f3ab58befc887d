/*
 * An action that steps through an observable list of items on each activation and shows the
 * selected item, converted to text, on its icon. Listeners on the list and on the selection keep
 * the selection inside the list. Any change that leaves it outside falls back to the first item,
 * or to null when the list is empty.
 */
package ch.schiller.ui.workflow;

import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.TextIcon;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.util.StringConverter;

public class CycleAction<T> extends ActivityAction {

    private final ObservableList<T> items = FXCollections.observableArrayList();
    private final ObjectProperty<T> selectedItem = new SimpleObjectProperty<>();
    private final StringConverter<T> valueConverter;
    private final TextIcon icon;

    public CycleAction(final String text, final ESchillerIcon schillerIcon, final StringConverter<T> valueConverter) {
        super(null, text, null);
        this.icon = new TextIcon(null, schillerIcon);
        this.valueConverter = valueConverter;

        setGraphic(icon);

        items.addListener((InvalidationListener) this::itemsChanged);
        selectedItem.addListener((ChangeListener<T>) (o, oldVal, newVal) -> selectedItemChanged(newVal));
        setEventHandler(this::cycleSelectedItem);
    }

    public ObservableList<T> getItems() {
        return items;
    }

    public ObjectProperty<T> selectedItemProperty() {
        return selectedItem;
    }

    /**
     * For example, removing the currently selected item resets the selection to the first
     * remaining item.
     */
    private void itemsChanged(final Observable observable) {
        if (!items.contains(selectedItem.get())) {
            selectedItem.set(items.isEmpty() ? null : items.get(0));
        }
    }

    private void selectedItemChanged(final T newValue) {
        // Setting a value that is not in the list triggers a nested set to the first item, so the
        // icon text below shows the corrected value.
        if (!items.contains(newValue)) {
            selectedItem.set(items.isEmpty() ? null : items.get(0));
        }

        // The converter receives null when the list is empty.
        icon.setText(valueConverter.toString(selectedItem.get()));
    }

    private void cycleSelectedItem(final ActionEvent event) {
        // A selection not in the list gives index -1, so the next step lands on index 0.
        int selectedIdx = items.indexOf(selectedItem.get());
        // With three items and the third selected, (2 + 1) % 3 = 0 wraps to the first item; an
        // empty list gives index 0, which the next line turns into null.
        selectedIdx = items.isEmpty() ? 0 : (selectedIdx + 1) % items.size();
        selectedItem.set(selectedIdx < items.size() ? items.get(selectedIdx) : null);
    }
}
