/*
 * Header item that shows a caps lock icon only while its boolean property is true. The class never
 * reads the keyboard itself; whoever holds capsLockStateProperty sets the value.
 */
package ch.schiller.ui.header;

import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconView;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Pos;
import javafx.scene.layout.VBox;

public final class KeyStateInfo extends VBox implements IHeaderInfo {

    private final BooleanProperty capsLockSet;

    public KeyStateInfo() {
        super();

        capsLockSet = new SimpleBooleanProperty();

        getStyleClass().add("key-state-info");

        setAlignment(Pos.CENTER);

        final SchillerIconView capsLockIcon = new SchillerIconView(ESchillerIcon.CAPSLOCK);
        // Bound visibility: a hidden icon still takes its layout space in the VBox.
        capsLockIcon.visibleProperty().bind(capsLockSet);

        getChildren().add(capsLockIcon);
    }

    public BooleanProperty capsLockStateProperty() {
        return capsLockSet;
    }
}
