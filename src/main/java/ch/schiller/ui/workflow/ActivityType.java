package ch.schiller.ui.workflow;

/**
 * An ActivityType identifies a specific type of {@link Activity}.
 *
 */
public interface ActivityType {
}
