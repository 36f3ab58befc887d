/*
 * Formats a LocalTime for display with the time format currently held by a shared property, with
 * or without seconds as chosen at construction; turning text back into a time is not supported.
 */
package ch.schiller.fx.components.converter;

import ch.schiller.ecg.pdms.model.ETimeFormat;

import java.time.LocalTime;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.util.StringConverter;

/**
 * Converter to convert a {@link LocalTime} to a {@link String}.
 */
public class LocalTimeConverter extends StringConverter<LocalTime> {

    private final boolean displaySeconds;
    /**
     * Read on every conversion, so a change to the setting affects the next toString call without
     * building a new converter.
     */
    private final ReadOnlyObjectProperty<ETimeFormat> timeFormat;

    public LocalTimeConverter(boolean displaySeconds, ReadOnlyObjectProperty<ETimeFormat> timeFormatSetting) {
        this.displaySeconds = displaySeconds;
        this.timeFormat = timeFormatSetting;
    }

    @Override
    public String toString(LocalTime time) {

        if (time == null) {
            return null;
        }

        if (displaySeconds) {
            return timeFormat.get().getFormatterWithSeconds().format(time);
        } else {
            return timeFormat.get().getFormatterWithoutSeconds().format(time);
        }
    }

    @Override
    public LocalTime fromString(String time) {
        throw new UnsupportedOperationException();
    }

}
