package ch.schiller.fx.components;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.services.settings.EnumListSetting;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.workflow.ILifecycleComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.Pane;

/**
 *  ListView, bound to an EnumListSetting
 * 
 */
public final class EnumListView<T extends Enum<T>> extends ListView<T> implements ILifecycleComponent {
    private final XMLSettingsProperty<EnumListSetting<T>> setting;
    private final Class<T>  enumClass;
    /**
     * Cells read this list only in updateItem, so a change made here shows once the cells are
     * updated again.
     */
    private final List<T>   readOnlyItems = new ArrayList<>();

    /**
     * Constructor
     * 
     * @param setting
     *            the setting holding the checked constants.
     * @param enumClass
     *            the enum type of the constants.
     * @param constants
     *            the constants to list.
     */
    @SafeVarargs
    public EnumListView(final XMLSettingsProperty<EnumListSetting<T>> setting, final Class<T> enumClass, final T... constants) {
        this.setting = setting;
        this.enumClass = enumClass;

        setCellFactory(listView -> new CheckBoxListCell());
        // The maximal preferred width lets the list take all the width its parent offers.
        setPrefWidth(Integer.MAX_VALUE);
        getItems().addAll(constants);
    }

    /**
     * Sets items to be read only
     * 
     * @param constants
     *            the constants whose check box is disabled.
     */
    @SafeVarargs
    public final void setReadOnlyItems(T... constants) {
        readOnlyItems.clear();
        readOnlyItems.addAll(Arrays.asList(constants));
    }

    /**
     * Sets items to be read only
     * 
     * @param constants
     *            the constants whose check box is disabled.
     */
    public final void setReadOnlyItems(Collection<T> constants) {
        readOnlyItems.clear();
        readOnlyItems.addAll(constants);
    }

    /**
     * Cell showing a check box which adds its constant to or removes it from the setting.
     */
    private class CheckBoxListCell extends ListCell<T> {

        @Override
        protected void updateItem(T item, boolean empty) {
            super.updateItem(item, empty);
            if (item != null && !empty) {
                // Each update builds a fresh check box. A listener added to it lives only as long
                // as the cell keeps that box as its graphic.
                CheckBox checkbox = new CheckBox();
                checkbox.getStyleClass().add("enum-list-cell");
                checkbox.setText(EnumTranslator.translate(item));

                // The initial state is set before the listener is attached, so showing a cell
                // never writes to the setting.
                checkbox.setSelected(setting.get().getValues(enumClass).contains(item));
                checkbox.setDisable(readOnlyItems.contains(item));

                checkbox.selectedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
                    if (newValue) {
                            // A new EnumListSetting is handed to set, so the property receives a
                            // new value object rather than a changed one.
                            EnumListSetting<T> settingValue = new EnumListSetting<T>();
                        List<T> values = setting.get().getValues(enumClass);
                            values.add(item);
                            settingValue.setValues(values);
                            setting.set(settingValue);
                        } else {
                            EnumListSetting<T> settingValue = new EnumListSetting<T>();
                            List<T> values = setting.get().getValues(enumClass);
                            values.remove(item);
                            settingValue.setValues(values);
                            setting.set(settingValue);
                        }
                });

                setGraphic(new Pane(checkbox));
            } else {
                // Empty or recycled cells must drop their graphic, or they would keep showing a
                // previous constant's check box.
                setGraphic(null);
            }
        }

    }
}
