package ch.schiller.ui.workflow;

/**
 * Simple interface which provides a every ViewType with a key, used to find a view
 * by a specific type. Typically this is implemented by a enum
 */
public interface ViewType {
	/**
	 * @return a unique identifier for this view
	 */
	public String getKey();

	/**
	 * @return a display name or null
	 */
	public String getDisplayName();
}
