/*
 * Guards an activity's life-cycle state with a fixed transition table that lists, for each state,
 * the states it may move to next. setActivityState changes the observable state only when the
 * table allows the step and throws IllegalStateException otherwise. The default constructor starts
 * at NEW, while the other constructor starts at whatever state it is given.
 */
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
 * The ActivityStateGuard manages the life cycle changes of an {@link Activity}.
 */
final class ActivityStateGuard {

    /**
     * DESTROYED has no entry and is therefore terminal. No state lists itself, so setting the
     * current state again throws. Example: RUNNING cannot go straight to STOPPED; it must go
     * RUNNING, then PAUSED, then STOPPED.
     */
    private static final Map<EActivityState, Collection<EActivityState>> STATE_TRANSITIONS =
            new EnumMap<>(EActivityState.class);

    static {

        STATE_TRANSITIONS.put(EActivityState.NEW, Collections.singleton(EActivityState.INITIALISED));
        STATE_TRANSITIONS.put(EActivityState.INITIALISED, Arrays.asList(EActivityState.STARTED, EActivityState.DESTROYED));
        STATE_TRANSITIONS.put(EActivityState.STARTED, Arrays.asList(EActivityState.STOPPED, EActivityState.RUNNING));
        STATE_TRANSITIONS.put(EActivityState.RUNNING, Collections.singleton(EActivityState.PAUSED));
        STATE_TRANSITIONS.put(EActivityState.PAUSED, Arrays.asList(EActivityState.RUNNING, EActivityState.STOPPED));
        STATE_TRANSITIONS.put(EActivityState.STOPPED, Arrays.asList(EActivityState.DESTROYED,
                EActivityState.RESTARTING));
        STATE_TRANSITIONS.put(EActivityState.RESTARTING, Collections.singleton(EActivityState.STARTED));
    }

    private final ObjectProperty<EActivityState> activityStateProperty;

    ActivityStateGuard() {
        this.activityStateProperty = new SimpleObjectProperty<>(EActivityState.NEW);
    }

    ActivityStateGuard(final EActivityState currentState) {
        this.activityStateProperty = new SimpleObjectProperty<>(currentState);
    }

    public EActivityState getActivityState() {
        return activityStateProperty.get();
    }

    /**
     * The property is exposed as read-only, so changes are meant to go through setActivityState
     * and its check.
     */
    public ReadOnlyObjectProperty<EActivityState> activityStateProperty() {
        return this.activityStateProperty;
    }

    public void setActivityState(final EActivityState activityState) {
        if (isTransitionAllowed(activityStateProperty.get(), activityState))
            activityStateProperty.set(activityState);
        else
            throw new IllegalStateException(String.format("WFA: Transition from %s to %s not allowed",
                    activityStateProperty, activityState));
    }

    /**
     * A state with no table entry permits nothing; this covers DESTROYED, and also null, for which
     * EnumMap.get returns null. A null target is in no list either, so each of these cases makes
     * setActivityState throw.
     */
    private boolean isTransitionAllowed(final EActivityState now, final EActivityState desired) {
        final Collection<EActivityState> validStates = STATE_TRANSITIONS.get(now);
        return (validStates != null) && validStates.contains(desired);
    }
}
