/*
 * Menu entry that carries one action, shows that action's menu graphic and takes its display name
 * as text.
 */
package ch.schiller.fx.components.configurableaction;

import javafx.scene.control.MenuItem;

final class ConfigurableActionMenuItem extends MenuItem {

    private static final String CSS_STYLE = "configurable-action-menu-item";
    private final IConfigurableAction action;

    ConfigurableActionMenuItem(IConfigurableAction action) {
        // The graphic is created once, when the item is built.
        super(null, action.createConfigMenuGraphic());
        this.action = action;
        getStyleClass().add(CSS_STYLE);
        textProperty().bind(action.displayNameProperty());
    }

    IConfigurableAction getAction() {
        return action;
    }
}
