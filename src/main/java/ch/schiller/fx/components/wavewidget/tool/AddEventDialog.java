package ch.schiller.fx.components.wavewidget.tool;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.StringEvent;
import ch.schiller.ecg.pdms.model.ETimeScaleFormat;
import ch.schiller.fx.components.combobox.EditableComboBox;
import ch.schiller.fx.components.converter.DurationConverter;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.ui.FTDialog;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Optional;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.VBox;

/**
 * This helper class handles the event dialog for the waveform
 */
public final class AddEventDialog extends FTDialog {

	/**
	 * A real event time of -1 cannot be told apart from this value, so it also counts as unset.
	 */
	private static final int NOT_INITIALIZED = -1;
	private final DurationConverter durationConverter = new DurationConverter();
	private final EditableComboBox<String> eventBox;
	private int eventTime = NOT_INITIALIZED;

	public AddEventDialog() {
		super(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.EVENT_STORE), "NewEventDialog");

		eventBox = new EditableComboBox<>(80, I18N.translate(AddEventDialog.class, "AddEventDialog.EventTextField.Prompt"));
		eventBox.setId("EventComboBox");
		eventBox.getStyleClass().add("manual-event-combo-box");

		getDialogPane().setContent(new VBox(eventBox));
		addButton(ButtonType.OK, "OkButton");
		addButton(ButtonType.CANCEL, "CancelButton");

		// Request focus on the event text field by default
		setOnShown(e -> Platform.runLater(eventBox::requestFocus));
	}

	/**
	 * Sets the title of the dialog where {time} is replaced with the position of the event.
	 */
	public void setEventTime(final int eventTime) {
		// The header shows the time as a duration from the start.
		this.setHeaderText(I18N.translate(AddEventDialog.class, "AddEventDialog.Title",
				durationConverter.toString(Duration.ofMillis(eventTime))));
		this.eventTime = eventTime;
	}

	/**
	 * Sets the title of the dialog to the event time.
	 * The provided time formatter is used to format the given eventTime
	 */
	public void setEventTime(final ZonedDateTime recordingStartTime, final int eventTime, final DateTimeFormatter formatter) {
		this.setHeaderText(ETimeScaleFormat.formatMillisecondsAsTime(recordingStartTime, eventTime, formatter));
		this.eventTime = eventTime;
	}

	/**
	 * Returns the current event. Has to be called when button 'OK' is pressed.
	 *
	 * @return current event
	 */
	public StringEvent getEvent() {
		// An empty or cleared combo box gives an empty text instead of null.
		return new StringEvent(EEventType.MANUAL, eventTime, eventBox.getValue() == null ? "" : eventBox.getValue());
	}

	/**
	 * Reset dialog to default values
	 */
	public void reset() {
		// After a reset the dialog cannot be shown until an event time is set again.
		eventBox.setValue(null);
		eventTime = NOT_INITIALIZED;
	}

	@Override
	public void showDialog() {
		// Both show methods need an event time first, so the header and the created event match.
		if (eventTime ==NOT_INITIALIZED) {
			throw new IllegalStateException("Event time must be set before showing the dialog");
		}
		super.showDialog();
	}

	@Override
	public Optional<ButtonType> showDialogAndWait() {
		if (eventTime ==NOT_INITIALIZED) {
			throw new IllegalStateException("Event time must be set before showing the dialog");
		}
		return super.showDialogAndWait();
	}

	public void setPredefinedEventTexts(final ObservableList<String> predefinedEventTexts) {
		// Null is replaced by an empty list, so the combo box always has items.
		eventBox.setItems(predefinedEventTexts == null ? FXCollections.emptyObservableList() : predefinedEventTexts);
	}
}
