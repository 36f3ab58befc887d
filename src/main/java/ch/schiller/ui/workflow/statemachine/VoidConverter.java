/*
 * Converter that does nothing, so both data models keep their state across the transition.
 */
package ch.schiller.ui.workflow.statemachine;

import ch.schiller.ui.workflow.WorkflowDataModel;

final class VoidConverter implements IActivityModelConverter<WorkflowDataModel, WorkflowDataModel> {

    @Override
    public void convert(WorkflowDataModel inputDataModel, WorkflowDataModel outputDataModel) {
    }
}
