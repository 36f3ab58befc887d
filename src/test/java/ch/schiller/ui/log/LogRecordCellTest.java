package ch.schiller.ui.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.testutil.Fx;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javafx.collections.FXCollections;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class LogRecordCellTest {

	/** J36: a log view shows each record's level icon, time, shortened source and message. */
	@Test
	void showsLevelTimeSourceAndMessage() {
		final LocalDateTime time = LocalDateTime.of(2020, 1, 31, 14, 5, 9, 123_000_000);
		final LogRecord error = record(Level.SEVERE, "Lead %s off", time);
		error.setParameters(new Object[] {"V1"});
		final LogRecord debug = record(Level.FINE, "tick", time);
		debug.setThrown(new IllegalStateException("boom"));

		final String[] texts = Fx.call(() -> {
			final ListView<LogRecord> view = new ListView<>(FXCollections.observableArrayList(error, debug));
			view.setCellFactory(list -> new LogRecordCell(false));
			final Stage stage = new Stage();
			stage.setScene(new Scene(view, 600, 200));
			stage.show();
			view.layout();
			final String[] result = new String[6];
			int i = 0;
			for (javafx.scene.Node cell : view.lookupAll(".logrecord")) {
				if (i < 6) {
					result[i++] = ((Label) cell.lookup(".log-header")).getText();
					result[i++] = ((Label) cell.lookup(".log-message")).getText();
					result[i++] = ((ImageView) ((javafx.scene.layout.GridPane) cell).getChildren().get(0)).getImage().getUrl();
				}
			}
			stage.close();
			return result;
		});

		assertEquals("2020-01-31T14:05:09.123 c.s.u.l.LogRecordCellTest.showsLevelTimeSourceAndMessage", texts[0]);
		assertEquals("Lead V1 off", texts[1]);
		assertTrue(texts[2].endsWith("error16.png"), texts[2]);
		assertEquals("tick", texts[4], "no stack trace when the cell leaves it out");
		assertTrue(texts[5].endsWith("debug16.png"), texts[5]);
	}

	private static LogRecord record(final Level level, final String message, final LocalDateTime time) {
		final LogRecord record = new LogRecord(level, message);
		record.setMillis(time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
		record.setSourceClassName(LogRecordCellTest.class.getName());
		record.setSourceMethodName("showsLevelTimeSourceAndMessage");
		return record;
	}
}
