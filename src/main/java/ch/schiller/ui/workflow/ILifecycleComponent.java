package ch.schiller.ui.workflow;

/**
 * Interface to model lifecycle handling of activities, actions and views.
 *
 *
 */
public interface ILifecycleComponent {
    /**
     * Triggers a lifecycle component to start.
     */
    default void onStart() {
        // Empty default implementation
    }

    /**
     * All callbacks default to no-ops, so implementers override only the phases they need. onStop
     * reports true unless overridden.
     */
    default void onResume() {
        // Empty default implementation
    }

    default void onPause() {
        // Empty default implementation
    }

    default boolean onStop() {
        return true;
    }

    default void onRestart(final boolean reset) {
        // Empty default implementation
    }

    default void onDestroy() {
        // Empty default implementation
    }
}
