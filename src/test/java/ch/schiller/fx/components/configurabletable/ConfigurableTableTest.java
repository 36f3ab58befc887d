/*
 * Drives a ConfigurableTable subclass over rows of strings through its column menu, header clicks
 * and pause and resume, and checks the TableConfig it keeps in an XML setting. Settings and
 * ObservablePrivileges are handed to the table through the static ServiceLookup, so each test
 * registers them and the after-each hook removes them again. The first test also elevates the
 * layout into the shared system file and reads it back with a second Settings instance. The second
 * test shows that the table's constructor refuses a default layout with duplicate positions or a
 * sort order without a sort type.
 */
package ch.schiller.fx.components.configurabletable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.services.settings.Settings;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.testutil.Fx;
import ch.schiller.usermanagement.model.EPrivilege;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.util.Callback;
import javafx.util.Pair;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurableTableTest {

	/**
	 * Registered with ServiceLookup during the first test; its ElevateSettings flag decides
	 * whether the elevate menu item is enabled.
	 */
	private final ObservablePrivileges privileges = new ObservablePrivileges();
	private Settings settings;

	/**
	 * ServiceLookup is static, so services left registered would leak into later tests; settings
	 * stays null in tests that never create it.
	 */
	@AfterEach
	void removeServices() {
		ServiceLookup.remove(privileges);
		if (settings != null) {
			ServiceLookup.remove(settings);
		}
	}

	@Test
	void columnsAreShownSortedSizedResetElevatedAndTheirLayoutIsKept(@TempDir final Path folder) throws Exception {
		// Points Settings at the temporary folder, which is where system.xml is later looked for.
		System.setProperty(Settings.FOLDER_PROPERTY, folder.toString());
		settings = new Settings("tester");
		ServiceLookup.add(settings);
		ServiceLookup.add(privileges);
		// The default layout shows NAME at half and AGE at three tenths of the width, and CITY is
		// given no width.
		final XMLSettingsProperty<TableConfig> setting = new XMLSettingsProperty<>("personTable", "Persons", layout());
		settings.register(setting);
		final PersonTable table = Fx.call(() -> {
			final PersonTable t = new PersonTable(setting);
			t.getBackingItems().addAll(List.of("Bea", "30", "Bern"), List.of("Al", "40", "Aarau"));
			final Stage stage = new Stage();
			stage.setScene(new Scene(t, 618, 300));
			stage.show();
			// Applies the stored layout to the columns; the table must already be shown so the
			// widths below come from a real layout pass.
			t.onResume();
			return t;
		});
		Fx.run(() -> {
			// NAME and AGE get 300 and 180 from their fractions 0.5 and 0.3, and the hidden CITY
			// is reported as 0.
			assertEquals(List.of(300.0, 180.0, 0.0), widths(table));
			assertEquals(new Pair<>(0, 1), table.getVisibleRowIndexes());
			final ContextMenu menu = table.getColumns().get(0).getContextMenu();
			// The menu lists the reset and default commands, a separator with no text, then one
			// entry per column in alphabetical order.
			assertEquals(Arrays.asList("Reset columns", "Use as default for all users", null, "AGE", "CITY", "NAME"),
					menu.getItems().stream().map(MenuItem::getText).collect(Collectors.toList()));
			check(menu, "CITY", true);
			// CITY is shown at 60 while NAME and AGE each give up 30, so the total of 480 stays
			// the same.
			assertEquals(List.of(270.0, 150.0, 60.0), widths(table), "a shown column takes a tenth from the others");
			check(menu, "AGE", false);
			check(menu, "NAME", false);
			// With AGE and NAME hidden, CITY is the only shown column and its entry is disabled;
			// NAME is shown again at once.
			assertTrue(item(menu, "CITY").isDisable(), "the last shown column cannot be hidden");
			check(menu, "NAME", true);

			clickHeader(table, "NAME");
			// Each header click cycles the sort of that column: the first gives ascending, so "Al"
			// comes first.
			assertEquals("Al", table.getItems().get(0).get(0), "sorted ascending by name");
			clickHeader(table, "NAME");
			assertEquals("Bea", table.getItems().get(0).get(0), "sorted descending by name");
			// Sorting changes only the shown list; the backing list keeps the order the rows were
			// added, with "Bea" first.
			assertEquals("Bea", table.getBackingItems().get(0).get(0));

			// Elevating stays disabled until the user holds the ElevateSettings privilege.
			assertTrue(item(menu, "ElevateMenuItem").isDisable());
			privileges.get(EPrivilege.ElevateSettings).set(true);
			item(menu, "ElevateMenuItem").fire();
			// Pausing writes the current layout into the setting, which is read off the FX thread
			// below.
			table.onPause();
		});
		final TableConfig stored = setting.get();
		assertTrue(stored.getElements().stream().anyMatch(c -> c.getColumnId().equals("CITY") && c.isVisible()));
		// NAME is the first sort key, with the descending order from the second header click.
		assertTrue(stored.getElements().stream().anyMatch(c -> c.getColumnId().equals("NAME") && c.getSortOrder() == 0
				&& c.getSortType() == TableColumn.SortType.DESCENDING));
		assertTrue(Files.readString(folder.resolve("system.xml")).contains("personTable"), "elevated and written");
		final XMLSettingsProperty<TableConfig> reread = new XMLSettingsProperty<>("personTable", "Persons", layout());
		// A second Settings for another user reads the elevated layout back from the same folder,
		// which shows it was written as the default for all users.
		new Settings("other").register(reread);
		assertEquals(stored, reread.get());

		Fx.run(() -> {
			setting.set(layout());
			table.onResume();
			// Setting the default layout while paused takes effect on the next resume, hiding CITY
			// again.
			assertFalse(table.getColumnForConfig("CITY").isVisible(), "a layout changed while paused is applied on resume");
			check(table.getColumns().get(0).getContextMenu(), "CITY", true);
			item(table.getColumns().get(0).getContextMenu(), "ResetMenuItem").fire();
			assertFalse(table.getColumnForConfig("CITY").isVisible());
			// Reset brings back the default layout, with the same widths as at the start.
			assertEquals(List.of(300.0, 180.0, 0.0), widths(table));
			table.getScene().getWindow().hide();
		});
	}

	@Test
	void definitionsMustMatchTheDefaultLayout() {
		final TableConfig config = layout();
		// Gives two columns the same position 5 by taking any element not yet at 5 and moving it
		// there.
		config.getElements().iterator().next().setPosition(5);
		config.getElements().stream().filter(c -> c.getPosition() != 5).findFirst().orElseThrow().setPosition(5);
		assertThrows(IllegalStateException.class, () -> Fx.run(() -> new PersonTable(new XMLSettingsProperty<>("t", "t", config))),
				"positions are not unique");
		// NAME gets a sort order but no sort type, which the table refuses.
		final ColumnConfig halfSorted = new ColumnConfig("NAME", 0, 0.5);
		halfSorted.setSortOrder(0);
		final TableConfig broken = new TableConfig(List.of(halfSorted, new ColumnConfig("AGE", 1), new ColumnConfig("CITY", 2)));
		assertThrows(IllegalStateException.class, () -> Fx.run(() -> new PersonTable(new XMLSettingsProperty<>("t", "t", broken))),
				"sort order without sort type");
	}

	private static TableConfig layout() {
		// A fresh instance on each call, so tests can change the elements without touching each
		// other's defaults.
		return new TableConfig(List.of(new ColumnConfig("NAME", 0, 0.5), new ColumnConfig("AGE", 1, 0.3), new ColumnConfig("CITY", 2)));
	}

	private static List<Double> widths(final PersonTable table) {
		// Forces a layout pass so the widths are up to date; widths are rounded, and hidden
		// columns count as 0 so lists keep one entry per column.
		table.layout();
		return table.getColumns().stream().map(c -> c.isVisible() ? (double) Math.round(c.getWidth()) : 0.0).collect(Collectors.toList());
	}

	private static void clickHeader(final PersonTable table, final String id) {
		// Headers are found by an id equal to the column id; orElseThrow fails the test if none
		// matches.
		final Node header = table.lookupAll(".column-header").stream().filter(n -> id.equals(n.getId())).findFirst().orElseThrow();
		for (final EventType<MouseEvent> type : List.of(MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED)) {
			// A primary press and release, marked as still since the press, so the header handles
			// it as a click and not a drag.
			Event.fireEvent(header, new MouseEvent(type, 5, 5, 5, 5, MouseButton.PRIMARY, 1, false, false, false, false, true, false, false,
					false, false, true, null));
		}
	}

	private static MenuItem item(final ContextMenu menu, final String id) {
		return menu.getItems().stream().filter(i -> id.equals(i.getId())).findFirst().orElseThrow();
	}

	private static void check(final ContextMenu menu, final String id, final boolean selected) {
		((CheckMenuItem) item(menu, id)).setSelected(selected);
	}

	/**
	 * The ordinal doubles as the index into a row's list: NAME is 0, AGE 1 and CITY 2.
	 */
	private enum Column implements IColumnDefinition {
		NAME, AGE, CITY;

		private final StringProperty displayName = new SimpleStringProperty(name());

		@Override
		public String getColumnId() {
			return name();
		}

		@Override
		public StringProperty displayNameProperty() {
			return displayName;
		}
	}

	private static final class PersonTable extends ConfigurableTable<List<String>, Column> {

		PersonTable(final XMLSettingsProperty<TableConfig> setting) {
			super(setting);
			// Column definitions are set after construction; this is where a layout that does not
			// match them leads to the IllegalStateException checked above.
			setColumnDefinitions(EnumSet.allOf(Column.class));
		}

		@Override
		@SuppressWarnings("unchecked")
		public <T> Callback<TableColumn.CellDataFeatures<List<String>, T>, ObservableValue<T>> createCellValueFactory(final Column column) {
			// Reads the row's string at the column's ordinal, so "Al", "40", "Aarau" fills NAME,
			// AGE and CITY.
			return features -> (ObservableValue<T>) new SimpleStringProperty(features.getValue().get(column.ordinal()));
		}

		@Override
		@SuppressWarnings("unchecked")
		public <T> Callback<TableColumn<List<String>, T>, TableCell<List<String>, T>> createCellRenderer(final Column column) {
			// The default factory is raw-typed, so it is cast through Object to fit the generic
			// signature.
			return (Callback<TableColumn<List<String>, T>, TableCell<List<String>, T>>) (Object) TableColumn.DEFAULT_CELL_FACTORY;
		}
	}
}
