/*
 * Resets only the target activity's data model, leaving the previous activity's model as it was.
 */
package ch.schiller.ui.workflow.statemachine;

import ch.schiller.ui.workflow.WorkflowDataModel;

public class ResetOutputConverter implements IActivityModelConverter<WorkflowDataModel, WorkflowDataModel> {

    @Override
    public void convert(WorkflowDataModel inputDataModel, WorkflowDataModel outputDataModel) {
        // A null target is skipped without error.
        if (outputDataModel != null) {
            outputDataModel.reset();
        }
    }

}
