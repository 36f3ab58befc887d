package ch.schiller.ui.workflow;

/**
 * Defines an {@link ActivityAction} which performs the default navigation to a new activity.
 */
public final class DefaultNextActivityAction extends ActivityAction {
    private static final String KEY = "DefaultNextActivityAction";

    public DefaultNextActivityAction(final String text, final Navigator navigator) {
        // Every instance shares this fixed key.
        super(KEY, text, null);

        // The target is looked up when the action fires, not at construction.
        setEventHandler(e -> navigator.navigateToActivity(navigator.getNextActivity()));
        getStyleClass().add("default-action");
    }
}
