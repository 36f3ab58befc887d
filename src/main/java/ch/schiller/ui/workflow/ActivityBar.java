/*
 * Builds a side bar of two stacked panes from JavaFX properties. Setting the activity rebuilds the
 * top pane with one clickable entry per view of that activity. Setting the view rebuilds the
 * bottom pane with the view's actions followed by the activity's actions. Each entry keeps itself
 * current through bindings and listeners on the view or action it shows. The listeners added to
 * those longer-lived objects are stored as cleanup tasks, and each rebuild runs them before
 * creating new entries. Action entries use a private pane type that maps active and alert flags to
 * CSS pseudo-classes and blinks the alert flag while an alert is on.
 */
package ch.schiller.ui.workflow;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ui.IApplicationWindow;

import java.util.ArrayList;
import java.util.List;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.BooleanPropertyBase;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.css.PseudoClass;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

/**
 * Views install themselves in the ActivityBar and get displayed there. ActivityBar consists of two {@link javafx.scene.layout.Pane}s. First
 * displays available {@link ActivityView}s, the second displays the {@link ActivityAction}s of the
 * active {@link ActivityView} and of the active {@link Activity}.
 */
public final class ActivityBar extends BorderPane {

    /**
     * Marks the view entry whose view is in the Running state.
     */
    private static final PseudoClass ACTIVE = PseudoClass.getPseudoClass("active");
    private final VBox activityViews;
    private final VBox viewActions;
    private final ObjectProperty<Activity<?>> activityProperty = new SimpleObjectProperty<>();
    private final ObjectProperty<ActivityView> activityViewProperty = new SimpleObjectProperty<>();
    private final boolean useTooltips;
    /**
     * Listener removals for the entries currently shown in each pane; without them, replaced
     * entries would keep reacting to views and actions that outlive them.
     */
    private final List<Runnable> viewEntryCleanups = new ArrayList<>();
    private final List<Runnable> actionEntryCleanups = new ArrayList<>();

    /**
     * When useTooltips is false, no tooltip is installed on the graphics of either pane's entries.
     */
    public ActivityBar(final boolean useTooltips) {
        this.useTooltips = useTooltips;
        this.activityViews = new VBox();
        setTop(activityViews);
        this.viewActions = new VBox();
        setBottom(viewActions);

        getStyleClass().add("activity-bar");

        // An invalidation listener fires only when the property becomes invalid, and setting the
        // same reference again does not invalidate it. Both rebuild methods read the property they
        // react to, which makes it valid again so the next change triggers another rebuild. The
        // action pane is rebuilt only from the view property, so the activity must be set before
        // the view for the bottom pane to list that activity's actions.
        this.activityProperty.addListener((InvalidationListener) e -> rebuildViewBar());
        this.activityViewProperty.addListener((InvalidationListener) e -> rebuildActionBar());
    }

    /**
     * Set the active {@link Activity}.
     * @param activity the {@link Activity} to set.
     */
    public void setActivity(final Activity activity) {
        activityProperty.set(activity);
    }

    /**
     * Get the active {@link Activity} property.
     * @return the {@link Activity} property.
     */
    public ObjectProperty<Activity<?>> activityProperty() {
        return activityProperty;
    }

    /**
     * Get the currently set {@link Activity}.
     * @return the current {@link Activity}.
     */
    public Activity getActivity() {
        return activityProperty.get();
    }

    /**
     * Set the active {@link ActivityView}.
     * @param view the {@link ActivityView}.
     */
    public void setActivityView(final ActivityView view) {
        activityViewProperty.set(view);
    }

    /**
     * Get the active {@link ActivityView} property.
     *
     * @return the property.
     */
    public ObjectProperty<ActivityView> activityViewProperty() {
        return activityViewProperty;
    }

    /**
     * Get the active {@link ActivityView}.
     *
     * @return the active {@link ActivityView}.
     */
    public ActivityView getActivityView() {
        return activityViewProperty.get();
    }

    /* rebuild the first pane */
    private void rebuildViewBar() {
        // Cleanups run while the old listeners are still registered; the list is then emptied so
        // no removal runs twice.
        viewEntryCleanups.forEach(Runnable::run);
        viewEntryCleanups.clear();
        activityViews.getChildren().clear();

        // A null activity leaves the top pane empty.
        if (activityProperty.get() != null) {
            for (final ActivityView activityView : activityProperty.get().getActivityViews()) {
                final Node node = createViewEntry(activityView);
                activityViews.getChildren().add(node);
            }
        }
    }

    /* rebuild the second pane */
    private void rebuildActionBar() {
        actionEntryCleanups.forEach(Runnable::run);
        actionEntryCleanups.clear();
        viewActions.getChildren().clear();

        // View actions are added before activity actions, so they appear above them; a null view
        // or activity contributes nothing.
        if (activityViewProperty.get() != null) {
            for (final ActivityAction viewAction : activityViewProperty.get().getViewActions()) {
                final Node node = createActionEntry(viewAction);
                viewActions.getChildren().add(node);
            }
        }

        if (activityProperty.get() != null) {
            for (final ActivityAction viewAction : activityProperty.get().getViewActions()) {
                final Node node = createActionEntry(viewAction);
                viewActions.getChildren().add(node);
            }
        }
    }

    /*
     * create an instance in the presentation bar
     */
    private Node createActionEntry(final ActivityAction action) {
        Node entry;

        // A presentable action supplies its own node, but it still receives the style class and
        // the disable and visibility bindings below.
        if (action instanceof IActionBarPresentable) {
            entry = ((IActionBarPresentable) action).getNode();
        }
        else {
            entry = createEntry(action);
        }

        entry.getStyleClass().add("activitybar-action-item");
        entry.disableProperty().bind(action.disabledProperty());
        entry.visibleProperty().bind(action.visibleProperty());
        // Managed follows visible, so a hidden entry takes no space in the VBox instead of leaving
        // a gap.
        entry.managedProperty().bind(action.visibleProperty());

        // A presentable action gets this click handler only when actAsButton returns true;
        // otherwise no handler is set here.
        if (!(action instanceof IActionBarPresentable) || ((IActionBarPresentable) action).actAsButton()) {
            entry.setOnMouseClicked(e -> {
                // The bar is closed before the action runs. The event takes its source from the
                // mouse event and has the entry as target, and consuming the click keeps it from
                // reaching parent nodes.
                ServiceLookup.lookup(IApplicationWindow.class).closeActivityBar();
                action.handle(new ActionEvent(e.getSource(), entry));
                e.consume();
            });
        }

        return entry;

    }

    private Node createEntry(final ActivityAction action) {
        final ActionBorderPane box = new ActionBorderPane();
        box.setPickOnBounds(true);
        box.setMouseTransparent(false);
        // Binding calls the box's lazy property getters, so both properties are created here.
        box.activeProperty().bind(action.activeProperty());
        box.alertActiveProperty().bind(action.alertProperty());

        // Replaces the box's style classes with the action's and mirrors later changes; the item
        // class added in createActionEntry goes into this same list.
        Bindings.bindContent(box.getStyleClass(), action.getStyleClass());

        Label label = new Label();
        label.textProperty().bind(action.textProperty());
        box.setLeft(label);

        // On each text change, a fresh label bound to the text replaces the left node.
        final InvalidationListener textListener = o -> {
            Label newLabel = new Label();
            newLabel.textProperty().bind(action.textProperty());
            box.setLeft(newLabel);
        };
        action.textProperty().addListener(textListener);
        actionEntryCleanups.add(() -> action.textProperty().removeListener(textListener));

        // The listener reads the current graphic rather than using newValue; both give the same
        // node.
        box.setRight(action.graphicProperty().get());
        final ChangeListener<Node> graphicListener = (observable, oldValue, newValue) ->
                box.setRight(action.graphicProperty().get());
        action.graphicProperty().addListener(graphicListener);
        actionEntryCleanups.add(() -> action.graphicProperty().removeListener(graphicListener));

        if (useTooltips) {
            Tooltip tooltip = new Tooltip();
            tooltip.textProperty().bind(action.textProperty());

            // Moves the tooltip from the old graphic to the new one, so it always sits on the
            // displayed icon.
            final ChangeListener<Node> tooltipListener = (observable, oldValue, newValue) -> {
                Tooltip.uninstall(oldValue, tooltip);
                Tooltip.install(newValue, tooltip);
            };
            action.graphicProperty().addListener(tooltipListener);
            actionEntryCleanups.add(() -> action.graphicProperty().removeListener(tooltipListener));
            Tooltip.install(action.getGraphic(), tooltip);
        }
        return box;
    }

    /*
     * create an instance in an activity bar
     */
    private Node createViewEntry(final ActivityView view) {
        final BorderPane entry = new BorderPane();
        entry.setPickOnBounds(true);
        entry.setMouseTransparent(false);

        Label label = new Label();
        label.textProperty().bind(view.displayNameProperty());
        entry.setLeft(label);

        final InvalidationListener nameListener = o -> {
            Label newLabel = new Label();
            newLabel.textProperty().bind(view.displayNameProperty());
            entry.setLeft(newLabel);
        };
        view.displayNameProperty().addListener(nameListener);
        viewEntryCleanups.add(() -> view.displayNameProperty().removeListener(nameListener));
        // The view's graphic sits on the right and is replaced by the listener below whenever it
        // changes.
        entry.setRight(view.graphicProperty().getValue());

        Tooltip tooltip = new Tooltip();
        tooltip.textProperty().bind(view.displayNameProperty());

        // The right node is always updated, but the tooltip is moved only when tooltips are
        // enabled.
        final ChangeListener<Node> viewGraphicListener = (observable, oldValue, newValue) -> {
            entry.setRight(view.graphicProperty().get());
            if (useTooltips) {
                Tooltip.uninstall(oldValue, tooltip);
                Tooltip.install(newValue, tooltip);
            }
        };
        view.graphicProperty().addListener(viewGraphicListener);
        viewEntryCleanups.add(() -> view.graphicProperty().removeListener(viewGraphicListener));

        if (useTooltips) {
            Tooltip.install(view.graphicProperty().get(), tooltip);
        }

        // The id comes from the view type key, so stylesheets can select the entry for a given
        // view type.
        entry.setId(view.getViewType().getKey());
        entry.getStyleClass().add("activitybar-view-item");
        // The initial pseudo-class must be set here because the state listener only reacts to
        // later changes.
        entry.pseudoClassStateChanged(ACTIVE, view.activityViewStateProperty().get() == EActivityViewState.Running);

        // The window is looked up once when the entry is built and reused by every click.
        final IApplicationWindow root = ServiceLookup.lookup(IApplicationWindow.class);

        // While the window is busy, clicks are swallowed. Otherwise the activity current at click
        // time, not at build time, activates the view, and only then is the bar closed.
        entry.setOnMouseClicked(e -> {
            if (root.isBusy()) {
                e.consume();
                return;
            }
            activityProperty.get().activateView(view);
            root.closeActivityBar();
            e.consume();
        });

        entry.disableProperty().bind(view.disableProperty());
        // Visibility follows the view's selectable flag, and managed follows visibility, so
        // unselectable views take no space.
        entry.visibleProperty().bind(view.selectableProperty());
        entry.managedProperty().bind(entry.visibleProperty());

        final ChangeListener<EActivityViewState> stateListener = (observable, oldValue, newValue) -> entry
                .pseudoClassStateChanged(ACTIVE, newValue == EActivityViewState.Running);
        view.activityViewStateProperty().addListener(stateListener);
        viewEntryCleanups.add(() -> view.activityViewStateProperty().removeListener(stateListener));

        return entry;
    }

    /**
     * Border pane whose active and alert flags drive the active and alert CSS pseudo-classes.
     * alertActive is the bound input, and alert is the blinking output shown through CSS.
     */
    private static class ActionBorderPane extends BorderPane {

        private static final Duration ALERT_INTERVAL = Duration.millis(500);
        private static final PseudoClass ACTIVE_PSEUDOCLASS = PseudoClass.getPseudoClass("active");
        private static final PseudoClass ALERT_PSEUDOCLASS = PseudoClass.getPseudoClass("alert");
        private final BooleanProperty alertActive = new SimpleBooleanProperty(false);
        private BooleanProperty active;
        private BooleanProperty alert;
        private Timeline alertAnimation;

        public ActionBorderPane() {
            // Example: when alertActive goes from false to true, alert is set to true and a
            // Timeline toggles it every 500 ms indefinitely, so the pseudo-class flips every half
            // second. When alertActive goes back to false, the timeline stops and alert is
            // cleared. A ChangeListener ignores a repeated true, so this path never starts a
            // second timeline while one runs.
            this.alertActive.addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
                if (newValue) {
                    alertProperty().set(true);
                    alertAnimation = new Timeline(new KeyFrame(ALERT_INTERVAL, event -> switchAlert()));
                    alertAnimation.setCycleCount(Animation.INDEFINITE);
                    alertAnimation.play();
                }
                else if (alertAnimation != null) {
                    alertAnimation.stop();
                    alert.set(false);
                }
            });
        }

        /**
         * Indicates whether this action is active.
         *
         * @param active the active.
         */
        public final void setActive(final boolean active) {
            this.activeProperty().set(active);
        }

        public final boolean isActive() {
            // The property is created lazily; null means it was never requested and reads as
            // false.
            return this.active == null ? false : this.active.get();
        }

        public final BooleanProperty activeProperty() {
            if (active == null) {
                // invalidated runs on every change, including changes made through a binding,
                // keeping the pseudo-class in step with the value.
                active = new BooleanPropertyBase(false) {

                    @Override
                    protected void invalidated() {
                        pseudoClassStateChanged(ACTIVE_PSEUDOCLASS, get());
                    }

                    @Override
                    public Object getBean() {
                        return ActionBorderPane.this;
                    }

                    @Override
                    public String getName() {
                        return "active";
                    }
                };
            }
            return active;
        }

        public final void setAlert(final boolean alert) {
            this.alertProperty().set(alert);
        }

        public final boolean isAlert() {
            // Same lazy rule as isActive: an alert property that was never created reads as false.
            return this.alert == null ? false : this.alert.get();
        }

        public final BooleanProperty alertProperty() {
            if (alert == null) {
                alert = new BooleanPropertyBase(false) {

                    @Override
                    protected void invalidated() {
                        pseudoClassStateChanged(ALERT_PSEUDOCLASS, get());
                    }

                    @Override
                    public Object getBean() {
                        return ActionBorderPane.this;
                    }

                    @Override
                    public String getName() {
                        return "alert";
                    }
                };
            }
            return alert;
        }

        public final BooleanProperty alertActiveProperty() {
            return this.alertActive;
        }

        private void switchAlert() {
            // The toggle is queued on the JavaFX application thread, so it runs after the current
            // keyframe handler returns.
            Platform.runLater(() -> setAlert(!alertProperty().get()));
        }
    }

}
