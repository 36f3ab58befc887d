/*
 * Mirrors an observable list into a plain list between resume and pause. Binding replaces
 * listToChange's content with observable's content and then follows later changes. Unbinding stops
 * following but leaves the copied elements in place.
 */
package ch.schiller.ui.workflow.lifecyclehelper;

import ch.schiller.ui.workflow.ILifecycleComponent;

import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.collections.ObservableList;

/**
 * register in LifecycleComponentHelper skips its duplicate check for this class, so it can be
 * registered more than once over the same lists.
 */
final class BindContentOnResumeLifecycleComponent<T> implements ILifecycleComponent {

    private final List<T> listToChange;
    private final ObservableList<T> observable;

    /**
     * @param listToChange the list to bind
     * @param observable the list to bind to
     */
    public BindContentOnResumeLifecycleComponent(List<T> listToChange, ObservableList<T> observable) {
        this.listToChange = listToChange;
        this.observable = observable;
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        Bindings.bindContent(listToChange, observable);
    }

    /** {@inheritDoc} */
    @Override
    public void onPause() {
        Bindings.unbindContent(listToChange, observable);
    }
}
