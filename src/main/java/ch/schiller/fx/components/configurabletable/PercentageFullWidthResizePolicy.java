/*
 * Resize policy that keeps each visible column's width as a fraction of the table width. When a
 * column is dragged, the pixel change becomes a fraction, which is added to that column and taken
 * from the last visible column. The whole table is then laid out again from the fractions. On a
 * table resize, each visible column gets its fraction of the usable width.
 */
package ch.schiller.fx.components.configurabletable;

import java.util.Iterator;

import javafx.collections.ObservableList;
import javafx.scene.control.TableView;
import javafx.scene.control.TableView.ResizeFeatures;
import javafx.util.Callback;

/**
 * A resize policy that distributes the table width to the visible columns
 * according to their relative width factors.
 */
public class PercentageFullWidthResizePolicy implements Callback<ResizeFeatures, Boolean> {
    private final TableView tableView;

    /**
     * The constructor.
     */
    public PercentageFullWidthResizePolicy(TableView tableView) {
        super();
        this.tableView = tableView;
    }

    @Override
    public Boolean call(ResizeFeatures param) {
        ObservableList<ConfigurableTableColumn<?, ?>> columns = tableView.getColumns();
        ConfigurableTableColumn changedColumn = (ConfigurableTableColumn) param.getColumn();
        if (changedColumn != null) {
            // check if we are called because we resized a column
            boolean resizeResult = TableView.UNCONSTRAINED_RESIZE_POLICY.call(param);
            if (resizeResult) {
                // Example: dragging by +50 px on a 1000 px wide table gives 0.05, so a 0.20 column
                // becomes 0.25 and a 0.30 last column becomes 0.25, and the total stays the same.
                double delta = param.getDelta() / tableView.widthProperty().get();
                changedColumn.setPrefWidthFactor(changedColumn.getPrefWidthFactor() + delta);
                // lookup the last column
                ConfigurableTableColumn lastColumn = columns.get(0);
                for (ConfigurableTableColumn column : columns) {
                    if (column.isVisible() && column.getPosition() > lastColumn.getPosition()) {
                        lastColumn = column;
                    }
                }
                lastColumn.setPrefWidthFactor(lastColumn.getPrefWidthFactor() - delta);
                // Calling again with a null column takes the other branch and redistributes every
                // column from the updated fractions.
                return call(new ResizeFeatures(param.getTable(), null, 0.0));
            } else {
                return resizeResult;
            }
        } else {
            // minus the space reserved for the vertical scrollbar
            double visibleTableWidth = tableView.widthProperty().get() - 18.0;
            double usedWidth = 0.0;
            // set the relative width
            for (ConfigurableTableColumn column : columns) {
                if (!column.isVisible()) {
                    column.setPrefWidth(0);
                } else {
                    double prefWidth = Math.floor(column.getPrefWidthFactor() * visibleTableWidth);
                    // Clamping keeps the sum within the usable width: at 1000 px with factors 0.3,
                    // 0.3 and 0.5, the widths become 300, 300 and 400.
                    prefWidth = Math.min(prefWidth, visibleTableWidth - usedWidth);
                    column.setPrefWidth(prefWidth);
                    usedWidth += prefWidth;
                }
            }
            return TableView.UNCONSTRAINED_RESIZE_POLICY.call(param);
        }
    }

}
