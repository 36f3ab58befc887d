/*
 * Builds icon nodes from ESchillerIcon values. createGlyph puts a SchillerIconView into a Label as
 * its graphic, with empty text. createStackedIcon places such a label under a VBox that holds a
 * second, smaller glyph. Style classes are added for stylesheets.
 */
package ch.schiller.fx.components.icon;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public final class SchillerIconViewFactory {

    private SchillerIconViewFactory() {
    }

    public static Label createGlyph(ESchillerIcon glyph) {
        Label label = new Label("", new SchillerIconView(glyph));
        label.getStyleClass().add("icon-label");
        return label;
    }

    public static Node createStackedIcon(ESchillerIcon mainIcon,
                                         ESchillerIcon lowerRightIcon)
    {
        Label mainIconLabel = SchillerIconViewFactory.createGlyph(mainIcon);

        SchillerIconView lowerRightGlyph = new SchillerIconView(lowerRightIcon);
        lowerRightGlyph.getStyleClass().add("stacked-small-icon");

        VBox stackedBox = new VBox();
        // The VBox does not position its glyph itself. Placement and size are left to stylesheets
        // matching these classes.
        stackedBox.getStyleClass().addAll("stacked-box", "lower-right");
        stackedBox.getChildren().addAll(lowerRightGlyph);

        StackPane stack = new StackPane();
        // Later children draw on top, so the small glyph overlays the main one.
        stack.getChildren().addAll(mainIconLabel, stackedBox);
        stack.getStyleClass().add("stacked-icon");
        return stack;
    }
}
