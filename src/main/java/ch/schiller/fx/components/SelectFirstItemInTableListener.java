/*
 * List listener that, once registered on a table's current items list, selects and reveals the
 * first item of each added batch and keeps the selected row visible after reordering.
 */
package ch.schiller.fx.components;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.scene.control.TableView;

public final class SelectFirstItemInTableListener<T> implements ListChangeListener<T>
{
	private final TableView<T> table;

	public SelectFirstItemInTableListener(TableView<T> table)
	{
		this.table = table;
	}

	public void register()
	{
		table.getItems().addListener(this);
	}

	public void unregister()
	{
		table.getItems().removeListener(this);
	}

	@Override
	public void onChanged(Change<? extends T> c)
	{
		while (c.next())
		{
			if (c.wasPermutated())
			{
				// Keep the selected row visible after reordering
				int scrollIndex = table.getSelectionModel().getSelectedIndex();
				Platform.runLater(() -> table.scrollTo(scrollIndex));
			}
			if (c.wasAdded())
			{
				// Only the first added item of each change is selected; clearing first drops any
				// multi-row selection.
				T itemToSelect = c.getAddedSubList().get(0);
				table.getSelectionModel().clearSelection();
				table.getSelectionModel().select(itemToSelect);
				// Scrolling is deferred so it runs after the table has processed this change.
				Platform.runLater(() -> table.scrollTo(itemToSelect));
			}
		}
	}
}
