package ch.schiller.ui.workflow;

import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;

/**
 * Workflows are used to model the workflow within an application. A workflow
 * has a linear set of activities. The workflow takes care, that at any time
 * only one activity is active.
 * 
 * @param <T> The data model object which is read and written by the activities
 * 
 */
public abstract class Workflow<T extends WorkflowDataModel> {
	private final ObjectProperty<Node> infoNode = new SimpleObjectProperty<>();
	
	protected final ObservableList<Activity<T>> workflowActivities = FXCollections.observableArrayList();
	
	private final ObjectProperty<Activity<T>> currentActivityProperty = new SimpleObjectProperty<>();
	
	private final WorkflowNavigator navigator = new WorkflowNavigator();
	
	/**
	 * Whether the workflow is displayed or hidden
	 */
	private final BooleanProperty displayed = new SimpleBooleanProperty();
	
	/** contains all activities which were visited up to now during this workflow run */
	private final Set<Activity> visitedDuringThisRun = new HashSet<>();
	
	/** data model object which is used within the workflow */
	private final T dataModel;
	
	public Workflow(final T dataModel) {
		this.dataModel = dataModel;
		// The current activity is paused or resumed to follow the displayed flag.
		displayed.addListener((InvalidationListener) o -> {
			if(currentActivityProperty.get() != null) {
				if(displayed.get())
					currentActivityProperty.get().resume();
				else
					currentActivityProperty.get().pause();
			}
		});
	}

	/**
	 * Called whenever the activity list changes. Will start a new activity if none is active
	 * and stop the current one if the list is empty
	 */
	private void activityListChanged() {
		// The first activity is started only when none is active; adding activities later leaves
		// the running one in place.
		if(currentActivityProperty.get() == null && !workflowActivities.isEmpty()) {
			activateActivity(workflowActivities.get(0));
		} else if(workflowActivities.isEmpty()) {
			// An empty list deactivates the current activity. If that activity refuses to stop, it
			// stays current.
			activateActivity(null);
		}
	}
	
	public BooleanProperty displayedProperty() {
		return displayed;
	}
	
	public T getDataModel() {
		return dataModel;
	}
	
	public Navigator getNavigator() {
		return navigator;
	}
	
	/**
	 * Returns false when the current activity refuses to stop; it then stays current and is
	 * resumed again if displayed.
	 */
	public boolean activateActivity(final Activity<T> activity) {
		final Activity<T> current = currentActivityProperty().get();
		// already active
		if(current == activity)
			return true;
		if(current != null) {
			// Activities are only resumed while displayed, so pausing is needed only then.
			if(displayed.get())
				current.pause();
			final boolean successfullyStopped = current.stop();
			if(successfullyStopped == false) {
				// "unpause" the stopped activity
				if(displayed.get())
					current.resume();
				return false;
			}
		}
		if(activity != null) {
			boolean reset = false;
			// Only a stopped activity is restarted. Its state is reset only on its first visit in
			// this run, so going back keeps earlier input.
			if(activity.activityStateProperty().get() == EActivityState.STOPPED) {
				reset = !visitedDuringThisRun.contains(activity);
				activity.restart(reset);
			}
				
			// Created lazily, once, with the data model and this workflow's navigator.
			if(activity.isInitialised() == false)
				activity.create(dataModel, navigator);
			activity.start();
			infoNode.unbind();
			infoNode.bind(activity.infoNodeProperty());
			currentActivityProperty.set(activity);
			visitedDuringThisRun.add(activity);
			
			if(displayed.get())
				activity.resume();
		} else {
			currentActivityProperty.set(null);
			infoNode.unbind();
			// The property must be unbound first, because setting a bound property throws.
			infoNode.set(null);
		}
		return true;
	}
	
	public void start() {
		// List changes before start() activate nothing; from here on every change re-checks the
		// active activity.
		workflowActivities.addListener((ListChangeListener<Activity<T>>)c -> activityListChanged());
		activityListChanged();
	}
	
	public void restart() {
		// Clearing the visited set makes each activity reset on its next restart.
		visitedDuringThisRun.clear();
		activateActivity(workflowActivities.isEmpty() ? null : workflowActivities.get(0));
	}
	
	/**
	 * Destroys the workflow: the current activity is paused and stopped if needed,
	 * then every activity that is no longer NEW is destroyed in list order.
	 * 
	 * @throws IllegalStateException if an activity is not DESTROYED after its destruction
	 */
	public void destroy() {
		// try to stop current activity
		final Activity activity = currentActivityProperty.get();
		if(activity != null) {
			if(activity.getActivityState() == EActivityState.RUNNING)
				activity.pause();
			// Stop is called only from PAUSED or STARTED.
			if(activity.getActivityState() == EActivityState.PAUSED
					|| activity.getActivityState() == EActivityState.STARTED)
				activity.stop();
		}
		workflowActivities.forEach(a -> {
			// NEW activities were never created and are skipped.
			if(a.getActivityState() != EActivityState.NEW) {
				a.destroy();
				if(a.getActivityState() != EActivityState.DESTROYED)
					throw new IllegalStateException("Activity state after onDestroy must be DESTROYED. Did you forget to call super.onDestroy()?");
			}
		});
	}
	
	/**
	 * At this point the workflow could check if it is allowed
	 * to close the Workflow. E.g. the user wants to quit the
	 * application during the workflow.
	 * 
	 * By default all workflows can be closed
	 * 
	 * @return true if it is allowed to close the workflow, else false
	 */
	public boolean allowedToClose() {
		return true;
	}
	
	public ObservableList<Activity<T>> getWorkflowActivities() {
		// Read-only view; subclasses change the list through the protected field.
		return FXCollections.unmodifiableObservableList(workflowActivities);
	}
	
	public Activity<T> getCurrentActivity() {
		return currentActivityProperty.get();
	}
	
	public ReadOnlyObjectProperty<Activity<T>> currentActivityProperty() {
		return currentActivityProperty;
	}
	
	public ReadOnlyObjectProperty<Node> infoNodeProperty() {
		return infoNode;
	}
	
	/**
	 * Simple navigator implementation which creates a linear workflow
	 *
	 */
	private final class WorkflowNavigator implements Navigator {
		@Override
		public ActivityType getNextActivity() {
			final int index = getWorkflowActivities().indexOf(getCurrentActivity());
			// Null when no activity is current, or when the current one is the last.
			if(index == -1 || index == getWorkflowActivities().size() - 1)
				return null;
			else
				return getWorkflowActivities().get(index + 1).getActivityType();
		}

		@Override
		public void navigateBack() {
			final int index = getWorkflowActivities().indexOf(getCurrentActivity());
			if(index == 0)
				return;
			else {
				this.navigateToActivity(getWorkflowActivities().get(index - 1).getActivityType());
			}
		}

		@Override
		public void navigateToActivity(final ActivityType activityType) {
			// Throws NoSuchElementException for a type with no activity.
			Workflow.this.activateActivity(lookupActivity(activityType));
		}

		@Override
		public void navigateTo(final ViewType vt) {
			final Activity<T> currentActivity = currentActivityProperty().get();
			if(currentActivity == null)
				throw new IllegalStateException("No activity active");
			currentActivity.activateView(lookupView(currentActivity, vt));
		}

		@Override
		public void navigateTo(final ActivityType activityType, final ViewType vt) {
			final Activity<T> targetActivity = lookupActivity(activityType);
			if(!Objects.equals(targetActivity, currentActivityProperty.get())) {
				// The view is selected before activation, so the target starts on the requested
				// view.
				targetActivity.activateView(lookupView(targetActivity, vt));
				Workflow.this.activateActivity(targetActivity);
			} else {
				navigateTo(vt);
			}
		}
		
		private Activity<T> lookupActivity(final ActivityType activityType) {
			for(final Activity<T> activity : getWorkflowActivities()) {
				// Compared by identity, which suits enum constants.
				if(activity.getActivityType() == activityType)
					return activity;
			}
			throw new NoSuchElementException(String.format("The current workflow has no activity for the given type %s", activityType));
		}
		
		private ActivityView lookupView(final Activity<T> activity, final ViewType vt) {
			for(final ActivityView view : activity.getActivityViews()) {
				if(view.getViewType() == vt)
					return view;
			}
			throw new NoSuchElementException(String.format("The activity %s has no view for the given type %s", activity.getActivityType(), vt.getDisplayName()));
		}
	}
}
