package ch.schiller.fx.components.configurabletable;

import javafx.beans.property.StringProperty;

import javax.annotation.Nullable;

/**
 * Defines the columns which can be shown or hidden depending on user's decision.
 */
public interface IColumnDefinition {
    /**
     * Column's ID - used to persist states.
     */
    String getColumnId();

    /**
     * This method must be implemented, if the elements are displayed within a TableView.
     *
     * @return the path to the properties in the entity.
     *
     * @see #displayNameProperty
     */
    @Nullable
    default String getEntityPath() {
        // Null means no entity path is defined. Any TableView use must override this.
        return null;
    }

    /**
     * @see #getEntityPath
     */
    StringProperty displayNameProperty();

    /**
     * Should the name be shown inside the table header or not?
     */
    default boolean showHeaderName() {
        // When false, the column header is shown without the display name.
        return true;
    }

    /**
     * Can the column be sorted ? Defaults to <code>true</code>
     */
    default boolean isSortable() {
        // Defaults to sortable; override to return false to disable sorting for the column.
        return true;
    }
}
