package ch.schiller.ui.workflow.statemachine;

import ch.schiller.ui.workflow.ActivityType;

import java.util.Objects;

/**
 * A transition of a {@link StateMachine}. A transition contains the information of which {@link ActivityType}'s
 * are concerned for the transition and if the target activity will be reseted.
 */
public final class Transition {

    private final ActivityType source;
    private final ActivityType target;
    /**
     * Raw type, so it is applied to whatever models the two activities hold. It must not be null:
     * activateActivity and toString both call it.
     */
    private final IActivityModelConverter converter;
    private final boolean resetNeeded;
    private final boolean replaceCurrent;

    /**
     * Creates a transition which is reseting the target activity, resets both data models and does not replace
     * the source activity. If another model conversion is needed or if the target activity doesn't need to be reseted, use
     * {@link Transition#Transition(ch.schiller.ui.workflow.ActivityType, ch.schiller.ui.workflow.ActivityType, ch.schiller.ui.workflow.statemachine.IActivityModelConverter, boolean, boolean)}.
     *
     * @param source the source activity type
     * @param target the target activity type
     */
    public Transition(ActivityType source, ActivityType target) {
        // The target's model is reset, a stopped target is restarted with a reset, and the history
        // grows by one entry.
        this(source, target, new ResetConverter(), true, false);
    }

    /**
     * Creates a transition, if the model conversion is needed or if the target activity doesn't need to be reseted,
     * use this constructor.
     *
     * @param source         the source activity type
     * @param target         the target activity type
     * @param converter      the converter which will be applied to the source and target data models after switching
     * @param resetNeeded    <code>true</code> will reset the target activity when it is restarted
     * @param replaceCurrent <code>true</code> replaces the current activity type with the
     *                       target activity type in the activity history
     */
    public Transition(ActivityType source, ActivityType target, IActivityModelConverter converter, boolean resetNeeded, boolean replaceCurrent) {
        this.source = source;
        this.target = target;
        this.converter = converter;
        this.resetNeeded = resetNeeded;
        this.replaceCurrent = replaceCurrent;
    }

    /**
     * @return the source
     */
    public ActivityType getSource() {
        return source;
    }

    /**
     * @return the target
     */
    public ActivityType getTarget() {
        return target;
    }

    /**
     * @return the converter
     */
    public IActivityModelConverter getConverter() {
        return converter;
    }

    /**
     * @return is reseted needed?
     */
    public boolean isResetNeeded() {
        return resetNeeded;
    }

    /**
     * @return whether the current activity should be replaced with the target activity or the target activity becomes
     * as new activity added
     */
    public boolean isReplaceCurrent() {
        return replaceCurrent;
    }

    /**
     * Only source and target take part in hashing and equality. Transitions that differ only in
     * converter or flags are equal, so a Set keeps just the first one added for a pair.
     */
    @Override
    public int hashCode() {
        // Combines the two hashes, e.g. (19 * 5 + h(source)) * 19 + h(target). A null type
        // contributes 0.
        int hash = 5;
        hash = 19 * hash + Objects.hashCode(this.source);
        hash = 19 * hash + Objects.hashCode(this.target);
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
        final Transition other = (Transition) obj;
        if (!Objects.equals(this.source, other.source)) {
            return false;
        }
        if (!Objects.equals(this.target, other.target)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return source + " -> " + target + " (" + converter.getClass() + ")";
    }
}
