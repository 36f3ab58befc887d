package ch.schiller.ui.workflow.statemachine;

import ch.schiller.ui.workflow.ActivityType;

import javafx.beans.binding.BooleanExpression;

/**
 * An {@link ActivityType} which automatically counts as 'home space' for
 * the user. This means, that when going backwards in the workflow, the engine will not navigate further back.
 */
public interface InitialActivityType extends ActivityType {
    BooleanExpression hasOptionExpression();

    /**
     * StateMachine.start throws if this is false at the moment of starting with this activity.
     */
    BooleanExpression hasPrivilegeExpression();

    String getDisplayName();
}
