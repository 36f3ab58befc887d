package ch.schiller.ui.workflow.lifecyclehelper;

import ch.schiller.ui.workflow.ILifecycleComponent;

import javafx.beans.binding.Bindings;
import javafx.collections.ObservableList;

/**
 * Without equals or hashCode only the same instance is equal; the helper skips its duplicate check
 * for this type, and deregister needs the registered instance.
 */
final class BindContentBidirectionalOnResumeLifecycleComponent<T> implements ILifecycleComponent {

    private final ObservableList<T> list1;
    private final ObservableList<T> list2;

    /**
     * @param list1 the first list to bind
     * @param list2 the second list to bind to
     */
    public BindContentBidirectionalOnResumeLifecycleComponent(ObservableList<T> list1, ObservableList<T> list2) {
        this.list1 = list1;
        this.list2 = list2;
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        Bindings.bindContentBidirectional(list1, list2);
    }

    /** {@inheritDoc} */
    @Override
    public void onPause() {
        Bindings.unbindContentBidirectional(list1, list2);
    }

}
