package ch.schiller.ui.workflow;

/**
 * Activities receive this in create() to move between views and activities.
 */
public interface Navigator {
	/**
	 * convenience method
	 */
	public void navigateToActivity(final ActivityType activityType);

	/**
	 * Used by an Activity to navigate between ActivityViews
	 * @param vt identifies the View to navigate to, usually a enumeration value
	 */
	public void navigateTo(final ViewType vt);
	
	/**
	 * Used by an Activity to navigate to a different activity at a specified view
	 * @param activityType identify the Activity to navigate to, usually a enumeration value
	 * @param vt identifies the View to navigate to, usually a enumeration value
	 */
	public void navigateTo(final ActivityType activityType, final ViewType vt);

	/**
	 * Type of the activity following the current one.
	 */
	public ActivityType getNextActivity();
	
	public void navigateBack();
}
