/*
 * Menu action with an id and a visibility flag; MainMenu binds its entry buttons to these and to
 * the inherited text, graphic, disabled and accelerator.
 */
package ch.schiller.ui.mainmenu;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ui.IApplicationWindow;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import org.controlsfx.control.action.Action;

public abstract class MenuAction extends Action {

	/**
	 * Visible by default; MainMenu hides entries bound to it when this turns false.
	 */
	private final BooleanProperty visible = new SimpleBooleanProperty(true);
	private final String id;

	public MenuAction(String id, String text) {
		super(text);
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public final BooleanProperty visibleProperty() {
		return visible;
	}

	protected void closeMainMenu() {
		// Does nothing when no application window is registered, and hideMenu itself ignores an
		// already closed menu.
		ServiceLookup.lookupOptional(IApplicationWindow.class).map(IApplicationWindow::getMainMenu)
				.ifPresent(MainMenu::hideMenu);
	}
}
