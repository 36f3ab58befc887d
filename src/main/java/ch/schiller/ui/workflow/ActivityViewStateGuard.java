package ch.schiller.ui.workflow;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

/**
 * This class guards the lifecycle of an ActivityView
 * <p>
 * Allowed state transitions:
 *
 * <pre>
 * New         -> Initialized
 * Initialized -> Started, Destroyed
 * Started     -> Stopped, Running
 * Running     -> Paused
 * Paused      -> Running, Stopped
 * Stopped     -> Destroyed, Started
 * </pre>
 */
public final class ActivityViewStateGuard {
    /*
     * Mapping current state to transitions.
     */
    private static final Map<EActivityViewState, Collection<EActivityViewState>> STATE_TRANSITIONS = new EnumMap<>(
            EActivityViewState.class);

    static {
        // Destroyed has no entry, so it is terminal. No state lists itself, so setting the current
        // state again is rejected too; a second onResume while Running throws.
        STATE_TRANSITIONS.put(EActivityViewState.New, Collections.singleton(EActivityViewState.Initialized));
        STATE_TRANSITIONS.put(EActivityViewState.Initialized,
                Arrays.asList(EActivityViewState.Started, EActivityViewState.Destroyed));
        STATE_TRANSITIONS.put(EActivityViewState.Started,
                Arrays.asList(EActivityViewState.Stopped, EActivityViewState.Running));
        STATE_TRANSITIONS.put(EActivityViewState.Running, Collections.singleton(EActivityViewState.Paused));
        STATE_TRANSITIONS.put(EActivityViewState.Paused,
                Arrays.asList(EActivityViewState.Running, EActivityViewState.Stopped));
        STATE_TRANSITIONS.put(EActivityViewState.Stopped,
                Arrays.asList(EActivityViewState.Destroyed, EActivityViewState.Started));
    }

    private final ObjectProperty<EActivityViewState> activityStateProperty;

    /**
     * The default start state is New, the only state from which getNode may initialize.
     */
    ActivityViewStateGuard() {
        activityStateProperty = new SimpleObjectProperty<>(
                EActivityViewState.New);
    }

    /**
     * Package-private. This allows starting in any state, which skips the earlier transitions.
     */
    ActivityViewStateGuard(final EActivityViewState currentState) {
        activityStateProperty = new SimpleObjectProperty<>(currentState);
    }

    public EActivityViewState getActivityViewState() {
        return activityStateProperty.get();
    }

    public ReadOnlyObjectProperty<EActivityViewState> activityViewStateProperty() {
        return activityStateProperty;
    }

    /**
     * The state is only written when the check passes. A rejected transition leaves the property
     * unchanged and fires no listeners.
     */
    public void setActivityViewState(final EActivityViewState activityViewState) {
        if (!isTransitionAllowed(activityStateProperty.get(), activityViewState)) {
            throw new IllegalStateException(String.format("WFAV: Transition from %s to %s not allowed",
                    activityStateProperty, activityViewState));
        }

        activityStateProperty.set(activityViewState);
    }

    /**
     * Method checks if transition to the desired state is allowed.
     *
     * @param now
     *            is current activity view state,
     * @param desired
     *            is desired activity view state.
     * @return true if the transition is allowed, false otherwise.
     */
    private boolean isTransitionAllowed(final EActivityViewState now, final EActivityViewState desired) {
        final Collection<EActivityViewState> validStates = STATE_TRANSITIONS.get(now);
        // A null current state or a state without an entry gives false, so every transition from
        // it is rejected.
        return (validStates != null && validStates.contains(desired));
    }
}
