/*
 * Lifecycle component that keeps a change listener attached to an observable only while it is
 * resumed: onResume adds the listener and onPause removes it. Every onResume adds one
 * registration, so each resume should be matched by a pause before the next one. Equality and hash
 * both use the observable and listener pair, so two components wrapping the same pair count as one
 * in hashed collections.
 */
package ch.schiller.ui.workflow.lifecyclehelper;

import ch.schiller.ui.workflow.ILifecycleComponent;

import java.util.Objects;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * @param <T> The Type of the Observable
 */
final class AddChangeListenerOnResumeLifecycleComponent<T> implements ILifecycleComponent {

    /**
     * Equal when observable and listener are equal, so the helper rejects adding the same listener
     * to the same observable twice.
     */
    private final ObservableValue<T> observable;
    private final ChangeListener<T> listener;

    /**
     * @param observable the observable to listen to
     * @param listener the listener to add
     */
    public AddChangeListenerOnResumeLifecycleComponent(ObservableValue<T> observable, ChangeListener<T> listener) {
        this.observable = observable;
        this.listener = listener;
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        // Adds one registration per call; if the component is resumed twice without a pause in
        // between, the listener is registered twice.
        observable.addListener(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void onPause() {
        observable.removeListener(listener);
    }

    @Override
    public int hashCode() {
        return Objects.hash(observable, listener);
    }

    @Override
    public boolean equals(Object obj) {
        // The class is final, so comparing getClass values is exact; a component equals itself
        // because the field comparison succeeds.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final AddChangeListenerOnResumeLifecycleComponent<?> other = (AddChangeListenerOnResumeLifecycleComponent<?>) obj;
        return Objects.equals(observable, other.observable) && Objects.equals(listener, other.listener);
    }
}
