package ch.schiller.fx.components.configurabletable;

import javafx.collections.ListChangeListener;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

/**
 * Removes the default {@link ContextMenu} in a {@link TableView}.
 */
public final class TableMenuRemover implements ListChangeListener<TableColumn<?, ?>> {
    private final TableView<?> table;

    /**
     * The constructor.
     */
    private TableMenuRemover(TableView<?> table) {
        this.table = table;
        // Clears menus on columns already present, before any list change is seen.
        this.removeContextMenu();
    }

    /**
     * Installs the TableMenuRemover on the given table, by adding it a
     * {@link ListChangeListener} on the columns.
     *
     * @param table a non-null reference to the {@link TableView}
     */
    public static void installOn(TableView<?> table) {
        // The new listener is attached to the table's top-level column list only. Nested child
        // columns are not visited.
        table.getColumns().addListener(new TableMenuRemover(table));
    }

    /**
     * Uninstalls the TableMenuRemover, by removing it as {@link ListChangeListener}
     * of the columns.
     */
    public void uninstall() {
        this.table.getColumns().removeListener(this);
    }

    @Override
    public void onChanged(ListChangeListener.Change<? extends TableColumn<?, ?>> change) {
        // Every add, remove or reorder clears the menus again. Clearing an already null menu
        // changes nothing.
        this.removeContextMenu();
    }

    /**
     * removes the context menu from the columns.
     */
    private void removeContextMenu() {
        this.table.getColumns().forEach((column) -> {
            column.setContextMenu(null);
        });
    }
}
