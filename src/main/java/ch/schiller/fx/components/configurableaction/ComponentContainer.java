/*
 * Control for one grid cell that shows at most one configurable action. The group hands it a
 * shared edit-mode flag, the shared action list and the shared used-keys list. Changing the action
 * updates that used-keys list, the bound display name and the node id, and the skin reads all of
 * these to draw the cell.
 */
package ch.schiller.fx.components.configurableaction;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

public class ComponentContainer extends Control {

    private final BooleanProperty actionEditModeProperty = new SimpleBooleanProperty();
    private final int columnIdx;
    private final int rowIdx;
    private final ObjectProperty<IConfigurableAction> actionProperty = new SimpleObjectProperty<>();
    private final StringProperty actionNameProperty = new SimpleStringProperty();
    private ObservableList<IConfigurableAction> actions;
    private ObservableList<String> usedActionKeys;

    public ComponentContainer(int columnIdx, int rowIdx) {
        getStyleClass().add("component-container");
        this.columnIdx = columnIdx;
        this.rowIdx = rowIdx;
        // Clicks pass through an empty cell outside edit mode; a cell with an action, or any cell
        // in edit mode, receives mouse input.
        mouseTransparentProperty()
                .bind(actionProperty()
                        .isNull()
                        .and(actionEditModeProperty.not())
                );
        setFocusTraversable(false);
        // setUsedActionKeys must be called before the first action change, since this listener
        // writes to that list. The old key is removed only once, so a key still held by another
        // cell stays listed.
        actionProperty.addListener((obs, oldV, newV) -> {
            if (oldV != null) {
                getUsedActionKeys().remove(oldV.getKey());
            }
            if (newV == null) {
                actionNameProperty.unbind();
                actionNameProperty.set(null);
                // The node id follows the action key and is cleared along with the action.
                setId(null);
            } else {
                actionNameProperty.unbind();
                actionNameProperty.bind(newV.displayNameProperty());
                getUsedActionKeys().add(newV.getKey());
                setId(newV.getKey());
            }
        });
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new ComponentContainerSkin(this);
    }

    /**
     * Package-private, so code outside the package reads the action only through the read-only
     * property.
     */
    void setAction(IConfigurableAction action) {
        actionProperty.set(action);
    }

    public ReadOnlyObjectProperty<IConfigurableAction> actionProperty() {
        return actionProperty;
    }

    BooleanProperty actionEditModeProperty() {
        return actionEditModeProperty;
    }

    ReadOnlyStringProperty actionNameProperty() {
        return actionNameProperty;
    }

    public int getColumnIdx() {
        return columnIdx;
    }

    public int getRowIdx() {
        return rowIdx;
    }

    void setUsedActionKeys(ObservableList<String> usedActionKeys) {
        this.usedActionKeys = usedActionKeys;
    }

    ObservableList<String> getUsedActionKeys() {
        return usedActionKeys;
    }

    void setActions(ObservableList<IConfigurableAction> actions) {
        this.actions = actions;
    }

    ObservableList<IConfigurableAction> getActions() {
        return actions;
    }
}
