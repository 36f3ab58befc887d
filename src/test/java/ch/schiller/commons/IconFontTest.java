package ch.schiller.commons;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconView;
import ch.schiller.testutil.Fx;

import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

/**
 * The icon font shipped as a resource: an icon is shown in a window with the font loaded.
 */
class IconFontTest {

    @Test
    void iconIsShownWithTheIconFont() {
        Fx.start();
        final SchillerIconView icon = Fx.call(() -> {
            final SchillerIconView view = new SchillerIconView(ESchillerIcon.PRINT);
            final Stage stage = new Stage();
            stage.setScene(new Scene(new StackPane(view), 100, 100));
            stage.show();
            return view;
        });
        Fx.waitForFx();
        final double width = Fx.call(() -> icon.getLayoutBounds().getWidth());
        Fx.run(() -> icon.getScene().getWindow().hide());
        assertAll(
                () -> assertEquals("schillerfont-ng", icon.getFont().getFamily()),
                // the placeholder glyph is a square as wide as the font size
                () -> assertTrue(width > 0.8 * icon.getFont().getSize(), "width " + width));
    }
}
