package ch.schiller.fx.components.cellrenderer;

import java.util.OptionalInt;

import javafx.geometry.Pos;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.util.Callback;

/**
 * This class implements a {@link TableCell} factory, creating a new cell. A progress viewer is
 * created for each cell using the given style class for its progress viewer. The id/value to display
 * as progress is retrieved from a cell value factory.
 * 
 */
public final class OptionalIntProgressCellRenderer<S> implements Callback<TableColumn<S, OptionalInt>, TableCell<S, OptionalInt>> {

    private final String styleClass;
    
    public OptionalIntProgressCellRenderer(final String styleClass) {
        this.styleClass = styleClass;
    }
    
    @Override
    public TableCell<S, OptionalInt> call(final TableColumn<S, OptionalInt> param) {
        return new TableCell<S, OptionalInt>() {

            @Override
            protected void updateItem(final OptionalInt value, final boolean empty) {
                super.updateItem(value, empty);

                // Text stays blank because the bar and its label are in the graphic.
                setText(null);
                if (empty || value == null || !value.isPresent()) {
                    setGraphic(null);
                } else {
                    // The value is read as a percentage. Example: 42 fills the bar to 0.42 and
                    // labels it "42%".
                    final ProgressBar bar = new ProgressBar(value.getAsInt() / 100.0);
                    bar.getStyleClass().add("progresscellrenderer");
                    final Text text = new Text(value.getAsInt() + "%");
                    StackPane.setAlignment(text, Pos.CENTER);
                    
                    // Bar and label are rebuilt on every update, and the label is stacked centred
                    // over the bar.
                    final StackPane stackPane = new StackPane(bar, text);
                    // The caller's style class goes on the stack pane. The bar always gets
                    // "progresscellrenderer".
                    stackPane.getStyleClass().add(styleClass);
                    setGraphic(stackPane);
                }
            }
        };
    }
}
