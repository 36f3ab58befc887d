/*
 * Lifecycle component that binds a property to an observable in onStart and unbinds it in onStop,
 * and does nothing on resume or pause. While the binding holds, the property follows every change
 * of the observable and cannot be set directly. Equality and hash both use the property and
 * observable pair.
 */
package ch.schiller.ui.workflow.lifecyclehelper;

import ch.schiller.ui.workflow.ILifecycleComponent;

import java.util.Objects;

import javafx.beans.property.Property;
import javafx.beans.value.ObservableValue;

/**
 * @param <T> The Type of the Property
 */
final class BindOnStartLifecycleComponent<T> implements ILifecycleComponent {

    /**
     * Bound from start until stop, so the binding stays while paused. Equal when property and
     * observable are equal, so the helper rejects registering the same binding twice.
     */
    private final Property<T> property;
    private final ObservableValue<T> observable;

    /**
     * @param property the target property
     * @param observable the source observable
     */
    public BindOnStartLifecycleComponent(Property<T> property, ObservableValue<T> observable) {
        this.property = property;
        this.observable = observable;
    }

    /** {@inheritDoc} */
    @Override
    public void onStart() {
        // Property.bind replaces any earlier binding on the same property, so only the latest
        // observable drives it.
        property.bind(observable);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onStop() {
        // After unbind, the property keeps the value it last took from the observable instead of
        // being reset.
        property.unbind();
        // Unbinding cannot fail here, so the result is always true.
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(property, observable);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final BindOnStartLifecycleComponent<?> other = (BindOnStartLifecycleComponent<?>) obj;
        return Objects.equals(property, other.property) && Objects.equals(observable, other.observable);
    }
}
