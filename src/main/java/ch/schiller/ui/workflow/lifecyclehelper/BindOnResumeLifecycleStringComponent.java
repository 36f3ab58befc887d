/*
 * Shows a typed observable value as text in a string property from each resume to the following
 * pause, using a converter supplied by the caller. LifecycleComponentHelper creates it in its
 * three-argument bindOnResume and calls onResume and onPause in turn.
 */
package ch.schiller.ui.workflow.lifecyclehelper;

import ch.schiller.fx.components.FTBindings;
import ch.schiller.ui.workflow.ILifecycleComponent;

import java.util.Objects;

import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.util.StringConverter;

/**
 * @param <T> The Type of the StringConverter
 */
final class BindOnResumeLifecycleStringComponent<T> implements ILifecycleComponent {

    private final StringProperty stringProperty;
    private final ObservableValue<T> observable;
    private final StringConverter<T> converter;

    public BindOnResumeLifecycleStringComponent(StringProperty stringProperty,
            ObservableValue<T> observable, StringConverter<T> converter) {
        this.stringProperty = stringProperty;
        this.observable = observable;
        this.converter = converter;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        FTBindings.bind(stringProperty, observable, converter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        // Pausing calls stringProperty.unbind() directly rather than going through FTBindings, and
        // it releases whatever one-way binding stringProperty holds at that moment.
        stringProperty.unbind();
    }

    /**{@inheritDoc} */
    @Override
    public int hashCode() {
        int hash = 7;
        // The converter is not hashed, and equals below ignores it too. The same property and
        // observable paired with a different converter are therefore treated as a duplicate by
        // register.
        hash = 29 * hash + Objects.hashCode(this.stringProperty);
        hash = 29 * hash + Objects.hashCode(this.observable);
        return hash;
    }

    /** {@inheritDoc} */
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
        final BindOnResumeLifecycleStringComponent<?> other = (BindOnResumeLifecycleStringComponent<?>) obj;
        if (!Objects.equals(this.stringProperty, other.stringProperty)) {
            return false;
        }
        if (!Objects.equals(this.observable, other.observable)) {
            return false;
        }
        return true;
    }
}
