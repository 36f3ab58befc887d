package ch.schiller.ui.workflow;

import java.util.Optional;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

/**
 * An activity action which first invokes a hook before the activity is changed, changes the activity-view of an
 * activity and then invokes a second hook.
 */
public class NavigationActivityViewAction extends ActivityAction {
    private final Navigator navigator;
    private final ActivityType activity;
    private final ViewType view;

    private final ObjectProperty<Runnable> onBeforeNavigation = new SimpleObjectProperty<Runnable>();
    private final ObjectProperty<Runnable> onAfterNavigation = new SimpleObjectProperty<Runnable>();

    /**
     * Without a view type, navigate only switches the activity.
     */
    public NavigationActivityViewAction(final String id, final String text, final Navigator navigator,
            final ActivityType activity) {
        this(id, text, navigator, activity, null);
    }

    public NavigationActivityViewAction(final String id, final String text, final Navigator navigator,
            final ActivityType activity,
            final ViewType view) {
        super(id, text, null);
        this.navigator = navigator;
        this.activity = activity;
        this.view = view;

        // Handlers are read when navigate runs, so the hooks can be set or replaced after
        // construction.
        setEventHandler(e -> navigate());
    }

    /**
     * Performs the actual navigation.
     */
    protected void navigate() {
        // First invoke the before navigation hook.
        Optional.ofNullable(onBeforeNavigation.get()).ifPresent(Runnable::run);

        // Now perform the actual navigation.
        if (view != null) {
            // A view was given, so both the activity and the view inside it are targeted.
            navigator.navigateTo(activity, view);
        } else {
            navigator.navigateToActivity(activity);
        }

        // Now invoke the after navigation hook.
        Optional.ofNullable(onAfterNavigation.get()).ifPresent(Runnable::run);
    }

    /** Hook property, that is invoked before the navigation occurs. */
    public ObjectProperty<Runnable> onBeforeNavigationProperty() {
        return onBeforeNavigation;
    }

    /**
     * Sets the hook that is invoked before the navigation occurs.
     *
     * @param runnable
     *            The hook to invoke.
     */
    public void setOnBeforeNavigation(final Runnable runnable) {
        onBeforeNavigation.set(runnable);
    }

    /** Hook property, that is invoked after the navigation occurs. */
    public ObjectProperty<Runnable> onAfterNavigationProperty() {
        return onAfterNavigation;
    }

    /**
     * Sets the hook that is invoked after the navigation occurs.
     *
     * @param runnable
     *            The hook to invoke.
     */
    public void setOnAfterNavigation(final Runnable runnable) {
        onAfterNavigation.set(runnable);
    }

    /**
     * Exposed so subclasses that override navigate can reach the same navigator.
     */
    protected final Navigator getNavigator() {
        return navigator;
    }
}
