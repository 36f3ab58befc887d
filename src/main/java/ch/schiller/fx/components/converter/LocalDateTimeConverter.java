/*
 * Formats a date-time as the date, a space, and then the time, with or without seconds as chosen
 * at construction. The date and time formats are read from their properties on every call, so a
 * changed setting applies to the next conversion. Null gives an empty string, and parsing is not
 * supported.
 */
package ch.schiller.fx.components.converter;

import ch.schiller.ecg.pdms.model.EDateFormat;
import ch.schiller.ecg.pdms.model.ETimeFormat;

import java.time.LocalDateTime;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.util.StringConverter;

/**
 * Converter for LocalDateTimes.
 */
public class LocalDateTimeConverter extends StringConverter<LocalDateTime> {
    private final boolean displaySeconds;

    private final ReadOnlyObjectProperty<EDateFormat> dateFormat;

    private final ReadOnlyObjectProperty<ETimeFormat> timeFormat;

    /**
     * Converter for LocalDateTimes.
     *
     * @param timeFormatSetting the used time format
     * @param dateFormatSetting the used date format
     * @param displaySeconds should the seconds be displayed
     */
    public LocalDateTimeConverter(boolean displaySeconds, ReadOnlyObjectProperty<EDateFormat> dateFormatSetting,
                                  ReadOnlyObjectProperty<ETimeFormat> timeFormatSetting) {
        this.displaySeconds = displaySeconds;
        this.dateFormat = dateFormatSetting;
        this.timeFormat = timeFormatSetting;
    }

    @Override
    public String toString(LocalDateTime dateTime) {
        if (dateTime == null) {
            return "";
        }
        // The seconds flag only chooses between the time format's two formatters; the date part is
        // the same either way.
        return dateTime.format(this.dateFormat.get().getFormatter())
                + " "
                + dateTime.format(displaySeconds ? this.timeFormat.get().getFormatterWithSeconds() : this.timeFormat.get().getFormatterWithoutSeconds());
    }

    @Override
    public LocalDateTime fromString(String string) {
        throw new UnsupportedOperationException();
    }
}
