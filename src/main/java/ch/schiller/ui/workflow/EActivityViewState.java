package ch.schiller.ui.workflow;

/**
 * Represents the different states an {@link ActivityView} can have.
 *
 */
public enum EActivityViewState {
    /** The {@link ActivityView} is newly created. */
    New,

    /**
     * This state is reached after a successful call to {@link ActivityView#getNode()}. Calling the method afterwards
     * doesn't recreate the activity view.
     */
    Initialized,

    /**
     * This state is reached after a call to {@link ActivityView#onStart()}.
     */
    Started,

    /**
     * This state is reached after a call to {@link ActivityView#onResume()}.
     */
    Running,

    /** Reached after a call to {@link ActivityView#onPause()}. */
    Paused,

    /** Reached after a call to {@link ActivityView#onStop()}. */
    Stopped,

    /**
     * Reached after a call to {@link ActivityView#onDestroy()}.
     */
    Destroyed
}
