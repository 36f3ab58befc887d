/*
 * A table column built from a ColumnConfig: it copies the column id, position and width factor,
 * and applies the saved visibility and sort type. The id is also added as a CSS style class. The
 * position stays fixed for the column's life.
 */
package ch.schiller.fx.components.configurabletable;

import javafx.scene.control.TableColumn;

/**
 * A column object for {@link ConfigurableTableView configurable table views}.
 */
public class ConfigurableTableColumn<S, T> extends TableColumn<S, T> {
    public static final double DEFAULT_COLUMN_FACTOR = 0.1;

    private final String columnId;

    private final int position;

    /**
     * Share of the usable table width given to this column; the resize policy reads it and
     * rewrites it when a column edge is dragged.
     */
    private double prefWidthFactor;

    /**
     * The constructor
     */
    public ConfigurableTableColumn(ColumnConfig config) {
        super();
        this.columnId = config.getColumnId();
        this.position = config.getPosition();
        this.prefWidthFactor = config.getPrefWidthFactor();
        getStyleClass().add(config.getColumnId());
        setVisible(config.isVisible());
        setSortType(config.getSortType());
    }

    String getColumnId() {
        return columnId;
    }

    int getPosition() {
        return position;
    }

    public double getPrefWidthFactor() {
        return prefWidthFactor;
    }

    public void setPrefWidthFactor(double prefWidthFactor) {
        this.prefWidthFactor = prefWidthFactor;
    }

}
