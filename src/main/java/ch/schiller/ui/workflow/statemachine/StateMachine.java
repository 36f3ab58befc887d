package ch.schiller.ui.workflow.statemachine;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.configurableaction.ActivityConfigElement;
import ch.schiller.services.IShutdown;
import ch.schiller.ui.IApplicationWindow;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.ActivityType;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.EActivityState;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;
import ch.schiller.ui.workflow.WorkflowDataModel;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Cursor;
import javafx.scene.Node;

/**
 * Executes workflows. A workflow is a sequence of {@link Activity}s performed by the user to complete a task.
 * Activities can  switch between each other. The possible tasks of each activity to perform are grouped in
 * {@link ActivityView}s.
 */
public final class StateMachine {

    /**
     * All transitions allowed on the statemachine.
     */
    private final Set<Transition> allowedTransitions;

// ------------------------------------------------------------------------
// internal area
// ------------------------------------------------------------------------

    private final ObjectProperty<Node> infoNode = new SimpleObjectProperty<>();

    /**
     * List of the currently registered activities.
     */
    private final ObservableList<Activity<? extends WorkflowDataModel>> activities = FXCollections.observableArrayList();

    /**
     * The current active activity.
     */
    private final ObjectProperty<Activity<? extends WorkflowDataModel>> currentActivity = new SimpleObjectProperty<>();

    /**
     * The type of the last activated initial activity of the current activity history.
     * Will be set on {@link #start(InitialActivityType, List)} with the initial startup activity and reset with {@link #stop()}.
     */
    private final ObjectProperty<ActivityType> initialActivityType = new SimpleObjectProperty<>();

    /**
     * The navigator used with the statemachine.
     */
    private final StateMachineNavigator navigator = new StateMachineNavigator();

    /**
     * A stack of all activities that has been visited in chronological order. The current activity is on top.
     * Cleared whenever an initial activity is activated.
     */
    private final Stack<ActivityType> visitedActivities = new Stack<>();

// ------------------------------------------------------------------------
// public area
// ------------------------------------------------------------------------
    /**
     * Create a statemachine. For creating a statemachine a set of {@link Transition}s is needed.
     * To run it, call {@link #start(InitialActivityType, List)}.
     *
     * @param allowedTransitions the allowedTransitions
     */
    public StateMachine(Set<Transition> allowedTransitions) {
        // Stored as given. Transitions are later matched by identity of source and target, and the
        // set holds one entry per source/target pair, because Transition equality ignores the
        // other fields.
        this.allowedTransitions = allowedTransitions;
    }

    /**
     * @return navigator for controlling this statemachine
     */
    public Navigator getNavigator() {
        return navigator;
    }

    /**
     * @return list of currently registered activities
     */
    public ObservableList<Activity<? extends WorkflowDataModel>> getActivities() {
        // Read-only view. Activities are only registered through start and removed through stop.
        return FXCollections.unmodifiableObservableList(activities);
    }

    /**
     * @return the current property
     */
    public ObjectProperty<Activity<? extends WorkflowDataModel>> currentActivityProperty() {
        return currentActivity;
    }

    public ReadOnlyObjectProperty<Node> infoNode() {
        return infoNode;
    }

    /**
     * Starts this StateMachine by activating the given activity. Before calling this method {@link #setAllowedActivities(ActivityType...)}
     * should be called.
     *
     * @param activities      the activities to register
     * @param initialActivity the first activity which should be set up
     */
    public void start(InitialActivityType initialActivity, List<Activity<? extends WorkflowDataModel>> activities) {
        if (ServiceLookup.lookup(IApplicationWindow.class).getHeader() == null) {
            throw new IllegalStateException("A header is required at this point");
        }
        // The header's info node follows this machine's infoNode, which in turn follows the
        // current activity's info node.
        ServiceLookup.lookup(IApplicationWindow.class).getHeader().infoNode().bind(infoNode);
        if (!this.activities.isEmpty()) {
            throw new IllegalStateException("Statemachine is already running!");
        }

        if (!initialActivity.hasPrivilegeExpression().get()) {
            throw new IllegalStateException("User lacking privilege for activity: " + initialActivity);
        }
        this.activities.setAll(activities);

        // Built directly rather than looked up, so no allowed transition from null is needed. Its
        // ResetConverter receives a null input here.
        activateActivity(navigator.findActivity(initialActivity), new Transition(null, initialActivity));
    }

    /**
     * Stops this StateMachine by stopping the current activity and activating none.
     * Will destroy and unregister all registered activities.
     *
     * @return if activity was stopped or no current activity was present
     */
    public boolean stop() {
        // Returns false if the current activity refuses to stop. Nothing is then destroyed and the
        // header stays bound.
        if (!activateActivity(null, null)) {
            return false;
        }
        if (ServiceLookup.lookup(IApplicationWindow.class).getHeader() != null) {
            ServiceLookup.lookup(IApplicationWindow.class).getHeader().infoNode().unbind();
        }
        for (Activity<?> activity : activities) {
            // Activities still NEW were never created and are not destroyed. Any other activity
            // must end in DESTROYED, otherwise this throws before the list is cleared.
            if (activity.getActivityState() != EActivityState.NEW) {
                activity.destroy();
                if (activity.getActivityState() != EActivityState.DESTROYED) {
                    throw new IllegalStateException("Activity state after onDestroy must be DESTROYED. Did you forget to call super.onDestroy()?");
                }
            }
        }

        // An empty list is what lets start run again.
        activities.clear();
        return true;
    }

    /**
     * Define activities which can be navigated.
     *
     * @param activities the allowed activities, if none are given, all activities are allowed
     *
     */
    public void setAllowedActivities(ActivityType... activities) {
        navigator.setAllowedActivities(activities);
    }

    /**
     * @return all activities which can be navigated into unmodifiable Set,  an empty set if nothing is set
     * @see #setAllowedActivities(ActivityType...)
     */
    public Set<ActivityType> getAllowedActivities() {
        return navigator.getAllowedActivities();
    }

    /**
     * @return the type of the last activated {@link InitialActivityType}, <code>null</code> while no activity is active
     */
    public ObjectProperty<ActivityType> initialActivityTypeProperty() {
        return initialActivityType;
    }

    /**
     * Searches for the the first navigateable {@link ViewType} in an array of several {@link ViewType}.
     *
     * @param views an array of view types through that a search will be done if one is available.
     *
     * @return the first available view type, <code>null</code> if none of the given ones is available or there is no current activity.
     */
    public ViewType findFirstNavigateableViewType(ViewType... views) {
        final Activity<?> activity = currentActivity.get();
        if (activity == null) {
            return null;
        }

        // The argument order is the priority. The first view that is configured, enabled and
        // selectable wins.
        for (ViewType viewType : views) {
            // Checked first because findActivityView throws for a view that is not configured.
            if (isViewConfigured(activity, viewType)) {
                ActivityView view = navigator.findActivityView(activity, viewType);
                if (!view.isDisabled() && view.isSelectable()) {
                    return viewType;
                }
            }
        }
        return null;
    }

    /**
     * A view counts as configured if its key appears in either the activity bar or the navigation
     * bar layout. Keys are compared with equals.
     */
    private boolean isViewConfigured(Activity<?> activity, ViewType viewType) {
        if (activity.getActivityBarLayoutSetting() != null) {
            for (ActivityConfigElement element : activity.getActivityBarLayoutSetting().get().getElements()) {
                if (element.getKey().equals(viewType.getKey())) {
                    return true;
                }
            }
        }
        if (activity.getNavigationBarLayoutSetting() != null) {
            for (ActivityConfigElement element : activity.getNavigationBarLayoutSetting().get().getElements()) {
                if (element.getKey().equals(viewType.getKey())) {
                    return true;
                }
            }
        }
        return false;
    }

// ------------------------------------------------------------------------
// internal area
// ------------------------------------------------------------------------
    /**
     * Transitions from the currently active activity to the target activity.
     *
     * @param newActivity the target activity
     * @param transition  the transition leading to the new activity
     *
     * @return <code>false</code> if the current activity refused to stop, otherwise <code>true</code>
     */
    private <T extends WorkflowDataModel> boolean activateActivity(Activity<T> newActivity, Transition transition) {
        // Pause comes before stop. If stop refuses, resume returns the old activity to its running
        // state and nothing else changes.
        boolean successfullyStopped = true;
        Activity<?> current = this.currentActivity.get();
        if (current != null) {
            current.pause();
            successfullyStopped = current.stop();
        }
        if (!successfullyStopped) {
            //Activity changed is aborted
            current.resume();
            return false;
        }

        // Cleared before the new activity starts, so listeners briefly see null between the two
        // activities.
        this.currentActivity.set(null);
        this.infoNode.unbind();
        this.infoNode.set(null);
        // newActivity can be null to reset the application
        if (newActivity != null) {
            // When newActivity is non-null, transition must be non-null too. Its reset flag
            // decides whether a stopped activity starts over.
            if (newActivity.activityStateProperty().get() == EActivityState.STOPPED) {
                //a previously stopped activity is restarted
                newActivity.restart(transition.isResetNeeded());
            }

            // Created only once, with a fresh model from the factory and this machine's navigator.
            if (!newActivity.isInitialised()) {
                //call first time
                ((Activity) newActivity).create(ServiceLookup.lookup(IWorkflowDataModelFactory.class).createDataModel(newActivity.getActivityType()), navigator);
            }
            // convert the data of the previous activity into the data model of the new activity
            transition.getConverter().convert(current == null ? null : current.getDataModel(), newActivity.getDataModel());

            // The converter has already run, so the new activity starts with the converted data.
            newActivity.start();
            newActivity.selectFirstView();
            this.currentActivity.set(newActivity);
            newActivity.resume();
            this.infoNode.bind(newActivity.infoNodeProperty());
            // Entering an initial activity empties the history, so navigateBack never goes past
            // it.
            if (newActivity.getActivityType() instanceof InitialActivityType) {
                this.initialActivityType.set(newActivity.getActivityType());
                visitedActivities.clear();
            }
            // Replaces the top entry instead of adding one. For example, history [A, B] with a
            // replacing transition B to C becomes [A, C].
            if (transition.isReplaceCurrent() && !this.visitedActivities.isEmpty()) {
                this.visitedActivities.pop();
            }
            this.visitedActivities.add(newActivity.getActivityType());
        } else {
            // Stopping leaves no initial type and no history.
            this.initialActivityType.set(null);
            visitedActivities.clear();
        }
        return true;
    }

    /**
     * Internal implementation of the navigator.
     */
    private class StateMachineNavigator implements Navigator {

        /**
         * An empty set means every activity type may be entered.
         */
        private final Set<ActivityType> allowedActivities = new HashSet<>();

    // ------------------------------------------------------------------------
    // Implementation of Navigator
    // ------------------------------------------------------------------------
        @Override
        public void navigateTo(ViewType viewType) {
            // Needs a current activity; the view must be configured and present in it.
            Activity<?> activity = currentActivity.get();
            ActivityView newView = findActivityView(activity, viewType);
            activity.activateView(newView);
        }

        @Override
        public void navigateTo(ActivityType activityType, ViewType viewType) {
            //Shutdown if there are allowed ActivityTypes and the next activity is not included
            if (!allowedActivities.isEmpty() && !allowedActivities.contains(activityType)) {
                shutdown();
                return;
            }

            // Throws before anything changes if no transition from the current type to the target
            // exists.
            Transition transition = findTransitionAllowed(activityType);
            Activity<?> newActivity = findActivity(activityType);
            if (!activateActivity(newActivity, transition)) {
                return;
            }
            ActivityView newView = findActivityView(newActivity, viewType);
            newActivity.activateView(newView);
        }

        @Override
        public void navigateToActivity(ActivityType activityType) {
            //Shutdown if there are allowed ActivityTypes and the next activity is not included
            if (!allowedActivities.isEmpty() && !allowedActivities.contains(activityType)) {
                shutdown();
                return;
            }

            Transition transition = findTransitionAllowed(activityType);
            Activity<?> newActivity = findActivity(activityType);
            activateActivity(newActivity, transition);
        }

        @Override
        public ActivityType getNextActivity() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void navigateBack() {
            //current activity on top of the stack
            if (visitedActivities.size() < 2) {
                return;
            }
            // The current type is on top. With history [Home, A, B] this targets A.
            ActivityType newType = visitedActivities.elementAt(visitedActivities.size() - 2);

            //Shutdown if there are allowed ActivityTypes and the next activity is not included
            if (!allowedActivities.isEmpty() && !allowedActivities.contains(newType)) {
                shutdown();
                return;
            }

            Transition transition = findTransitionAllowed(newType);
            Activity<?> newActivity = findActivity(newType);
            // activateActivity pushes the target again, giving [Home, A, B, A]. The two pops leave
            // [Home, A]. An initial target has already cleared the history, so nothing is popped
            // then.
            if (activateActivity(newActivity, transition) && !(newActivity.getActivityType() instanceof InitialActivityType)) {
                StateMachine.this.visitedActivities.pop();
                StateMachine.this.visitedActivities.pop();
            }
        }
// ------------------------------------------------------------------------
// Implementation of StateMachineNavigator
// ------------------------------------------------------------------------
        /**
         * @return allowed transition with the given activity as target
         */
        private Transition findTransitionAllowed(ActivityType targetType) {
            Activity<?> current = currentActivityProperty().get();
            ActivityType currentType = current == null ? null : current.getActivityType();
            for (Transition transition : allowedTransitions) {
                // Types are compared by identity. A null source matches only while no activity is
                // current.
                if (transition.getSource() == currentType && transition.getTarget() == targetType) {
                    return transition;
                }
            }
            throw new IllegalStateException(MessageFormat.format("It is not allowed to switch from activity {0} to activity {1}", currentType, targetType));
        }

        /**
         * @return the registered activity
         */
        private Activity<?> findActivity(ActivityType activityType) {
            // Types are compared by identity. The first registered activity of a type is used.
            for (Activity<?> activity : getActivities()) {
                if (activity.getActivityType() == activityType) {
                    return activity;
                }
            }
            throw new IllegalStateException(MessageFormat.format("Activity for type {0} is not present", activityType));
        }

        private ActivityView findActivityView(Activity<?> activity, ViewType viewType) {
            if (!isViewConfigured(activity, viewType)) {
                throw new IllegalStateException(MessageFormat.format("Activity view for type {0} is not configured", viewType));
            }
            for (ActivityView activityView : activity.getActivityViews()) {
                if (activityView.getViewType() == viewType) {
                    return activityView;
                }
            }
            throw new IllegalStateException(MessageFormat.format("Activity view for type {0} is not present", viewType));
        }

        /**
         * @see StateMachine#setAllowedActivities(ActivityType...)
         */
        private void setAllowedActivities(ActivityType... allowedActivities) {
            this.allowedActivities.clear();
            // Replaces any earlier selection. Calling this with no arguments lifts the
            // restriction, and duplicate types collapse.
            this.allowedActivities.addAll(Arrays.asList(allowedActivities));
        }

        /**
         * @return all activities which can be navigated into unmodifiable Set, an empty set if nothing is set, never <code>null</code>
         * @see StateMachine#getAllowedActivities()
         */
        private Set<ActivityType> getAllowedActivities() {
            // A read-only view, so it reflects later calls to setAllowedActivities.
            return Collections.unmodifiableSet(allowedActivities);
        }

        /**
         * Deactivates the current activity and shuts the application down immediately.
         */
        private void shutdown() {
            //Show wait cursor
            ServiceLookup.lookup(IApplicationWindow.class).getScene().setCursor(Cursor.WAIT);

            // The result is ignored. Shutdown proceeds even if the current activity refuses to
            // stop.
            activateActivity(null, null);
            ServiceLookup.lookup(IShutdown.class).shutdown(true);
        }
    }
}
