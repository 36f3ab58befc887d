package ch.schiller.ui.interpretationeditor;

/**
 * Enum type used to specify the menuItem context.
 *
 */
public enum EInterpretationMenuItemType {
	/**
	 * A smaller value means a higher priority. Template (1) and CustomAcronym (2) rank above
	 * Acronym (4).
	 */
	Template(1), CustomAcronym(2), Measurement(3), Acronym(4), Placeholder(5);

	/**
	 * Priority used to give normal Acronyms a lower priority than Acronyms based
	 * on Templates (as well as custom Acronyms)
	 */
	private final int priority;

	EInterpretationMenuItemType(int priority) {
		this.priority = priority;
	}

	public int getPriority() {
		return priority;
	}
}
