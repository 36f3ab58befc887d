/*
 * Formats a zoned date-time as local date and time in the system default zone: the date format
 * text, one space, then the time with or without seconds. fromString parses the same shape back
 * into a date-time in the system zone. Three read-only properties supply the settings and are read
 * on every call, so changes to the format or to the seconds choice apply to the next conversion in
 * both directions.
 */
package ch.schiller.fx.components.converter;

import ch.schiller.ecg.pdms.model.EDateFormat;
import ch.schiller.ecg.pdms.model.ETimeFormat;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.util.StringConverter;

public class ZonedAsLocalDateTimeConverter extends StringConverter<ZonedDateTime> {

    private final ReadOnlyBooleanProperty displaySeconds;
    private final ReadOnlyObjectProperty<EDateFormat> dateFormat;
    private final ReadOnlyObjectProperty<ETimeFormat> timeFormat;

    public ZonedAsLocalDateTimeConverter(boolean displaySeconds,
            ReadOnlyObjectProperty<EDateFormat> dateFormatSetting,
            ReadOnlyObjectProperty<ETimeFormat> timeFormatSetting) {
        // Wraps the fixed flag in its own property, so with this constructor the seconds choice
        // never changes.
        this(new SimpleBooleanProperty(displaySeconds), dateFormatSetting, timeFormatSetting);
    }

    /**
     * Use this constructor when the seconds choice should follow an external property at run time.
     */
    public ZonedAsLocalDateTimeConverter(ReadOnlyBooleanProperty displaySeconds,
            ReadOnlyObjectProperty<EDateFormat> dateFormat,
            ReadOnlyObjectProperty<ETimeFormat> timeFormat) {
        this.displaySeconds = displaySeconds;
        this.dateFormat = dateFormat;
        this.timeFormat = timeFormat;
    }

    @Override
    public String toString(ZonedDateTime dateTime) {

        if (dateTime == null) {
            return "";
        } else {
            // The instant is moved to the system zone before the zone is dropped, so the shown
            // date and time are local wall-clock values.
            LocalDateTime localDateTime = dateTime.withZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime();
            return localDateTime.format(dateFormat.get().getFormatter())
                    + " "
                    + localDateTime.format(displaySeconds.get()
                            ? timeFormat.get().getFormatterWithSeconds()
                            : timeFormat.get().getFormatterWithoutSeconds());
        }
    }

    @Override
    public ZonedDateTime fromString(String string) {

        if (string == null || string.isEmpty()) {
            return null;
        }

        // The single literal space must match the separator written by toString; changing either
        // side alone stops the strings from parsing back.
        DateTimeFormatter parser = new DateTimeFormatterBuilder()
                .append(dateFormat.get().getFormatter())
                .appendLiteral(' ')
                .append(displaySeconds.get()
                        ? timeFormat.get().getFormatterWithSeconds()
                        : timeFormat.get().getFormatterWithoutSeconds())
                .toFormatter();

        // Text that does not match the full layout makes parse throw a DateTimeParseException,
        // which is not caught here.
        return LocalDateTime.parse(string, parser)
                .atZone(ZoneId.systemDefault());
    }

}
