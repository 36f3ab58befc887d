/*
 * Shows a workflow's activities as numbered labels on the left and the current activity's actions
 * on the right. Setting the workflow rebuilds the labels, and clicking a label asks the workflow
 * to activate that activity. Setting the activity moves the listeners to the new activity and
 * binds activityView to its current view. The action bar is rebuilt from scratch whenever the
 * activity, its view, or either action list changes.
 */
package ch.schiller.ui.workflow;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;

/**
 * A presentation Node which shows the navigation position and available actions of a
 * workflow.
 */
public final class NavigationBar extends BorderPane {

	/**
	 * Both boxes are created in build(), so they are null until the constructor has run.
	 */
	private HBox navigationItemBox;
	private HBox actionItemBox;

	private final ObjectProperty<Workflow<?>> workflow = new SimpleObjectProperty<>();
	private final ObjectProperty<Activity<?>> activity = new SimpleObjectProperty<>();
	/**
	 * This is bound to the activity's current view rather than set directly; calling set on it
	 * while it is bound throws.
	 */
	private final ObjectProperty<ActivityView> activityView = new SimpleObjectProperty<>();
	
	/** show or hide the navigation items of the action bar */
	private final BooleanProperty showNavigationBar = new SimpleBooleanProperty(true);

	/**
	 * A single shared instance is used so that removeListener can detach it from old lists by
	 * identity; a new lambda each time would never match.
	 */
	private final InvalidationListener actionListChangeListener = (o) -> rebuildActionBar();

	/**
	 * Creates a new navigation bar and builds its navigation and action sections.
	 */
	public NavigationBar() {
		build();
	}

	private void build() {
		getStyleClass().add("navigation-bar");

		// navigation section
		navigationItemBox = new HBox();
		// Binding managed as well as visible makes the hidden box give up its layout space.
		navigationItemBox.visibleProperty().bind(showNavigationBar);
		navigationItemBox.managedProperty().bind(showNavigationBar);
		navigationItemBox.getStyleClass().add("navigation-section");
		setLeft(navigationItemBox);

		actionItemBox = new HBox();
		actionItemBox.setAlignment(Pos.CENTER);
		actionItemBox.getStyleClass().add("action-section");
		setRight(actionItemBox);

		// rebuild the navigation items whenever the workflow changes
		workflow.addListener((InvalidationListener) (e) -> rebuildNavigationBar());

		// The steps run in order: detach from the old activity, rebuild, then attach to the new
		// one. Inside this listener activity.get() already returns newValue, so rebuildActionBar
		// shows the new activity's actions.
		activity.addListener((ChangeListener<Activity<?>>) (observable, oldValue, newValue) -> {
			if (oldValue != null) {
				oldValue.activityActions.removeListener(actionListChangeListener);
				activityView.unbind();
			}
			rebuildActionBar();
			if (newValue != null) {
				newValue.activityActions.addListener(actionListChangeListener);
				// When the bound view differs from the previous one, this binding fires the
				// activityView listener, which rebuilds the bar again and moves the shared
				// listener to the new view's navigation actions.
				activityView.bind(newValue.currentViewProperty());
			}
		});

		// The shared listener is kept on the navigation-action list of the current view only.
		activityView.addListener((ChangeListener<ActivityView>) (observable, oldValue, newValue) -> {
			if (oldValue != null)
				oldValue.getNavigationActions().removeListener(actionListChangeListener);
			rebuildActionBar();
			if (newValue != null)
				newValue.getNavigationActions().addListener(actionListChangeListener);
		});
	}

	/**
	 * @return the workflow property
	 */
	public ObjectProperty<Workflow<?>> workflowProperty() {
		return workflow;
	}
	
	/**
	 * @return the show navigation bar property
	 */
	public BooleanProperty showNavigationBarProperty() {
		return showNavigationBar;
	}

	/**
	 * @return the workflow
	 */
	public Workflow getWorkflow() {
		return workflow.get();
	}

	/**
	 * @param workflow the workflow to set
	 */
	public void setWorkflow(Workflow workflow) {
		this.workflow.set(workflow);
	}

	/**
	 * @return the activity property
	 */
	public ObjectProperty<Activity<?>> activityProperty() {
		return activity;
	}

	/**
	 * @return the activity
	 */
	public Activity getActivity() {
		return activity.get();
	}

	/**
	 * @param activity the activity to set
	 */
	public void setActivity(Activity activity) {
		this.activity.set(activity);

	}

	private void rebuildNavigationBar() {
		navigationItemBox.getChildren().clear();

		if (workflow.get() != null)
			workflow.get().getWorkflowActivities().forEach(act -> addNavigationItem(act));

	}

	private void addNavigationItem(final Activity<?> activity) {
		// The number is 1-based because it counts the children before this label is added: the
		// first activity gets "1" and the third gets "3".
		final Label label = new Label(String.valueOf(navigationItemBox.getChildren().size() + 1));
		label.setId(activity.getActivityType().getClass().getSimpleName());
		label.setGraphic(activity.getGraphics());
		label.getStyleClass().add("navigation-item");
		// An event filter runs in the capture phase, so a click on the label's graphic also
		// navigates.
		label.addEventFilter(MouseEvent.MOUSE_CLICKED, event -> {
			navigateToActivity(activity);
		});

		// add a listener to the activity state and add a class to the label when sets to
		// running
		activity.activityStateProperty()
				.addListener((ChangeListener<EActivityState>) (observable, oldState, newState) -> {
					// Only RUNNING adds the "active" class, and every other state removes it. The
					// listener reacts only to later changes, so the current state is checked once
					// below.
					if (newState == EActivityState.RUNNING)
						label.getStyleClass().add("active");
					else
						label.getStyleClass().remove("active");
				});

		// scan if the activity state is running and then add the class, too
		if (activity.getActivityState() == EActivityState.RUNNING)
			label.getStyleClass().add("active");

		navigationItemBox.getChildren().add(label);
	}

	/**
	 * @param activity the activity to which the workflow should be navigated
	 */
	private void navigateToActivity(final Activity activity) {
		// activateActivity returns false when the current activity refuses to stop, and in that
		// case nothing changes.
		workflow.get().activateActivity(activity);
	}

	private void rebuildActionBar() {
		actionItemBox.getChildren().clear();

		if (activity.get() != null) {
			// The actions are copied into a new list so that adding the view's actions and sorting
			// leaves the activity's own list untouched.
			final List<ActivityAction> actions = new ArrayList<>(activity.get().getActivityActions());

			if (activity.get().currentViewProperty().get() != null) {
				actions.addAll(activity.get().currentViewProperty().get().getNavigationActions());
			}

			// List.sort is stable, so when positions are equal the activity's actions stay ahead
			// of the view's actions.
			actions.sort(Comparator.comparing(ActivityAction::getPosition));

			for (final ActivityAction action : actions) {
				actionItemBox.getChildren().add(createActionEntry(action));
			}
		}
	}

	/**
	 * An IActionBarPresentable supplies its own node. Any other action gets a Button whose text
	 * and graphic stay bound to the action.
	 */
	private Node createActionEntry(final ActivityAction action) {
		final Node entry;

		if(action instanceof IActionBarPresentable) {
			entry = ((IActionBarPresentable) action).getNode();
		} else {
			final Button actionButton = new Button();
			actionButton.textProperty().bind(action.textProperty());
			actionButton.graphicProperty().bind(action.graphicProperty());
			entry = actionButton;
		}
		
		
		final ObservableList<String> styles = action.getStyleClass();
		styles.addListener((ListChangeListener<String>) change -> {
			// Removed and added style classes are mirrored onto the entry, so changes to the
			// action's styles after creation stay in sync.
			while (change.next()) {
				if (change.wasPermutated() || change.wasUpdated())
					return;
				entry.getStyleClass().removeAll(change.getRemoved());
				entry.getStyleClass().addAll(change.getAddedSubList());
			}
		});
		entry.getStyleClass().add("action-item");
		// The existing styles are copied once here; the listener above handles every later change.
		entry.getStyleClass().addAll(styles);
		entry.disableProperty().bind(action.disabledProperty());
		entry.visibleProperty().bind(action.visibleProperty());
		// Binding managed to visibility lets hidden actions free their space in the bar.
		entry.managedProperty().bind(action.visibleProperty());
		
		// A Button uses onAction, which also fires from the keyboard, while other nodes react only
		// to mouse clicks. The handler is called with a null event, and the UI event is consumed.
		if(!(action instanceof IActionBarPresentable) || ((IActionBarPresentable) action).actAsButton()) {
			if (entry instanceof Button) {

				((ButtonBase) entry).setOnAction((event) -> {
					action.handle(null);
					event.consume();
				});
			} else {
				entry.setOnMouseClicked((event) -> {
					action.handle(null);
					event.consume();
				});
			}
		}
		
		

		return entry;
	}

}
