/*
 * Shows a zoned date-time as a date in the system default zone, formatted by the current date
 * format setting, and parses such a date back to 00:00 of that day in the system default zone.
 */
package ch.schiller.fx.components.converter;

import ch.schiller.ecg.pdms.model.EDateFormat;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.util.StringConverter;

/**
 * Converter to convert between {@link String} and {@link ZonedDateTime }.
 */
public final class ZonedAsLocalDateConverter extends StringConverter<ZonedDateTime> {

    private final ReadOnlyObjectProperty<EDateFormat> dateFormat;

    public ZonedAsLocalDateConverter(ReadOnlyObjectProperty<EDateFormat> dateFormatSetting) {
        this.dateFormat = dateFormatSetting;
    }

    @Override
    public String toString(ZonedDateTime dateTime) {

        if (dateTime == null) {
            return "";
        } else {
            // Moving to the system zone first means the shown date can differ from the stored one,
            // so 23:30 at UTC+0 shows as the next day in a UTC+1 zone.
            LocalDateTime localDateTime = dateTime.withZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime();
            return localDateTime.format(dateFormat.get().getFormatter());
        }
    }

    @Override
    public ZonedDateTime fromString(String string) {

        // Empty text means no value.
        if (string.isEmpty()) {
            return null;
        }

        // The date formatter has no time fields, so NANO_OF_DAY is defaulted to 0 to let
        // LocalDateTime.parse build a date-time at 00:00; without it parsing would fail. The
        // parser is built per call so it follows the current format.
        DateTimeFormatter parser = new DateTimeFormatterBuilder()
                .append(dateFormat.get().getFormatter())
                .parseDefaulting(ChronoField.NANO_OF_DAY, 0)
                .toFormatter();

        return LocalDateTime.parse(string, parser)
                .atZone(ZoneId.systemDefault());
    }

}
