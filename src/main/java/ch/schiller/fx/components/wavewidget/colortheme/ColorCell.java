package ch.schiller.fx.components.wavewidget.colortheme;

import ch.schiller.commons.EnumTranslator;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;

/**
 * A {@link ListCell} showing an {@link EColor} with its translated name and a filled color rectangle.
 *
 */
public final class ColorCell extends ListCell<EColor> {

    /**
     * Label to display the color name
     */
    private final Label label = new Label();

    /**
     * The {@link javafx.scene.layout.Pane} to be filled with the color
     */
    private final Pane colorPane = new Pane();

    /**
     * Constructor for the {@link ColorCell}
     */
    public ColorCell() {
        this.getStyleClass().add("color-cell");
        // The label carries the color swatch as its graphic, so one node shows both swatch and
        // name.
        this.label.setGraphic(this.colorPane);
        this.colorPane.getStyleClass().add("color-rectangle");
    }

    /**
     * Shows the name and color of the given {@link EColor}, or nothing for an empty cell.
     */
    @Override
    protected void updateItem(EColor color, boolean empty) {
        // The base call keeps the cell's item and empty state consistent.
        super.updateItem(color, empty);
        // Cells are reused, so an empty cell must drop the graphic or it would show a stale color.
        if (color == null || empty) {
            this.setGraphic(null);
        } else {
            this.label.setText(EnumTranslator.translate(color));
            // The fill and border are rebuilt on each update because the same cell shows different
            // colors over time.
            this.colorPane.setBackground(new Background(
                    new BackgroundFill(color.getColor(), CornerRadii.EMPTY, Insets.EMPTY)));
            this.colorPane.setBorder(new Border(
                    new BorderStroke(Color.BLACK, BorderStrokeStyle.SOLID, CornerRadii.EMPTY, BorderWidths.DEFAULT)));
            this.setGraphic(this.label);
        }
    }

}
