/*
 * Labels times on a time scale in a form chosen by the length of the whole scale. formatDuration
 * walks the constants in declaration order and uses the first whose span limit exceeds the scale's
 * span; each constant formats elapsed milliseconds in its own way. The limits rise from one minute
 * to one hour to Long.MAX_VALUE, so the constants must stay in that order.
 * formatMillisecondsAsTime labels with the clock time instead, moved into the system time zone.
 */
package ch.schiller.ecg.pdms.model;

import java.text.DecimalFormat;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/**
 * The resolutions a time scale shows its times in. The longer the time span of the scale, the
 * coarser the resolution: seconds below one minute, minutes and seconds below one hour, hours,
 * minutes and seconds above.
 */
public enum ETimeScaleFormat {
    /** Seconds with at most one decimal: "12.5 s". */
    Seconds(Duration.ofMinutes(1).toMillis()) {
        @Override
        String format(final long milliseconds) {
            // DecimalFormat rounds half-even by default and uses the default locale's decimal
            // separator. Example: 12540 ms is 12.54 and prints "12.5 s", while 3000 ms prints "3
            // s" because '#' drops a zero decimal.
            return new DecimalFormat("#0.#").format(milliseconds / 1000.0) + " s";
        }
    },
    /** Minutes and seconds: "2:05". */
    Minutes(Duration.ofHours(1).toMillis()) {
        @Override
        String format(final long milliseconds) {
            final long seconds = milliseconds / 1000;
            // Whole seconds are truncated first: 125999 ms is 125 s and prints "2:05".
            return String.format("%d:%02d", seconds / 60, seconds % 60);
        }
    },
    /** Hours, minutes and seconds: "1:02:05". */
    Hours(Long.MAX_VALUE) {
        @Override
        String format(final long milliseconds) {
            final long seconds = milliseconds / 1000;
            // Example: 3725000 ms is 3725 s, which gives 3725 / 3600 = 1 hour, 3725 / 60 % 60 = 2
            // minutes and 3725 % 60 = 5 seconds, printed as "1:02:05".
            return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
    };

    /** The time spans this resolution is used for are shorter than this, in milliseconds. */
    private final long spanLimit;

    ETimeScaleFormat(final long spanLimit) {
        this.spanLimit = spanLimit;
    }

    abstract String format(long milliseconds);

    /**
     * Formats a time on a scale as the time passed since the scale's start, in the resolution the
     * scale's span calls for.
     *
     * @param duration the time since the start of the scale, in milliseconds
     * @param span     the time span the whole scale shows, in milliseconds
     * @return the time as text, e.g. "2:05" on a scale of ten minutes
     */
    public static String formatDuration(final long duration, final long span) {
        for (final ETimeScaleFormat format : values()) {
            // Example: a ten-minute span of 600000 ms is not below 60000 but is below 3600000, so
            // Minutes is used.
            if (span < format.spanLimit) {
                return format.format(duration);
            }
        }
        // Reached only for a span of Long.MAX_VALUE itself, which no limit exceeds.
        return Hours.format(duration);
    }

    /**
     * Formats a time on a scale as the clock time it was in this device's time zone.
     *
     * @param start     the clock time the scale starts at
     * @param duration  the time since the start, in milliseconds
     * @param formatter the formatter of the clock time
     * @return the clock time as text
     */
    public static String formatMillisecondsAsTime(final ZonedDateTime start, final long duration,
            final DateTimeFormatter formatter) {
        // The zone of start is replaced by the system default after the offset is added. So a
        // start at 10:00 UTC shows as 11:00 on a device one hour ahead.
        return start.plus(Duration.ofMillis(duration)).withZoneSameInstant(ZoneId.systemDefault()).format(formatter);
    }
}
