/*
 * Contract for objects that report unsaved changes through a boolean binding; the defaults read
 * that binding's current value.
 */
package ch.schiller.ui;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.Property;

public interface IDirtySupport {

    BooleanExpression dirtyBinding();

    boolean isDirty(final Property<?> property);

    void revertChanges();

    default boolean isDirty() {
        return dirtyBinding().get();
    }

    default boolean isNotDirty() {
        return !isDirty();
    }

}
