/*
 * Activities A and B share the workflow's single log and are added in the order A then B. That
 * order is the one the navigator follows when WorkflowTest asks for the next activity.
 */
package ch.schiller.ui.workflow;

import ch.schiller.ui.workflow.RecordingActivity.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Workflow of a test host: activity A with views A1 and A2, then activity B with view B1, all
 * recording into one log.
 */
final class TwoStepWorkflow extends Workflow<WorkflowDataModel> {

    enum Step implements ActivityType {
        A, B
    }

    /**
     * Tests read and clear this list to compare the lifecycle order.
     */
    final List<String> log = new ArrayList<>();
    final RecordingActivity<WorkflowDataModel> a = new RecordingActivity<>(Step.A, log, View.A1, View.A2);
    final RecordingActivity<WorkflowDataModel> b = new RecordingActivity<>(Step.B, log, View.B1);

    TwoStepWorkflow() {
        super(() -> {
        });
        workflowActivities.addAll(a, b);
    }
}
