/*
 * Formats a Duration as hours:minutes:seconds with two-digit fields and drops fractions of a
 * second; null gives "--", and parsing is not supported.
 */
package ch.schiller.fx.components.converter;

import java.time.Duration;

import javafx.util.StringConverter;

/**
 * A converter for Duration objects.
 */
public final class DurationConverter extends StringConverter<Duration> {

    @Override
    public String toString(Duration duration) {
        if (duration == null) {
            return "--";
        }

        long length = duration.getSeconds();
        // Hours are not capped at 24: 3725 s gives "01:02:05" and 90000 s gives "25:00:00".
        long hours = length / 3600;
        long minutes = (length - (3600 * hours)) / 60;
        long seconds = length - (3600 * hours) - (60 * minutes);

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    @Override
    public Duration fromString(String string) {
        throw new UnsupportedOperationException();
    }
}
