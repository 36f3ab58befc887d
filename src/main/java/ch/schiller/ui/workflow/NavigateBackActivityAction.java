package ch.schiller.ui.workflow;

/**
 * Defines an {@link ActivityAction} which performs the default backwards navigation.
 */
public final class NavigateBackActivityAction extends ActivityAction {
    private static final String KEY = "NavigateBackAction";

    public NavigateBackActivityAction(final String text, final Navigator navigator) {
        // Every instance shares this fixed key.
        super(KEY, text, null);

        setEventHandler(e -> navigator.navigateBack());
        // Flags this action as the cancel action.
        setCancelAction(true);
    }
}
