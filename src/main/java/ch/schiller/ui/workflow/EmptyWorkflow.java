/*
 * A Workflow built on a private data model whose reset does nothing, so it carries no workflow
 * data.
 */
package ch.schiller.ui.workflow;

public final class EmptyWorkflow extends Workflow<WorkflowDataModel> {

    /**
     * Workflow data model that gets ignored.
     *
     */
    private static final class EmptyDataModel implements WorkflowDataModel {

        @Override
        public void reset() {

        }
    }

    public EmptyWorkflow() {
        super(new EmptyDataModel());
    }
}
