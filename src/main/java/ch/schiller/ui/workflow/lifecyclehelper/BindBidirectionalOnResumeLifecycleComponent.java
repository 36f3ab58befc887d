/*
 * Links two properties of the same type in a two-way binding from each resume to the following
 * pause, so that an edit on either side reaches the other only while the step is active.
 * LifecycleComponentHelper creates it in bindBidirectionalOnResume and calls onResume and onPause
 * in turn. Its equals and hashCode let register reject a second component over the same pair.
 */
package ch.schiller.ui.workflow.lifecyclehelper;

import ch.schiller.ui.workflow.ILifecycleComponent;

import java.util.Objects;

import javafx.beans.property.Property;

/**
 * @param <T> The Type of the Property
 */
final class BindBidirectionalOnResumeLifecycleComponent<T> implements ILifecycleComponent {

    private final Property<T> property1;
    private final Property<T> property2;

    /**
     * @param property the source property
     * @param observable the target property
     */
    public BindBidirectionalOnResumeLifecycleComponent(Property<T> property, Property<T> observable) {
        this.property1 = property;
        this.property2 = observable;
    }

    /**{@inheritDoc} */
    @Override
    public void onResume() {
        // When the link is made, property1 first takes property2's current value, so property2's
        // value wins on each resume.
        property1.bindBidirectional(property2);
    }

    /** {@inheritDoc} */
    @Override
    public void onPause() {
        property1.unbindBidirectional(property2);
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 17 * hash + Objects.hashCode(this.property1);
        hash = 17 * hash + Objects.hashCode(this.property2);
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
        // Order matters: a component over (a, b) does not equal one over (b, a), even though the
        // binding works both ways.
        final BindBidirectionalOnResumeLifecycleComponent<?> other = (BindBidirectionalOnResumeLifecycleComponent<?>) obj;
        if (!Objects.equals(this.property1, other.property1)) {
            return false;
        }
        if (!Objects.equals(this.property2, other.property2)) {
            return false;
        }
        return true;
    }
}
