/*
 * A single centred power button padded by the caller's insets. Pressing it calls Platform.exit,
 * which asks the JavaFX runtime to shut the application down.
 */
package ch.schiller.ui.header;

import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.layout.VBox;

public final class ExitApplicationControl extends VBox {

    public ExitApplicationControl(final Insets paddingInsets) {

        super();

        final Button exitButton = new Button();
        exitButton.setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.POWER_OFF));

        getChildren().add(exitButton);
        setAlignment(Pos.CENTER);
        setPadding(paddingInsets);

        exitButton.setOnAction(e -> exitApplication());
    }

    private void exitApplication() {
        Platform.exit();
    }
}
