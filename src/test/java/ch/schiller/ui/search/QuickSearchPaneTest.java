/*
 * QuickSearchPane exposes a search text property and a comparator property, and the test wires
 * both into its own FilteredList and SortedList. It then works the pane's toggle buttons, text
 * field and choice box, checking the shown order after each step. field builds an ISortableField
 * from a display name and a comparator.
 */
package ch.schiller.ui.search;

import static ch.schiller.fx.components.UserInput.inScene;
import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.schiller.testutil.Fx;

import java.util.Comparator;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;

import org.junit.jupiter.api.Test;

class QuickSearchPaneTest {

	/**
	 * Builds a sort field that just returns the given name and comparator.
	 */
	static ISortableField<String> field(final String name, final Comparator<String> comparator) {
		return new ISortableField<>() {
			@Override
			public String getDisplayName() {
				return name;
			}

			@Override
			public Comparator<String> getComparator() {
				return comparator;
			}
		};
	}

	/** The host's list follows the typed text and the chosen sort field and direction. */
	@SuppressWarnings("unchecked")
	@Test
	void filtersByTextAndSortsByChosenField() {
		Fx.run(() -> {
			final ISortableField<String> byName = field("Name", Comparator.naturalOrder());
			final ISortableField<String> byLength = field("Length", Comparator.comparingInt(String::length));
			// byName is the default field, which is used when the choice box holds nothing.
			final QuickSearchPane<String> pane = inScene(new QuickSearchPane<>(List.of(byName, byLength), byName));
			final FilteredList<String> filtered = new FilteredList<>(FXCollections.observableArrayList("Meier", "Bo", "Muster", "Anna"));
			// The predicate is rebuilt whenever the text changes and keeps names that contain the
			// text, ignoring case.
			filtered.predicateProperty().bind(Bindings.createObjectBinding(
					() -> name -> name.toLowerCase().contains(pane.quickSearchTextProperty().get().toLowerCase()), pane.quickSearchTextProperty()));
			final SortedList<String> shown = new SortedList<>(filtered);
			shown.comparatorProperty().bind(pane.comparatorProperty());

			// Before any click the list runs descending by name.
			assertEquals(List.of("Muster", "Meier", "Bo", "Anna"), shown, "descending by name at first");
			((ToggleButton) pane.lookup(".asc")).fire();
			assertEquals(List.of("Anna", "Bo", "Meier", "Muster"), shown);

			((TextField) pane.lookup(".text-field")).setText("e");
			// "e" keeps only the two names that contain an e, in ascending name order.
			assertEquals(List.of("Meier", "Muster"), shown);
			((ChoiceBox<ISortableField<String>>) pane.lookup(".choice-box")).setValue(byLength);
			// By length the two names are 5 and 6 long, so ascending order leaves them in the same
			// order.
			assertEquals(List.of("Meier", "Muster"), shown);
			((ToggleButton) pane.lookup(".desc")).fire();
			// Descending by length puts the 6-letter name first.
			assertEquals(List.of("Muster", "Meier"), shown);

			((ChoiceBox<ISortableField<String>>) pane.lookup(".choice-box")).setValue(null);
			// Clearing the choice falls back to byName and keeps descending. The 6-letter name
			// still sorts after the other by name, so the order is the same.
			assertEquals(List.of("Muster", "Meier"), shown, "no choice sorts by the default field");
			// CSS is applied so the choice box's inner label exists for the lookup.
			pane.applyCss();
			assertEquals("", ((Label) pane.lookup(".choice-box .label")).getText(), "no choice shows an empty box");
		});
	}
}
