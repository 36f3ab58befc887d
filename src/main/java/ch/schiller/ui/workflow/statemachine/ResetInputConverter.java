/*
 * Resets only the source activity's data model and leaves the target model untouched.
 */
package ch.schiller.ui.workflow.statemachine;

import ch.schiller.ui.workflow.WorkflowDataModel;

public class ResetInputConverter implements IActivityModelConverter<WorkflowDataModel, WorkflowDataModel> {

    @Override
    public void convert(WorkflowDataModel inputDataModel, WorkflowDataModel outputDataModel) {
        // Skipped when no activity was current.
        if (inputDataModel != null) {
            inputDataModel.reset();
        }
    }

}
