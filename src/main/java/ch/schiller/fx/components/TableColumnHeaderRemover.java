/*
 * Collapses a table's header row to zero height once the table has a width.
 */
package ch.schiller.fx.components;

import javafx.scene.control.TableView;
import javafx.scene.layout.Pane;

/**
 * Hides the column header row of a table.
 * Usage: <code>TableColumnHeaderRemover.removeHeader(table);</code>
 */
public class TableColumnHeaderRemover
{
	private TableColumnHeaderRemover()
	{
	}

	public static void removeHeader(final TableView<?> table)
	{
		table.widthProperty().addListener((source, oldValue, newValue) -> {
			// The header is looked up on width changes because it exists only after the table's
			// skin is built; the visibility check keeps the collapse to one time.
			final Pane header = (Pane) table.lookup("TableHeaderRow");
			if (header.isVisible())
			{
				header.setMaxHeight(0);
				header.setMinHeight(0);
				header.setPrefHeight(0);
				header.setVisible(false);
			}
		});
	}
}
