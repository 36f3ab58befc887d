package ch.schiller.ui.workflow;

/**
 * With a single method, a lambda can serve as the data model.
 */
@FunctionalInterface
public interface WorkflowDataModel {
	/**
	 * Resets the data model to the default values
	 */
	public void reset();
	
}
