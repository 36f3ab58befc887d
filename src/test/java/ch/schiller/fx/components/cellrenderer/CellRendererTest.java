/*
 * Tests each cell renderer by placing it in a one-column, one-row table and reading the text or
 * graphic of the rendered cell. The visit drop-down renderer is tested in a ListView instead. The
 * cell helper passes the row object itself as the cell value, so one object is both row and value.
 * All checks run on the FX thread, because cells exist only after inScene has laid the table out.
 */
package ch.schiller.fx.components.cellrenderer;

import static ch.schiller.fx.components.UserInput.inScene;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import ch.schiller.ecg.pdms.model.EDateFormat;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.ETimeFormat;
import ch.schiller.ecg.pdms.model.RecordingLock;
import ch.schiller.ecg.pdms.model.ResponsiblePerson;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.RecordingTypeIcon;
import ch.schiller.fx.components.icon.SchillerIconView;
import ch.schiller.testutil.Fx;

import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.OptionalInt;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

import org.junit.jupiter.api.Test;

class CellRendererTest {

	/**
	 * Built in the system default zone, so the formatted local time is the same wherever the test
	 * runs.
	 */
	private static final ZonedDateTime AFTERNOON = ZonedDateTime.of(2020, 2, 1, 13, 30, 15, 0, ZoneId.systemDefault());

	@Test
	void everyRendererShowsItsValueInATableCell() {
		Fx.run(() -> {
			assertEquals("2 years", cell(new AgeCellRenderer<>(), 35).getText());
			assertEquals(ESchillerIcon.CHECK, ((SchillerIconView) cell(new BooleanCellRenderer<>(), true).getGraphic()).getGlyphIcon());
			// False shows no graphic at all, rather than some other icon.
			assertNull(cell(new BooleanCellRenderer<>(), false).getGraphic());
			assertEquals("2020-02-01 01:30 PM", cell(new DateTimeCellRenderer<>(false, new SimpleObjectProperty<>(EDateFormat.Format3),
					new SimpleObjectProperty<>(ETimeFormat.Format2)), AFTERNOON).getText());
			// 3,723,999 milliseconds is 1 h 2 min 3.999 s, and it shows as 1:02:03, so the
			// fraction of a second is dropped rather than rounded up.
			assertEquals("1:02:03", cell(new DurationCellRenderer<>(), 3_723_999).getText());
			final LocalTimeCellRenderer<LocalTime> localTime = new LocalTimeCellRenderer<>();
			localTime.formatterProperty().set(DateTimeFormatter.ofPattern("HH:mm"));
			assertEquals("09:05", cell(localTime, LocalTime.of(9, 5)).getText());
			// The null first field shows as "-", followed by "@" and the second field.
			assertEquals("-@dev", cell(new LockCellRenderer<>(), new RecordingLock(null, "dev")).getText());
			assertEquals("42", cell(new OptionalIntCellRenderer<>(), OptionalInt.of(42)).getText());
			// The integer is read as a percent: 42 gives a progress of 0.42, and the next check
			// shows 75 giving 0.75.
			assertEquals(0.42, ((ProgressBar) ((StackPane) cell(new OptionalIntProgressCellRenderer<>("p"), OptionalInt.of(42))
					.getGraphic()).getChildren().get(0)).getProgress(), 1e-9);
			assertEquals(0.75, ((ProgressBar) ((StackPane) cell(new ProgressCellRenderer<>("p"), 75).getGraphic()).getChildren().get(0))
					.getProgress(), 1e-9);
			assertEquals(ERecordingType.HolterECG,
					((RecordingTypeIcon) cell(new RecordingTypeIconCellRenderer<>(), ERecordingType.HolterECG).getGraphic()).getRecordingType());
			final ResponsiblePerson person = new ResponsiblePerson();
			person.setName("Dr. Who");
			person.setDepartment("Cardiology");
			person.setInstitute("Clinic");
			assertEquals("Dr. Who", cell(new ResponsiblePersonNameCellRenderer<>(), person).getText());
			assertEquals("Cardiology", cell(new ResponsiblePersonDepartmentCellRenderer<>(), person).getText());
			assertEquals("Clinic", cell(new ResponsiblePersonInstituteCellRenderer<>(), person).getText());
			assertEquals("01:30:15 PM", cell(new ZonedTimeCellRenderer<>(new SimpleObjectProperty<>(ETimeFormat.Format2)), AFTERNOON).getText());

			final Visit visit = new Visit();
			visit.setVisitId("V-7");
			visit.setStartTime(AFTERNOON);
			visit.setEndTime(AFTERNOON.plusHours(1));
			visit.setReferringPhysician(person);
			final ListView<Visit> visits = new ListView<>(FXCollections.observableArrayList(visit));
			visits.setCellFactory(new VisitDropDownRenderer(new SimpleObjectProperty<>(EDateFormat.Format1), new SimpleObjectProperty<>(ETimeFormat.Format1)));
			inScene(new VBox(visits));
			// The drop-down cell shows three labels in order: visit id, then start and end joined
			// by " - " in the chosen formats, then the referring physician's name.
			assertEquals(List.of("V-7", "01.02.2020 13:30 - 01.02.2020 14:30", "Dr. Who"), ((VBox) visits.lookup(".visit-drop-down-cell VBox")).getChildren()
					.stream().map(n -> ((Label) n).getText()).collect(Collectors.toList()));
		});
	}

	/**
	 * Renders one value through the renderer and returns its cell. Only the cell at index 0 is
	 * taken, because the table can also create empty filler cells with other indices.
	 */
	@SuppressWarnings("unchecked")
	private static <T> TableCell<T, T> cell(final Callback<TableColumn<T, T>, TableCell<T, T>> renderer, final T value) {
		final TableColumn<T, T> column = new TableColumn<>();
		column.setCellValueFactory(features -> new SimpleObjectProperty<>(features.getValue()));
		column.setCellFactory(renderer);
		final TableView<T> table = new TableView<>(FXCollections.observableArrayList(value));
		table.getColumns().add(column);
		inScene(new VBox(table));
		// The lookup finds the cells of the table's rows, and orElseThrow fails the test if the
		// renderer never produced a cell for row 0.
		return table.lookupAll(".table-row-cell .table-cell").stream().map(node -> (TableCell<T, T>) node)
				.filter(c -> c.getIndex() == 0).findFirst().orElseThrow();
	}
}
