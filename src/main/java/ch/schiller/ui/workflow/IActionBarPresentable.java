package ch.schiller.ui.workflow;

import javafx.scene.Node;

/**
 * Interface to provide presentation support for {@link ActivityAction}s on the action bar.
 *
 *
 */
public interface IActionBarPresentable {
    /**
     * Returns the node to use on the action bar.
     *
     * @return The node to use on the action bar.
     */
    Node getNode();

    /**
     * Returns a flag indicating if the node acts as button as forwards all events to the {@link ActivityAction} to that
     * event handlers can be set.
     *
     * @return True if the node forwards all event to the {@link ActivityAction}. Else events only will get delivered to
     *         the node.
     */
    boolean actAsButton();
}
