/*
 * Boolean property that starts as false and adds no other behaviour.
 */
package ch.schiller.fx.components.configurableaction;

import javafx.beans.property.SimpleBooleanProperty;

public final class ActionEditModeProperty extends SimpleBooleanProperty {
    public ActionEditModeProperty() {
        super(false);
    }

}
