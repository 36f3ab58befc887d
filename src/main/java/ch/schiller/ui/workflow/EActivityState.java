package ch.schiller.ui.workflow;

/**
 * This enum provides the different states of an {@link Activity}.
 *
 */
public enum EActivityState {
    /**
     * Initial state. The activity is newly created.
     **/
    NEW,

    /**
     * The activity has been initialised.
     */
    INITIALISED,
    /**
     * These are states of an Activity. ActivityView uses EActivityViewState, which has no
     * restarting state.
     */
    STARTED,
    RUNNING,
    PAUSED,
    STOPPED,

    /**
     * The activity is restarting.
     */
    RESTARTING,

    /** The activity has been destroyed. */
    DESTROYED
}
