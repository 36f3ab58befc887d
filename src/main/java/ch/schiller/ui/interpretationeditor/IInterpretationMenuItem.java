package ch.schiller.ui.interpretationeditor;

/**
 * Interface used for menuItems shown in the Acronym-ContextMenu.
 *
 */
public interface IInterpretationMenuItem {
	/**
	 * Returns the type of the menuItem.
	 * 
	 * @see EInterpretationMenuItemType
	 * @return type of menuItem
	 */
	EInterpretationMenuItemType getMenuItemType();

	/**
	 * Returns the text in the menuItem.
	 * 
	 * @return text of menuItem
	 */
	String getText();

}
