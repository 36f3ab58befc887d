package ch.schiller.ui.search;

import javafx.scene.Node;
import javafx.scene.control.TableView;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * A search result box that displays the <code>TableView</code> and below it a custom node containing some more
 * information about the current search result. The table takes all available vertical space.
 */
public final class SearchResultBox extends VBox
{
	public SearchResultBox(TableView<?> tableView, Node resultNode)
	{
		super(tableView, resultNode);

		getStyleClass().add("search-result-box");
		// ALWAYS lets the table take all extra height, so the result node stays at its preferred
		// height at the bottom.
		VBox.setVgrow(tableView, Priority.ALWAYS);
	}
}
