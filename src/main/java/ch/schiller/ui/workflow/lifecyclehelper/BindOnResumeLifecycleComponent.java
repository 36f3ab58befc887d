/*
 * Binds a property one way to an observable value from each resume to the next pause, so the
 * property tracks the source only while the step is active. LifecycleComponentHelper registers it
 * via bindOnResume.
 */
package ch.schiller.ui.workflow.lifecyclehelper;

import ch.schiller.ui.workflow.ILifecycleComponent;

import java.util.Objects;

import javafx.beans.property.Property;
import javafx.beans.value.ObservableValue;

/**
 * @param <T> The Type of the Property
 */
final class BindOnResumeLifecycleComponent<T> implements ILifecycleComponent {

    private final Property<T> property;
    private final ObservableValue<T> observable;

    /**
     * @param property the target property
     * @param observable  the source observable
     */
    public BindOnResumeLifecycleComponent(Property<T> property, ObservableValue<T> observable) {
        this.property = property;
        this.observable = observable;
    }

    /**{@inheritDoc} */
    @Override
    public void onResume() {
        // While bound, the property's value follows observable, and setting the property directly
        // throws.
        property.bind(observable);
    }

    /** {@inheritDoc} */
    @Override
    public void onPause() {
        // unbind() keeps the last value and releases any binding the property holds, not only the
        // one made here.
        property.unbind();
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 97 * hash + Objects.hashCode(this.property);
        hash = 97 * hash + Objects.hashCode(this.observable);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // T is erased at runtime, so the cast uses a wildcard and only the two references are
        // compared.
        final BindOnResumeLifecycleComponent<?> other = (BindOnResumeLifecycleComponent<?>) obj;
        if (!Objects.equals(this.property, other.property)) {
            return false;
        }
        if (!Objects.equals(this.observable, other.observable)) {
            return false;
        }
        return true;
    }

}
