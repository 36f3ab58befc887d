package ch.schiller.fx.components.configurableaction;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;

/**
 * An action that can be placed in a grid cell and stored by its key.
 */
public interface IConfigurableAction {

    /**
     *
     * @return A unique key, to identify this action. Used in the XML
     * persistence for the element that is using this action.
     */
    String getKey();

    /**
     * @return name to be used while configuring. must also identify this
     *         action.
     */
    StringProperty displayNameProperty();

    /**
     * @return graphic-only node to show this action in order to be selected
     *         while configuring.
     */
    Node createConfigMenuGraphic();

    /**
     *
     * @return graphical representation of the action
     */
    Node getActionGraphic();

    /**
     * @return BooleanExpression that is false if the user cannot use this action
     *         and true if the user has all privileges.
     */
    BooleanExpression hasPrivilegeExpression();

    /**
     * Only placeholders for keys with no matching action override this. The skin uses it to show
     * the unknown hint in edit mode.
     */
    default boolean isUnknown() {
        return false;
    }

    /**
     * Handle disposal of resources.
     */
    void dispose();
}
