/*
 * Makes a button that cycles a selection list between the preselected items, all items and none. A
 * click only changes selectedItems. The listener on selectedItems then derives the state from its
 * size, and the icon binding follows that state. While the state is Preselection, changes to the
 * preselection are copied into the selection.
 */
package ch.schiller.fx.components;

import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;

import java.util.Collection;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.Button;

public class ListSelectionToggleButton<T> extends Button {

	private static enum SelectionState {
		All, None, Preselection;
	}

	/**
	 * Starts as Preselection whether or not selectedItems matches the preselection yet.
	 */
	private final ObjectProperty<SelectionState> state = new SimpleObjectProperty<>(SelectionState.Preselection);

	public ListSelectionToggleButton(ObservableList<T> selectedItems, Collection<T> allItems, ObservableList<T> preSelectedItems) {
		preSelectedItems.addListener(new ListChangeListener<T>() {
			@Override
			public void onChanged(javafx.collections.ListChangeListener.Change<? extends T> change) {
				// only update if the case of having the pre-selection is active
				if (state.get() == SelectionState.Preselection) {
					// Replacing the selection here runs the size listener below, which may move
					// the state to All or None.
					selectedItems.setAll(preSelectedItems);
				}
			}
		});

		// initially set the indeterminate graphic
		setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.TRISTATE_INDETERMINATE));

		// set the action based on the current state
		setOnAction(e -> {

			switch (state.get()) {
			case None:
				// Each click moves one step through the cycle None, preselected items, all items,
				// cleared selection.
				selectedItems.setAll(preSelectedItems);
				break;
			case Preselection:
				selectedItems.setAll(allItems);
				break;
			case All:
				selectedItems.clear();
				break;
			default:
				throw new IllegalStateException("State " + state.get() + " not supported");
			}

		});

		graphicProperty().bind(Bindings.createObjectBinding(() -> {
			switch (state.get()) {

			case None:
				return SchillerIconViewFactory.createGlyph(ESchillerIcon.TRISTATE_UNCHECKED);
			case Preselection:
				return SchillerIconViewFactory.createGlyph(ESchillerIcon.TRISTATE_INDETERMINATE);
			case All:
				return SchillerIconViewFactory.createGlyph(ESchillerIcon.TRISTATE_CHECKED);
			default:
				throw new IllegalStateException("State " + state.get() + " not supported");

			}
		}, state));

		selectedItems.addListener((InvalidationListener) o -> {
			int selectionCount = selectedItems.size();
			// Example: with 5 items in total, 0 selected gives None, 3 gives Preselection whether
			// or not those 3 are the preselected ones, and 5 or more gives All.
			if (selectionCount == 0) {
				state.set(SelectionState.None);
			} else if (selectionCount < allItems.size()) {
				state.set(SelectionState.Preselection);
			} else {
				state.set(SelectionState.All);
			}

		});
	}

	public SelectionState getState() {
		return state.get();
	}
	
	/**
	 * This changes only the icon and the next click's action, not selectedItems.
	 */
	public void setState(SelectionState state) {
		this.state.set(state);
	}

	
}
