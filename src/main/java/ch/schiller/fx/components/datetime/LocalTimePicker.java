/*
 * Lets the user pick a time of day with two non-editable spinners for hour and minute that share
 * one temporal property; each spinner steps the whole time, so the other spinner follows through
 * its binding.
 */
package ch.schiller.fx.components.datetime;

import java.time.Duration;
import java.time.LocalTime;
import java.time.temporal.ChronoField;
import java.time.temporal.Temporal;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Spinner;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public final class LocalTimePicker extends HBox {

    /**
     * The initial value is replaced by the constructor argument before any spinner binds to it.
     */
    private final ObjectProperty<Temporal> timeProperty = new SimpleObjectProperty<>(LocalTime.now());

    public LocalTimePicker(LocalTime time) {
        super();

        getStyleClass().add("localtime-picker");

        timeProperty.set(time);

        // LocalTime arithmetic wraps at midnight, so 23:10 plus one hour gives 00:10; seconds of
        // the given time are kept but not shown.
        final Spinner<Integer> hourSpinner = new Spinner<>(new TemporalValueFactory(timeProperty, ChronoField.HOUR_OF_DAY, Duration.ofHours(1)));
        hourSpinner.setEditable(false);
        hourSpinner.getStyleClass().add("hour");
        HBox.setHgrow(hourSpinner, Priority.ALWAYS);

        // A minute step can cross an hour, so 10:59 plus one minute shows 11:00 in both spinners.
        final Spinner<Integer> minuteSpinner = new Spinner<>(new TemporalValueFactory(timeProperty, ChronoField.MINUTE_OF_HOUR, Duration.ofMinutes(1)));
        minuteSpinner.setEditable(false);
        minuteSpinner.getStyleClass().add("minute");
        HBox.setHgrow(minuteSpinner, Priority.ALWAYS);

        getChildren().addAll(hourSpinner, minuteSpinner);
    }

    public LocalTime getTime() {
        return LocalTime.from(timeProperty.get());
    }

    public void setTime(LocalTime time) {
        this.timeProperty.set(time);
    }

}
