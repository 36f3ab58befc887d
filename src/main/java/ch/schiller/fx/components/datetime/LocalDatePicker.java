/*
 * Lets the user pick a date with three non-editable spinners for day, month and year, all driven
 * by one shared temporal property. Each spinner's TemporalValueFactory shows one field of that
 * property and steps the whole date by a day, month or year, so the other spinners update through
 * their own bindings. getDate and setDate read and replace the shared value.
 */
package ch.schiller.fx.components.datetime;

import java.time.LocalDate;
import java.time.Period;
import java.time.temporal.ChronoField;
import java.time.temporal.Temporal;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Spinner;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public final class LocalDatePicker extends HBox {

    /**
     * The initial value is replaced by the constructor argument before any spinner binds to it.
     */
    private final ObjectProperty<Temporal> dateProperty = new SimpleObjectProperty<>(LocalDate.now());

    public LocalDatePicker(LocalDate date) {
        super();

        getStyleClass().add("localdate-picker");

        dateProperty.set(date);

        // Day steps carry into month and year, so 31 Jan plus one day shows 1 Feb.
        final Spinner<Integer> daySpinner = new Spinner<>(new TemporalValueFactory(dateProperty, ChronoField.DAY_OF_MONTH, Period.ofDays(1)));
        daySpinner.setEditable(false);
        daySpinner.getStyleClass().add("day");
        HBox.setHgrow(daySpinner, Priority.ALWAYS);

        // Month steps clamp the day to the month's length, so 31 Jan plus one month gives 28 Feb,
        // or 29 in a leap year.
        final Spinner<Integer> monthSpinner = new Spinner<>(new TemporalValueFactory(dateProperty, ChronoField.MONTH_OF_YEAR, Period.ofMonths(1)));
        monthSpinner.setEditable(false);
        monthSpinner.getStyleClass().add("month");
        HBox.setHgrow(monthSpinner, Priority.ALWAYS);

        final Spinner<Integer> yearSpinner = new Spinner<>(new TemporalValueFactory(dateProperty, ChronoField.YEAR, Period.ofYears(1)));
        yearSpinner.setEditable(false);
        yearSpinner.getStyleClass().add("year");
        HBox.setHgrow(yearSpinner, Priority.ALWAYS);

        getChildren().addAll(daySpinner, monthSpinner, yearSpinner);
    }

    public LocalDate getDate() {
        return LocalDate.from(dateProperty.get());
    }

    public void setDate(LocalDate date) {
        this.dateProperty.set(date);
    }

}
