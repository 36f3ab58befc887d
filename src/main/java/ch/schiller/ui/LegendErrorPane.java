/*
 * A legend pane that can swap its title for an error message and switch between normal and error
 * style classes; clearing the message restores the title captured at construction.
 */
package ch.schiller.ui;

import ch.schiller.fx.components.border.LegendPane;

import java.util.Objects;

import javafx.geometry.Pos;
import javafx.scene.Node;

public class LegendErrorPane<T extends Node> extends LegendPane<T> {
	
	private static final String CSS_TITLE_ERROR = "title-error";
	
	private static final String CSS_TITLED_BORDER_ERROR = "legend-error-pane";
	private static final String CSS_TITLED_BORDER = "legend-pane";
	
	private final String origTitle;

	public LegendErrorPane(T content, String title) {
		super(title, content, Pos.TOP_LEFT);
		// Read back from the property after the superclass has set it, so it holds the title as
		// LegendPane stored it.
		this.origTitle = titleProperty.get();
	}
	
	public void setErrorMessage(String errorMessage) {
		if (errorMessage == null) {
			titleProperty.set(origTitle);
			
			title.getStyleClass().remove(CSS_TITLE_ERROR);
			getStyleClass().remove(CSS_TITLED_BORDER_ERROR);
			
			if (!getStyleClass().contains(CSS_TITLED_BORDER)) {
				getStyleClass().add(CSS_TITLED_BORDER);
			}
			
			return;
		}

		// Padded with two spaces on each side; e.g. "Required" shows as "  Required  ".
		titleProperty.set("  " + errorMessage + "  ");
		
		if (!title.getStyleClass().contains(CSS_TITLE_ERROR)) {
			title.getStyleClass().add(CSS_TITLE_ERROR);
		}

		getStyleClass().remove(CSS_TITLED_BORDER);
		if (!getStyleClass().contains(CSS_TITLED_BORDER_ERROR)) {
			getStyleClass().add(CSS_TITLED_BORDER_ERROR);
		}
	}
	
	public boolean showsError() {
		// A null message restores the original title, so this returns false after clearing.
		return !Objects.equals(titleProperty.get(), origTitle);
	}
}
