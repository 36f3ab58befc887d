/*
 * Builds an EventTable on the FX thread over two MANUAL StringEvents and one LACTATE Event, shows
 * it, and checks its visible columns, cell texts, clock-time display, key-driven edit and delete,
 * and filter. The edit and delete actions are made before the table exists, so they reach it
 * through a one-element array that the FX block fills in. Cell texts come from the rendered
 * TableCells, after a layout pass, through the row helper.
 */
package ch.schiller.ui.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.EventList;
import ch.schiller.ecg.data.event.IMutableEventList;
import ch.schiller.ecg.data.event.StringEvent;
import ch.schiller.ecg.pdms.model.ETimeFormat;
import ch.schiller.fx.components.configurabletable.ColumnConfig;
import ch.schiller.fx.components.configurabletable.TableConfig;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.testutil.Fx;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Scene;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

import org.controlsfx.control.action.Action;
import org.junit.jupiter.api.Test;

class EventTableTest {

	/** The table shows the manual events in its configured columns, sorted by time; edit and delete act on the selected event. */
	@Test
	void showsEventsAndActsOnSelection() {
		// The times are milliseconds from the recording start: 5_000 is shown as 00:00:05 and
		// 65_000 as 00:01:05. The later event is added first, so row order proves the table sorts
		// by time.
		final StringEvent start = new StringEvent(EEventType.MANUAL, 5_000, "Start");
		final StringEvent pain = new StringEvent(EEventType.MANUAL, 65_000, "Chest pain");
		final IMutableEventList events = new EventList();
		events.add(pain);
		events.add(start);
		// This LACTATE event appears in neither checked row and is not among the items after the
		// delete, so the default filter hides it. Clearing the filter at the end brings it back,
		// giving two items.
		events.add(new Event(EEventType.LACTATE, 10_000));
		final List<Event> edited = new ArrayList<>();
		// A lambda may only capture an effectively final variable, so the table goes into a
		// one-element array that is assigned later inside Fx.run.
		final EventTable[] table = new EventTable[1];
		final Action edit = new Action(e -> edited.add(table[0].getSelectionModel().getSelectedItem()));
		// Delete takes a mutable clone, removes the selected event and sets an immutable clone
		// back, so the property receives a new list instead of a changed one.
		final Action delete = new Action(e -> {
			final IMutableEventList changed = table[0].eventListProperty().get().cloneMutable();
			changed.remove(table[0].getSelectionModel().getSelectedItem());
			table[0].eventListProperty().set(changed.cloneImmutable());
		});
		final XMLSettingsProperty<TableConfig> setting = new XMLSettingsProperty<>("events.table", "Events", new TableConfig(List.of(
				new ColumnConfig("EventNumber", 0, 0.1), new ColumnConfig("Time", 1, 0.2), new ColumnConfig("Type", 2, 0.2),
				new ColumnConfig("Text1", 3, 0.5), new ColumnConfig("Text2", 4))));

		Fx.run(() -> {
			// All column definitions are offered; the setting's ColumnConfig list decides which of
			// them are visible, and Text2 is expected not to be.
			table[0] = new EventTable(setting, EnumSet.allOf(EEventTableColumnDefinition.class), edit, delete);
			table[0].eventListProperty().set(events.cloneImmutable());
			final Stage stage = new Stage();
			stage.setScene(new Scene(table[0], 600, 300));
			stage.show();
			// The finally block closes the stage even when an assertion fails.
			try {
				final EventTable t = table[0];
				assertEquals(List.of("EventNumber", "Time", "Type", "Text1"),
						t.getVisibleLeafColumns().stream().map(TableColumn::getId).collect(Collectors.toList()));
				assertEquals(List.of("1", "00:00:05", "Event", "Start"), row(t, 0));
				assertEquals(List.of("2", "00:01:05", "Event", "Chest pain"), row(t, 1));

				// With a recording start and Format1, the cell shows clock time: 10:00:00 plus 65
				// s gives 10:01:05.
				final ZonedDateTime begin = ZonedDateTime.of(2024, 3, 1, 10, 0, 0, 0, ZoneId.systemDefault());
				t.recordingStartTimeProperty().set(begin);
				t.timeFormatProperty().set(ETimeFormat.Format1);
				assertEquals("10:01:05", row(t, 1).get(1));

				// Row 1 is the pain event, so ENTER hands exactly that event to the edit action.
				t.getSelectionModel().select(1);
				press(t, KeyCode.ENTER);
				assertEquals(List.of(pain), edited);
				// Deleting row 0 (start) leaves pain as the only row, and the selection moves to
				// it.
				t.getSelectionModel().select(0);
				press(t, KeyCode.DELETE);
				assertEquals(List.of(pain), t.getItems());
				assertEquals(pain, t.getSelectionModel().getSelectedItem());

				t.eventFilterProperty().set(null);
				assertEquals(2, t.getItems().size());
			} finally {
				stage.close();
			}
		});
	}

	/**
	 * Lays the table out first so the cells match the current data. For each visible column it
	 * takes the first cell with that column and row index, or null when no such cell is rendered.
	 */
	private static List<String> row(final EventTable table, final int index) {
		table.layout();
		return table.getVisibleLeafColumns().stream()
				.map(column -> table.lookupAll(".table-cell").stream().map(n -> (TableCell<?, ?>) n)
						.filter(cell -> cell.getTableColumn() == column && cell.getIndex() == index)
						.map(TableCell::getText).findFirst().orElse(null))
				.collect(Collectors.toList());
	}

	/**
	 * The KEY_PRESSED event is fired straight at the table, so the table does not need focus.
	 */
	private static void press(final EventTable table, final KeyCode key) {
		javafx.event.Event.fireEvent(table, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", key, false, false, false, false));
	}
}
