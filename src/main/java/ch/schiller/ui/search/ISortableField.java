package ch.schiller.ui.search;

import java.util.Comparator;

/**
 * Entity for all fields that may be used for sorting a list.
 *
 * @param <T> the type of the object this field represents
 */

public interface ISortableField<T> {
    /**
     * The display name to be used in the select box.
     *
     * @return the display name
     */
    String getDisplayName();

    /**
     * The comparator to be used for sorting the objects.
     *
     * @return the comparator
     */
    Comparator<T> getComparator();
}
