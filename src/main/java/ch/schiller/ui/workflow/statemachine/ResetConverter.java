/*
 * Resets both data models; it is the converter used by two-argument transitions, including the one
 * built at start.
 */
package ch.schiller.ui.workflow.statemachine;

import ch.schiller.ui.workflow.WorkflowDataModel;

final class ResetConverter implements IActivityModelConverter<WorkflowDataModel, WorkflowDataModel> {

    @Override
    public void convert(WorkflowDataModel inputDataModel, WorkflowDataModel outputDataModel) {
        // The input is null when no activity was current.
        if (inputDataModel != null) {
            inputDataModel.reset();
        }
        if (outputDataModel != null) {
            outputDataModel.reset();
        }
    }

}
