/*
 * Orders table columns by ascending configured position, and equal positions compare as 0; both
 * arguments are cast, so every column compared must be a ConfigurableTableColumn.
 */
package ch.schiller.fx.components.configurabletable;

import java.util.Comparator;

import javafx.scene.control.TableColumn;

/**
 * A comparator, that sorts the columns by their position.
 */
public class ConfigurableTableColumnSorter implements Comparator<TableColumn<?,?>>
{
    @Override
    public int compare(TableColumn<?, ?> col1, TableColumn<?, ?> col2) {
        if (((ConfigurableTableColumn) col1).getPosition() < ((ConfigurableTableColumn) col2).getPosition()) {
            return -1;
        } else if (((ConfigurableTableColumn) col1).getPosition() > ((ConfigurableTableColumn) col2).getPosition()) {
            return 1;
        } else {
            return 0;
        }
    }
}
