/*
 * List cell that renders a java.util.logging record as a level icon beside two labels. The header
 * holds the local timestamp and a shortened source class and method; the message holds the
 * formatted message, optionally followed by the stack trace. updateItem rebuilds the shared labels
 * and icon for whichever record the cell shows at the moment, so one set of nodes is reused as the
 * cell is recycled.
 */
package ch.schiller.ui.log;

import ch.schiller.commons.Strings;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public final class LogRecordCell extends ListCell<LogRecord> {

	private static final DateTimeFormatter DATETIME_FORMATTER = DateTimeFormatter.ISO_LOCAL_DATE_TIME;
	private static final Image ERROR_IMAGE = new Image("/ch/schiller/ui/log/error16.png");
	private static final Image WARN_IMAGE = new Image("/ch/schiller/ui/log/warning16.png");
	private static final Image INFO_IMAGE = new Image("/ch/schiller/ui/log/info16.png");
	private static final Image DEBUG_IMAGE = new Image("/ch/schiller/ui/log/debug16.png");
	/**
	 * Used only for formatMessage, which substitutes parameters without adding timestamp or level.
	 */
	private static final SimpleFormatter MESSAGE_FORMATTER = new SimpleFormatter();

	private final GridPane content;
	private final ImageView logLevel;
	private final Label header;
	private final Label message;
	/**
	 * When false, thrown exceptions are left out of the message text.
	 */
	private final boolean appendStackTrace;

	public LogRecordCell() {
		// Stack traces are shown by default.
		this(true);
	}

	public LogRecordCell(boolean appendStackTrace) {
		this.appendStackTrace = appendStackTrace;

		content = new GridPane();
		content.getStyleClass().add("logrecord");
		logLevel = new ImageView();
		// The icon spans both rows in column 0, and the labels stack in column 1.
		GridPane.setConstraints(logLevel, 0, 0, 1, 2);

		header = new Label();
		header.getStyleClass().add("log-header");
		GridPane.setConstraints(header, 1, 0, 1, 1);
		GridPane.setHgrow(header, Priority.ALWAYS);

		message = new Label();
		message.getStyleClass().add("log-message");
		GridPane.setConstraints(message, 1, 1, 1, 1);
		GridPane.setHgrow(message, Priority.ALWAYS);

		content.getChildren().setAll(logLevel, header, message);
	}

	@Override
	protected void updateItem(LogRecord item, boolean empty) {
		super.updateItem(item, empty);
		// Recycled cells can become empty, so the graphic is cleared to avoid showing a previous
		// record.
		if (empty || item == null) {
			setText(null);
			setGraphic(null);
		}
		else {
			// All text goes through the labels in the graphic, never through the cell's own text.
			setText(null);
			updateContent(item);
			setGraphic(content);
		}

	}

	private void updateContent(LogRecord record) {
		StringBuilder headerText = new StringBuilder();
		// Record millis are epoch-based and are shown in the system zone.
		LocalDateTime dateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(record.getMillis()),
				ZoneId.systemDefault());

		headerText.append(DATETIME_FORMATTER.format(dateTime)).append(' ');
		headerText.append(shortenClassName(record.getSourceClassName())).append('.')
				.append(record.getSourceMethodName());
		header.setText(headerText.toString());

		StringBuilder messageText = new StringBuilder();
		// A blank message leaves only the optional stack trace in the message label.
		if (Strings.isNotBlank(record.getMessage())) {
			Object[] parameters = record.getParameters();
			if (parameters != null && parameters.length > 0) {
				// The formatter fills the logging API's indexed placeholders; a message without them
				// is a printf pattern.
				final String formattedMessage = MESSAGE_FORMATTER.formatMessage(record);
				// If formatMessage changed nothing, the message is treated as a printf pattern.
				// For example, "Took {0} ms" with parameter 12 becomes "Took 12 ms" and is used as
				// is. "Took %d ms" is returned unchanged by formatMessage, so String.format turns
				// it into "Took 12 ms".
				messageText.append(formattedMessage.equals(record.getMessage()) ? String.format(formattedMessage, parameters) : formattedMessage);
			}
			else {
				messageText.append(record.getMessage());
			}
		}
		if (appendStackTrace && record.getThrown() != null) {
			// The trace follows a colon with no space; printStackTrace output contains its own
			// line breaks.
			messageText.append(':').append(getStackTrace(record.getThrown()));
		}
		message.setText(messageText.toString());

		logLevel.setImage(getImageForLevel(record.getLevel()));
	}

	// Reduces each package segment to its first letter, e.g. "a.b.Foo" stays "a.b.Foo", "abc.def.Foo" becomes "a.d.Foo"
	private String shortenClassName(String className) {
		StringBuilder shortClassName = new StringBuilder();

		int nextIdx;
		int offset = 0;
		// Each dot ends a segment, of which only the first character is kept. The part after the
		// last dot is kept whole, so a name without dots is returned unchanged.
		while ((nextIdx = className.indexOf('.', offset)) != -1) {
			shortClassName.append(className.charAt(offset)).append('.');
			offset = nextIdx + 1;
		}
		shortClassName.append(className.substring(offset));

		return shortClassName.toString();
	}

	private String getStackTrace(Throwable throwable) {
		StringWriter stackTraceWriter = new StringWriter();
		throwable.printStackTrace(new PrintWriter(stackTraceWriter));

		return stackTraceWriter.toString();
	}

	private Image getImageForLevel(Level level) {
		// The thresholds are checked from highest to lowest. For example, WARNING (900) gets the
		// warning icon, and CONFIG (700), being below INFO (800), gets the debug icon. Custom
		// levels fall into the band of their int value.
		if (level.intValue() >= Level.SEVERE.intValue()) {
			return ERROR_IMAGE;
		}
		else if (level.intValue() >= Level.WARNING.intValue()) {
			return WARN_IMAGE;
		}
		else if (level.intValue() >= Level.INFO.intValue()) {
			return INFO_IMAGE;
		}
		else {
			return DEBUG_IMAGE;
		}
	}
}
