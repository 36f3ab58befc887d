package ch.schiller.ui.search;

import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;

import java.util.Collection;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.HBox;

/**
 * A button used to start an {@link AbstractQueryEntry}. While a search is running, the contained buttons are
 * disabled and a progress indicator replaces the search icon. A custom button can be added after creation using the
 * add/remove methods of the list obtained by {@link #getButtons()}; {@link #setOnResetAction} sets an additional
 * action for the clear button.
 * @param <T> The type of the searched elements.
 */
public class SearchButton<T> extends Button
{
	/**
	 * Drives both the disabling of the button box and the swap of the search icon for a progress
	 * indicator.
	 */
	private final BooleanProperty running = new SimpleBooleanProperty();
	private final MenuButton menuButton;
	private final Label searchIcon;
	private final HBox buttonBox;
	private EventHandler<ActionEvent> resetAction = null;
	private final ObjectProperty<AbstractQueryEntry<T>> currentFilter = new SimpleObjectProperty<>();

	public SearchButton()
	{
		setId("SearchButton");
		getStyleClass().add("search-button");

		Button clearButton = createClearButton();
		menuButton = createMenuButton();
		buttonBox = new HBox(menuButton, clearButton);
		buttonBox.getStyleClass().add("children-box");
		buttonBox.setFillHeight(true);
		// Buttons added later through getButtons() join this box, so they are disabled during a
		// search as well.
		buttonBox.disableProperty().bind(running);
		searchIcon = SchillerIconViewFactory.createGlyph(ESchillerIcon.SEARCH);
		Label iconLabel = new Label();
		iconLabel.getStyleClass().add("icon-label");
		// A single ProgressIndicator is created here and reused for every search. The graphic
		// switches back to the search icon when running is cleared.
		iconLabel.graphicProperty().bind(Bindings.when(running).then((Node)new ProgressIndicator()).otherwise(searchIcon));

		HBox hbox = new HBox(iconLabel, buttonBox);
		hbox.getStyleClass().add("content-box");
		hbox.setFillHeight(true);
		setGraphic(hbox);
	}

	/**
	 * Sets an event handler that is fired when the clear button is pressed, after the current search was reset.
	 * @param resetAction The handler for the reset action, may be <code>null</code>.
	 */
	public void setOnResetAction(EventHandler<ActionEvent> resetAction)
	{
		this.resetAction = resetAction;
	}

	/**
	 * Creates a standard clear button and adds an action that resets the current search (if exists) and fires the
	 * reset action (if set).
	 * @return The button.
	 */
	private Button createClearButton()
	{
		Button button = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.TIMES));
		button.setId("ClearButton");
		button.setOnAction(event ->
		{
			// Reset runs before the reset action, so the handler already sees the cleared search.
			// When no search is selected, only the handler fires.
			if(currentFilter.get() != null)
				currentFilter.get().reset();

			if(resetAction != null)
				resetAction.handle(event);
			// Consumed so the click is not also handled as an action of the enclosing search
			// button.
			event.consume();
		});
		return button;
	}

	/**
	 * Only visible when there is more than one visible menu option.
	 */
	private MenuButton createMenuButton()
	{
		MenuButton button = new MenuButton();
		button.setId("MenuButton");
		// Tying managed to visible makes a hidden menu button take no space in the box.
		button.managedProperty().bind(button.visibleProperty());
		// Recomputed only when the item list changes. With zero or one visible entry there is
		// nothing to choose, so the button stays hidden.
		button.visibleProperty().bind(Bindings.createBooleanBinding(() -> button.getItems()
				.stream()
				.filter(MenuItem::isVisible)
				.count() > 1, button.getItems()));
		return button;
	}

	public void setMenuOptions(Collection<AbstractQueryEntry<T>> searches)
	{
		// Each call replaces all previous entries rather than adding to them.
		menuButton.getItems().clear();
		searches.forEach(entry -> menuButton.getItems().add(new SearchMenuEntry(entry)));
	}

	/**
	 * The currently selected search. Can be changed using this property.
	 * @return The property containing the search.
	 */
	public ObjectProperty<AbstractQueryEntry<T>> currentFilterProperty()
	{
		return currentFilter;
	}

	/**
	 * A property to signal that a search is running. While it is set, the buttons of this search button are
	 * disabled.
	 * @return A boolean property whether a search is running.
	 */
	public BooleanProperty runningProperty()
	{
		return running;
	}

	/**
	 * The button collection which is managed by this search button. Custom buttons can be added here.
	 * @return The list of all buttons.
	 */
	public ObservableList<Node> getButtons()
	{
		return buttonBox.getChildren();
	}

	/**
	 * Sets the graphic of the icon.
	 * @param graphic The new graphic. This should preferably be a glyph.
	 */
	public void setSearchIcon(Node graphic)
	{
		searchIcon.setGraphic(graphic);
	}

	/**
	 * An entry for a <code>MenuButton</code> which represents the search itself.
	 */
	private class SearchMenuEntry extends MenuItem
	{
		public SearchMenuEntry(AbstractQueryEntry<T> entry)
		{
			super(entry.getDisplayName());
			setId(entry.getId());
			// Disabled searches are hidden from the menu and do not count toward the menu button's
			// visibility.
			visibleProperty().bind(entry.disabledProperty().not());

			Label selected = SchillerIconViewFactory.createGlyph(ESchillerIcon.CHECK);
			setGraphic(selected);
			// The check mark shows only on the entry whose search is the current filter.
			selected.visibleProperty().bind(currentFilter.isEqualTo(entry));

			setOnAction(event ->
			{
				currentFilter.set(entry);
				// Consumed so selecting a search is not handled further as an action.
				event.consume();
			});
		}
	}
}
