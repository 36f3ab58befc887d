/*
 * Combines a masked text field and an AM/PM button into a time entry whose text is bound both ways
 * to a LocalTime property through an inner converter. Typed text is turned into a time by the
 * shared TimeValidator, which also validates the field, and times are written back in HH:mm form
 * for Format1 and hh:mm form for Format2. The amPm flag is shared state: the button flips it and
 * converts the shown text again, and showing a time in Format2 sets it from the hour.
 */
package ch.schiller.fx.components.datetime;

import ch.schiller.ecg.pdms.model.ETimeFormat;
import ch.schiller.fx.components.MaskTextField;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.util.StringConverter;

import org.controlsfx.validation.ValidationSupport;

/**
 * Text field which applies a mask and a converter to enter LocalTime with hour
 * and minutes. To check for valid values call
 * {@link #validatedValueProperty() }.
 */
public final class TimePicker extends HBox {

    static final String TIME_EDIT_MASK = "##:##";
    static final String AM = "AM";
    static final String PM = "PM";
    static final char PLACEHOLDER = ' ';

    /**
     * Equals the edit mask with each digit slot replaced by the PLACEHOLDER space, so it is what
     * the field shows when no time is set.
     */
    private static final String EMPTY_TIME = "  :  ";
    private static final String TIME_FORMAT1 = "HH:mm";
    /**
     * Clock-hour pattern running 01 to 12, so the half of the day is held only in amPm; 19:30
     * shows as 07:30.
     */
    private static final String TIME_FORMAT2 = "hh:mm";

    private final ObjectProperty<LocalTime> time = new SimpleObjectProperty<>();
    private final TimeValidator validator;

    private final ObjectProperty<ETimeFormat> timeFormat = new SimpleObjectProperty<>(ETimeFormat.Format1);
    /**
     * Starts at AM; the button toggles it and a time set in Format2 sets it.
     */
    private final BooleanProperty amPm = new SimpleBooleanProperty(true);

    private final MaskTextField timeText;
    private final Button amPmButton;

    public TimePicker(ValidationSupport support) {
        super();

        getStyleClass().add("time-picker");

        timeText = new MaskTextField();
        timeText.getProperties().put("Numeric", true);
        timeText.setPlaceHolder(PLACEHOLDER);

        // The validator reads the same timeFormat and amPm properties as the button. It is
        // assigned before the binding below, because the converter and the button handler both
        // call it.
        validator = new TimeValidator(timeFormat, amPm);
        // Called without a null check, so a ValidationSupport must be passed.
        support.registerValidator(timeText, false, validator);

        // Binding copies the initial null time into the text, so the field starts as EMPTY_TIME.
        timeText.textProperty().bindBidirectional(time, new LocalTimeConverter());

        amPmButton = new Button();
        amPmButton.setOnAction(e -> {
            amPm.set(!amPm.get());
            // The shown text is converted again in the other day half, e.g. 07:30 becomes 19:30.
            time.set(validator.convertTime(timeText.getText()));
        });
        amPmButton.textProperty().bind(Bindings.createStringBinding(() -> amPm.get() ? AM : PM, amPm));
        // Hiding alone would still reserve space; making the button unmanaged as well lets the
        // text field fill the row in Format1.
        amPmButton.visibleProperty().bind(timeFormat.isEqualTo(ETimeFormat.Format2));
        amPmButton.managedProperty().bind(timeFormat.isEqualTo(ETimeFormat.Format2));
        // A picker with id "start" gives its children "start-AmPmButton" and "start-TimeField".
        amPmButton.idProperty().bind(this.idProperty().concat("-AmPmButton"));

        timeText.inputMaskProperty().set(TIME_EDIT_MASK.replace('#', '9'));
        timeText.idProperty().bind(this.idProperty().concat("-TimeField"));

        HBox.setHgrow(timeText, Priority.ALWAYS);
        HBox.setHgrow(amPmButton, Priority.NEVER);
        getChildren().addAll(timeText, amPmButton);
    }

    /**
     * Property with LocalTime and null, only if a valid time is entered.
     *
     * @return the converted time value
     */
    public ObjectProperty<LocalTime> validatedValueProperty() {
        return time;
    }

    public ObjectProperty<ETimeFormat> timeFormatProperty() {
        return timeFormat;
    }

    private class LocalTimeConverter extends StringConverter<LocalTime> {

        @Override
        public String toString(LocalTime time) {
            return getTimeAsString(time);
        }

        @Override
        public LocalTime fromString(String value) {
            // Null text maps to null without reaching the validator.
            if (value == null) {
                return null;
            }
            return validator.convertTime(value);
        }

        private String getTimeAsString(LocalTime time) {

            if (time == null) {
                return EMPTY_TIME;
            }

            // The pattern is built from the setting on each call, so switching the format changes
            // the next rendering.
            switch (TimePicker.this.timeFormat.get()) {
                case Format1:
                    return time.format(DateTimeFormatter.ofPattern(TIME_FORMAT1));
                case Format2:
                    // Showing a time also sets the flag from the hour, so 19:30 sets PM, and 00:15
                    // sets AM and shows as 12:15.
                    amPm.set(time.getHour() < 12);
                    return time.format(DateTimeFormatter.ofPattern(TIME_FORMAT2));
                default:
                    throw new IllegalStateException("Unknown timeformat: " + TimePicker.this.timeFormat.get());
            }
        }
    }
}
