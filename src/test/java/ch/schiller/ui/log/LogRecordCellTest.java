/*
 * Builds three log records of different levels and message styles, then feeds them in turn into
 * one LogRecordCell through updateItem. Each time it reads the header label, message label and
 * icon from the cell's graphic by style class. Reusing one cell checks that each update replaces
 * what the previous record showed, and a final empty update clears the graphic.
 */
package ch.schiller.ui.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.testutil.Fx;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

import org.junit.jupiter.api.Test;

class LogRecordCellTest {

	/** The cell shows the record's level icon, time, shortened source and message; a reused empty cell shows nothing. */
	@Test
	void showsLevelTimeSourceAndMessage() {
		// The message uses a %s format-style placeholder, filled from the parameters.
		final LogRecord error = new LogRecord(Level.SEVERE, "Lead %s off");
		error.setParameters(new Object[] {"V1"});
		// The timestamp is built from a local date-time in the system zone, so the header shows
		// the same wall-clock time on any machine.
		error.setMillis(LocalDateTime.of(2020, 1, 31, 14, 5, 9, 123_000_000).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
		error.setSourceClassName("ch.schiller.ecg.Recorder");
		error.setSourceMethodName("start");
		final LogRecord debug = new LogRecord(Level.FINE, "tick");
		debug.setSourceClassName("Timer");
		// The cell is built with false, and the expected message is "tick" alone, so the thrown
		// exception adds no stack trace.
		debug.setThrown(new IllegalStateException("boom"));
		// The message uses a {0} MessageFormat-style placeholder, the other style the cell has to
		// fill.
		final LogRecord indexed = new LogRecord(Level.INFO, "SpO2 {0}%");
		indexed.setParameters(new Object[] {97});
		indexed.setSourceClassName("Oximeter");

		Fx.run(() -> {
			final LogRecordCell cell = new LogRecordCell(false);
			cell.updateItem(error, false);
			// The header is the ISO time with milliseconds, then the source with package parts cut
			// to their first letter. For example, "ch.schiller.ecg.Recorder" becomes
			// "c.s.e.Recorder", and the method is appended after a dot.
			assertEquals("2020-01-31T14:05:09.123 c.s.e.Recorder.start", ((Label) cell.getGraphic().lookup(".log-header")).getText());
			assertEquals("Lead V1 off", ((Label) cell.getGraphic().lookup(".log-message")).getText());
			// A SEVERE record shows the error16.png icon.
			assertTrue(((ImageView) cell.getGraphic().lookup(".image-view")).getImage().getUrl().endsWith("error16.png"));

			cell.updateItem(indexed, false);
			assertEquals("SpO2 97%", ((Label) cell.getGraphic().lookup(".log-message")).getText(), "the logging API's placeholders");

			cell.updateItem(debug, false);
			assertEquals("tick", ((Label) cell.getGraphic().lookup(".log-message")).getText(), "no stack trace when left out");
			// A FINE record shows the debug16.png icon.
			assertTrue(((ImageView) cell.getGraphic().lookup(".image-view")).getImage().getUrl().endsWith("debug16.png"));

			cell.updateItem(null, true);
			// An empty update leaves no graphic, so a reused cell shows nothing.
			assertNull(cell.getGraphic());
		});
	}
}
