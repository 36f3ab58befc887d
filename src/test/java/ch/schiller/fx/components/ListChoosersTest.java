/*
 * Drives the list-based choosers as a user would: moving and reordering entries, ticking enum
 * boxes, toggling select-all, reading enum choice items, checking items, stepping a spinner and
 * mapping toggles to values. All of it runs in one FX block. Buttons and cells are found by CSS id
 * or style class, which works only after inScene has created the skins. Each control starts fresh,
 * but the steps within one control build on each other in order.
 */
package ch.schiller.fx.components;

import static ch.schiller.fx.components.UserInput.inScene;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.fx.components.combobox.CheckComboBox;
import ch.schiller.fx.components.combobox.EnumChoiceBox;
import ch.schiller.fx.components.combobox.EnumComboBox;
import ch.schiller.fx.components.spinner.ChoiceBoxSpinner;
import ch.schiller.services.settings.EnumListSetting;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.testutil.Fx;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.VBox;

import org.junit.jupiter.api.Test;

class ListChoosersTest {

	@Test
	void listChoosersChangeSelectionAndOrderAsTheUserActs() {
		Fx.run(() -> {
			final ElementConfiguratorPane<String> configurator = new ElementConfiguratorPane<>(s -> s);
			configurator.getAvailableElements().addAll("c", "a", "b");
			inScene(configurator);
			@SuppressWarnings("unchecked")
			final ListView<String> available = (ListView<String>) configurator.lookup("#AvailableListView");
			// Items were added as c, a, b, yet the available list shows them sorted.
			assertEquals(List.of("a", "b", "c"), available.getItems());
			available.getSelectionModel().select("b");
			button(configurator, "#MoveRightButton").fire();
			// Move-all appends what is left in the order it was added (c before a), not in the
			// sorted order that the available list displays.
			button(configurator, "#MoveAllRightButton").fire();
			assertEquals(List.of("b", "c", "a"), configurator.getSelectedElements());
			((ListView<?>) configurator.lookup("#SelectedListView")).getSelectionModel().select(2);
			// Index 2 holds "a"; moving it up swaps it with "c", giving b, a, c.
			button(configurator, "#MoveUpButton").fire();
			assertEquals(List.of("b", "a", "c"), configurator.getSelectedElements());

			// All three entries start unselected; the buttons in each cell append, move up or
			// remove an entry.
			final ConfigurableEntriesListView<String> entries = new ConfigurableEntriesListView<>(List.of("A", "B", "C"), s -> s);
			inScene(new VBox(entries));
			entryButton(entries, "C", ".append").fire();
			entryButton(entries, "A", ".append").fire();
			// Appended entries form a block at the front in the order they were appended (C, then
			// A), and the unselected B follows.
			assertEquals(List.of("C", "A", "B"), entries.getItems());
			entryButton(entries, "A", ".up").fire();
			entryButton(entries, "C", ".remove").fire();
			// Moving A up puts it before C, and removing C leaves only A selected.
			assertEquals(List.of("A"), entries.getSelectedEntries());
			entries.getSelectionModel().select(0);
			// The list view keeps an empty selection even after an explicit select call.
			assertTrue(entries.getSelectionModel().getSelectedItems().isEmpty(), "the list never selects");

			final XMLSettingsProperty<EnumListSetting<ERecordingType>> setting = new XMLSettingsProperty<>("types", "Types", new EnumListSetting<>());
			// Only RestingECG and HolterECG are offered, and the setting starts with no values.
			final EnumListView<ERecordingType> enumList = new EnumListView<>(setting, ERecordingType.class, ERecordingType.RestingECG, ERecordingType.HolterECG);
			enumList.setReadOnlyItems(ERecordingType.RestingECG);
			inScene(new VBox(enumList));
			// The check boxes come back in the order the cells are shown, so index 1 is the Holter
			// entry.
			final List<CheckBox> boxes = List.copyOf(enumList.lookupAll(".enum-list-cell").stream().map(CheckBox.class::cast).toList());
			assertEquals("Holter ECG", boxes.get(1).getText());
			// The read-only item's box is disabled and cannot be toggled.
			assertTrue(boxes.get(0).isDisable());
			boxes.get(1).fire();
			// Ticking a box writes the value straight into the setting.
			assertEquals(List.of(ERecordingType.HolterECG), setting.get().getValues(ERecordingType.class));

			final ObservableList<String> chosen = FXCollections.observableArrayList("x");
			// The toggle cycles from the given initial choice ("x") to all items, then to none,
			// then back to the initial choice.
			final ListSelectionToggleButton<String> all = new ListSelectionToggleButton<>(chosen, List.of("x", "y", "z"), FXCollections.observableArrayList("x"));
			all.fire();
			assertEquals(List.of("x", "y", "z"), chosen);
			all.fire();
			assertTrue(chosen.isEmpty());
			all.fire();
			assertEquals(List.of("x"), chosen);

			final EnumChoiceBox<ERecordingType> choice = new EnumChoiceBox<>(ERecordingType.class, true, "None", null,
					ERecordingType.Rescue, ERecordingType.HolterECG);
			// The "None" entry for null comes first, and the two constants do not follow the order
			// in which they were passed.
			assertEquals(List.of("None", "Holter ECG", "Rescue"), choice.getItems().stream().map(choice.getConverter()::toString).toList());
			// The choice box starts on the null entry, so it has no value.
			assertNull(choice.getValue());
			final EnumComboBox<ERecordingType> combo = new EnumComboBox<>(ERecordingType.class, false, ERecordingType.Rescue);
			// With false as the flag, the constant passed does not limit the items: every enum
			// constant is listed.
			assertEquals(ERecordingType.values().length, combo.getItems().size());
			// The converter also parses a constant's name.
			assertEquals(ERecordingType.HolterECG, combo.getConverter().fromString("HolterECG"));

			final CheckComboBox<String> checks = new CheckComboBox<>(FXCollections.observableArrayList("p", "q"));
			checks.getSelectedItems().add("q");
			assertTrue(checks.getCheckModel().isChecked("q"));
			checks.getCheckModel().check("p");
			// Adding to selectedItems ticks the check model and ticking updates the list; the list
			// follows item order (p, q), not the order of ticking.
			assertEquals(List.of("p", "q"), checks.getSelectedItems());

			final ChoiceBoxSpinner<String> spinner = new ChoiceBoxSpinner<>();
			spinner.getItems().addAll("one", "two");
			spinner.getSelectionModel().select(0);
			inScene(new VBox(spinner));
			// The previous button is disabled on the first item, and next is disabled on the last.
			assertTrue(button(spinner, ".previous").isDisable());
			button(spinner, ".next").fire();
			assertEquals("two", spinner.getValue());
			assertEquals("two", ((Label) spinner.lookup(".value")).getText());
			assertTrue(button(spinner, ".next").isDisable());

			final ToggleGroupValue<Integer> group = new ToggleGroupValue<>();
			final ToggleButton one = new ToggleButton();
			final ToggleButton two = new ToggleButton();
			group.add(one, 1);
			group.add(two, 2);
			group.setValue(2);
			assertTrue(two.isSelected());
			one.fire();
			// The group maps in both directions: setting 2 selects its toggle, and firing the
			// other toggle sets the value to 1.
			assertEquals(1, group.getValue());
		});
	}

	/**
	 * Returns the first match; a match that is not a Button throws ClassCastException.
	 */
	private static Button button(final Node parent, final String selector) {
		return (Button) parent.lookup(selector);
	}

	private static Button entryButton(final ConfigurableEntriesListView<String> list, final String entry, final String selector) {
		// Each fire changes the items, so the list is laid out again to make the cells show the
		// current items before they are looked up.
		list.layout();
		// Picks the cell that shows the entry and throws if no visible cell does.
		return list.lookupAll(".configurable-entry-cell").stream().map(ListCell.class::cast)
				.filter(cell -> entry.equals(cell.getItem())).map(cell -> button(cell, selector)).findFirst().orElseThrow();
	}
}
