/*
 * Shows only the time of day of a zoned date-time after moving it to the system default zone,
 * using the current time format setting with or without seconds as chosen at construction; null
 * shows as an empty string and parsing throws.
 */
package ch.schiller.fx.components.converter;

import ch.schiller.ecg.pdms.model.ETimeFormat;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.util.StringConverter;

public class ZonedAsLocalTimeConverter extends StringConverter<ZonedDateTime> {

    private final ReadOnlyObjectProperty<ETimeFormat> timeFormat;
    private final boolean displaySeconds;

    public ZonedAsLocalTimeConverter(boolean displaySeconds, ReadOnlyObjectProperty<ETimeFormat> timeFormatSetting) {
        this.timeFormat = timeFormatSetting;
        this.displaySeconds = displaySeconds;
    }

    @Override
    public String toString(ZonedDateTime dateTime) {

        if (dateTime == null) {
            return "";
        } else {
            // Shifting the instant before dropping the date gives local wall-clock time, so 12:00
            // at UTC+0 shows as 13:00 in a UTC+1 zone.
            LocalDateTime localDateTime = dateTime.withZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime();
            return localDateTime.format(displaySeconds
                    ? timeFormat.get().getFormatterWithSeconds()
                    : timeFormat.get().getFormatterWithoutSeconds());
        }
    }

    @Override
    public ZonedDateTime fromString(String string) {
        throw new UnsupportedOperationException();
    }

}
