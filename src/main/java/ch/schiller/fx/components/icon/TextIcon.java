/*
 * Overlays a small text label on an icon label inside a stack pane. The label is sized to the
 * pane, so its alignment positions the text anywhere within the icon area, bottom right by
 * default.
 */
package ch.schiller.fx.components.icon;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;

/**
 * A text icon is an icon with a text label
 */
public final class TextIcon extends StackPane {

    private final Label textLabel;

    public TextIcon(String text, ESchillerIcon icon) {
        this(text, icon, Pos.BOTTOM_RIGHT);
    }

    public TextIcon(String text, ESchillerIcon icon, Pos textAlignment) {
        super();
        textLabel = new Label(text);
        textLabel.getStyleClass().add("small-label");
        textLabel.setAlignment(textAlignment);
        // Binding both preferred dimensions makes the label span the pane. Otherwise it would be
        // sized to its text and centered, and the alignment would have no visible effect.
        textLabel.prefWidthProperty().bind(widthProperty());
        textLabel.prefHeightProperty().bind(heightProperty());
        // Added after the icon, so the text draws over it.
        getChildren().addAll(icon.createIconLabel(), textLabel);
        getStyleClass().add("texticon");
    }

    public void setText(String text) {
        textLabel.setText(text);
    }

    public String getText() {
        return textLabel.getText();
    }
}
