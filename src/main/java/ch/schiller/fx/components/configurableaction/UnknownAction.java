/*
 * Placeholder for a configured key with no loaded action. It keeps the key, has no name or
 * graphic, always grants the privilege and reports itself as unknown.
 */
package ch.schiller.fx.components.configurableaction;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;

final class UnknownAction implements IConfigurableAction {

    private final String unknownKey;

    UnknownAction(String unknownKey) {
        this.unknownKey = unknownKey;
    }

    @Override
    public String getKey() {
        return unknownKey;
    }

    @Override
    public StringProperty displayNameProperty() {
        // A fresh property holding null on each call, so text bound to it stays empty.
        return new SimpleStringProperty(null);
    }

    @Override
    public Node createConfigMenuGraphic() {
        // Throws, so this placeholder cannot be wrapped in a menu item.
        throw new UnsupportedOperationException();
    }

    @Override
    public Node getActionGraphic() {
        return null;
    }

    @Override
    public ReadOnlyBooleanProperty hasPrivilegeExpression() {
        return new SimpleBooleanProperty(true);
    }

    @Override
    public boolean isUnknown() {
        return true;
    }

    @Override
    public void dispose() {
        //Nothing to dispose
    }
}
