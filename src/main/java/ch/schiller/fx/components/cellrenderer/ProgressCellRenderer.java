package ch.schiller.fx.components.cellrenderer;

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
public final class ProgressCellRenderer<S> implements Callback<TableColumn<S, Integer>, TableCell<S, Integer>> {

    private final String styleClass;
    
    public ProgressCellRenderer(final String styleClass) {
        this.styleClass = styleClass;
    }
    
    @Override
    public TableCell<S, Integer> call(final TableColumn<S, Integer> param) {
        return new TableCell<S, Integer>() {

            @Override
            protected void updateItem(final Integer value, final boolean empty) {
                super.updateItem(value, empty);

                // Text stays blank because the bar and its label are in the graphic.
                setText(null);
                if (empty || value == null) {
                    setGraphic(null);
                } else {
                    // The value is read as a percentage. Example: 75 fills the bar to 0.75 and
                    // labels it "75%".
                    final ProgressBar bar = new ProgressBar(value / 100.0);
                    bar.getStyleClass().add("progresscellrenderer");
                    // The bar takes no mouse events, so they pass to the nodes beneath it.
                    bar.setMouseTransparent(true);
                    final Text text = new Text(value + "%");
                    StackPane.setAlignment(text, Pos.CENTER);
                    
                    // Bar and label are rebuilt on every update. The caller's style class goes on
                    // the stack pane.
                    final StackPane stackPane = new StackPane(bar, text);
                    stackPane.getStyleClass().add(styleClass);
                    setGraphic(stackPane);
                }
            }
        };
    }
}
