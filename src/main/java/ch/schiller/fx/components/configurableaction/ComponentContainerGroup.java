/*
 * Coordinates a set of cells with one layout setting, one action list, one edit-mode flag and one
 * used-keys list. Setting the layout gives each registered cell the action whose key matches the
 * config element at its column and row, or a placeholder for a key with no loaded action. Leaving
 * edit mode reads the cells back into a new config and sets it as the layout. Cells must be added
 * before a layout is set to take part in it.
 */
package ch.schiller.fx.components.configurableaction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class ComponentContainerGroup {

    private final ObjectProperty<ActivityConfig> layoutSetting = new SimpleObjectProperty<>();
    private final List<ComponentContainer> containers = new ArrayList<>();
    private final ObservableList<IConfigurableAction> actions = FXCollections.observableArrayList();
    private final BooleanProperty actionEditMode = new SimpleBooleanProperty();
    private final ObservableList<String> usedActionKeys = FXCollections.observableArrayList();

    public ComponentContainerGroup() {
        layoutSetting.addListener((obs, oldV, newV) -> layoutSettingChanged(newV));
        // Only the switch to false stores the layout; entering edit mode changes nothing here.
        actionEditMode.addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
            if (!newValue) {
                //action mode has been deactivated
                //now it should be written back to settings
                storeSetting();
            }
        });
    }

    public ObjectProperty<ActivityConfig> layoutSettingProperty() {
        return layoutSetting;
    }

    public BooleanProperty actionEditModeProperty() {
        return actionEditMode;
    }

    public void addContainer(ComponentContainer container) {
        containers.add(container);
        // The cell's edit flag becomes bound, so it can no longer be set on the cell directly. All
        // cells share the same list instances.
        container.actionEditModeProperty().bind(actionEditMode);
        container.setActions(actions);
        container.setUsedActionKeys(usedActionKeys);
    }

    public void setConfigurableActions(Collection<IConfigurableAction> actions) {
        // Disposes each current action before the list is replaced. The new actions reach every
        // cell's skin because all cells hold this same list.
        this.actions.forEach(action -> action.dispose());
        this.actions.setAll(actions);
    }

    public ObservableList<String> getUsedActionKeys() {
        return usedActionKeys;
    }

    private void layoutSettingChanged(ActivityConfig newLayout) {
        for (ComponentContainer container : containers) {
            ActivityConfigElement element = findElementForContainer(newLayout, container);
            container.setAction(findActionForConfigElement(element));
        }
    }

    /**
     * A null config clears every cell. The first element matching both indexes wins, and a cell
     * with no match is left empty.
     */
    private ActivityConfigElement findElementForContainer(ActivityConfig config, ComponentContainer container) {
        if (config == null) {
            return null;
        }
        for (ActivityConfigElement element : config.getElements()) {
            if (container.getColumnIdx() == element.getColumnIdx() && container.getRowIdx() == element.getRowIdx()) {
                return element;
            }
        }
        return null;
    }

    private IConfigurableAction findActionForConfigElement(ActivityConfigElement element) {
        if (element == null) {
            return null;
        }
        for (IConfigurableAction action : actions) {
            if (action.getKey().equals(element.getKey())) {
                return action;
            }
        }
        // A key with no loaded action keeps its slot through a placeholder, so storing the layout
        // again preserves that key.
        return createUnknownAction(element.getKey());
    }

    private IConfigurableAction createUnknownAction(String key) {
        return new UnknownAction(key);
    }

    private void storeSetting() {
        Collection<ActivityConfigElement> elements = new ArrayList<>();
        for (ComponentContainer container : containers) {
            if (container.actionProperty().get() == null) {
                //nothing to add to elements
            } else {
                ActivityConfigElement element = new ActivityConfigElement(container.getColumnIdx(),
                        container.getRowIdx(),
                        container.actionProperty().get().getKey()
                );
                elements.add(element);
            }
        }
        // Empty cells are left out, so a layout with no actions stores an empty set. The change
        // listener reapplies the config only when it differs from the current one under equals.
        layoutSetting.set(new ActivityConfig(elements));
    }
}
