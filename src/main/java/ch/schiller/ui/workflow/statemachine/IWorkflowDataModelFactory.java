/*
 * Supplies the data model an activity receives when it is first created, chosen by its activity
 * type.
 */
package ch.schiller.ui.workflow.statemachine;

import ch.schiller.ui.workflow.ActivityType;
import ch.schiller.ui.workflow.WorkflowDataModel;

/**
 * This factory creates {@link WorkflowDataModel} objects.
 */
@FunctionalInterface
public interface IWorkflowDataModelFactory {
    WorkflowDataModel createDataModel(ActivityType activityType);
}
