/*
 * JavaFX selection model that ignores every select and clear call and always reports an empty
 * selection, so a list using it shows items that cannot be selected. This class never sets the
 * inherited selected index and selected item properties.
 */
package ch.schiller.fx.components;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.MultipleSelectionModel;

/**
 * A selection model that never selects anything, for lists that show items without selection.
 *
 * @param <T> the type of the items
 */
public class NoSelectionModel<T> extends MultipleSelectionModel<T> {

	@Override
	public ObservableList<Integer> getSelectedIndices() {
		return FXCollections.emptyObservableList();
	}

	@Override
	public ObservableList<T> getSelectedItems() {
		return FXCollections.emptyObservableList();
	}

	@Override
	public void selectIndices(int index, int... indices) {
	}

	@Override
	public void selectAll() {
	}

	@Override
	public void selectFirst() {
	}

	@Override
	public void selectLast() {
	}

	@Override
	public void clearAndSelect(int index) {
	}

	@Override
	public void select(int index) {
	}

	@Override
	public void select(T obj) {
	}

	@Override
	public void clearSelection(int index) {
	}

	@Override
	public void clearSelection() {
	}

	@Override
	public boolean isSelected(int index) {
		return false;
	}

	@Override
	public boolean isEmpty() {
		// Always reports empty, which agrees with isSelected returning false for every index.
		return true;
	}

	@Override
	public void selectPrevious() {
	}

	@Override
	public void selectNext() {
	}
}
