/*
 * Keeps a string property and a typed property in two-way sync through a converter from each
 * resume to the following pause. LifecycleComponentHelper creates it in its three-argument
 * bindBidirectionalOnResume and calls onResume and onPause in turn.
 */
package ch.schiller.ui.workflow.lifecyclehelper;

import ch.schiller.ui.workflow.ILifecycleComponent;

import java.util.Objects;

import javafx.beans.property.Property;
import javafx.beans.property.StringProperty;
import javafx.util.StringConverter;

final class BindBidirectionalOnResumeLifecycleStringComponent<T> implements ILifecycleComponent {

    private final StringProperty stringProperty;
    private final Property<T> property;
    private final StringConverter<T> converter;

    public BindBidirectionalOnResumeLifecycleStringComponent(StringProperty stringProperty,
            Property<T> property,
            StringConverter<T> converter) {
        this.stringProperty = stringProperty;
        this.property = property;
        this.converter = converter;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        // On binding, stringProperty first takes the converter's text for property's current
        // value. Later edits to the string are parsed back through the same converter.
        stringProperty.bindBidirectional(property, converter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        stringProperty.unbindBidirectional(property);
    }

    @Override
    public int hashCode() {
        // The converter is left out of this hash and out of equals. Two components over the same
        // pair but with different converters therefore count as equal, and register rejects the
        // second one.
        int hash = 5;
        hash = 31 * hash + Objects.hashCode(this.stringProperty);
        hash = 31 * hash + Objects.hashCode(this.property);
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
        final BindBidirectionalOnResumeLifecycleStringComponent<?> other = (BindBidirectionalOnResumeLifecycleStringComponent<?>) obj;
        if (!Objects.equals(this.stringProperty, other.stringProperty)) {
            return false;
        }
        if (!Objects.equals(this.property, other.property)) {
            return false;
        }
        return true;
    }
}
