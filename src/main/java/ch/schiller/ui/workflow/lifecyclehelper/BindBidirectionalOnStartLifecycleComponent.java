/*
 * Links two properties of one type in a two-way binding that lasts from a step's start to its
 * stop, so the binding survives pause and resume cycles in between. LifecycleComponentHelper
 * registers it through bindBidirectionalOnStart and reaches it via notifyStart and notifyStop.
 */
package ch.schiller.ui.workflow.lifecyclehelper;

import ch.schiller.ui.workflow.ILifecycleComponent;

import java.util.Objects;

import javafx.beans.property.Property;

/**
 * @param <T> The Type of the Properties
 */
final class BindBidirectionalOnStartLifecycleComponent<T> implements ILifecycleComponent {

    private final Property<T> property1;
    private final Property<T> property2;

    /**
     * @param property the source
     * @param observable the observable
     */
    public BindBidirectionalOnStartLifecycleComponent(Property<T> property, Property<T> observable) {
        this.property1 = property;
        this.property2 = observable;
    }

    /**{@inheritDoc} */
    @Override
    public void onStart() {
        property1.bindBidirectional(property2);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onStop() {
        // This method always returns true after unbinding, so this component never makes
        // notifyStop end its loop early or report false.
        property1.unbindBidirectional(property2);
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Worked example: if the two property hashes are 1 and 2, the result is 83 * (83 * 7 + 1)
        // + 2 = 48308.
        hash = 83 * hash + Objects.hashCode(property1);
        hash = 83 * hash + Objects.hashCode(property2);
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
        final BindBidirectionalOnStartLifecycleComponent<?> other = (BindBidirectionalOnStartLifecycleComponent<?>) obj;
        if (!Objects.equals(this.property1, other.property1)) {
            return false;
        }
        if (!Objects.equals(this.property2, other.property2)) {
            return false;
        }
        return true;
    }
}
