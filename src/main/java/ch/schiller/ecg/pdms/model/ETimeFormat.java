/*
 * Binds each selectable clock layout to two formatters, one with seconds and one without, both
 * built once in English. The pattern with seconds is also kept as text.
 */
package ch.schiller.ecg.pdms.model;

import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * The time formats a user can choose.
 */
public enum ETimeFormat {
    /** 24 hours: 13:45:10. */
    Format1("HH:mm:ss", "HH:mm"),
    /** 12 hours with AM or PM: 01:45:10 PM. */
    Format2("hh:mm:ss a", "hh:mm a");

    private final String layoutWithSeconds;
    private final DateTimeFormatter formatterWithSeconds;
    private final DateTimeFormatter formatterWithoutSeconds;

    /**
     * In the 12-hour layouts 'hh' is the clock hour from 01 to 12 and 'a' is the AM or PM marker,
     * so 13:45:10 prints as 01:45:10 PM.
     */
    ETimeFormat(final String layoutWithSeconds, final String layoutWithoutSeconds) {
        this.layoutWithSeconds = layoutWithSeconds;
        // AM and PM are always written in English.
        this.formatterWithSeconds = DateTimeFormatter.ofPattern(layoutWithSeconds, Locale.ENGLISH);
        this.formatterWithoutSeconds = DateTimeFormatter.ofPattern(layoutWithoutSeconds, Locale.ENGLISH);
    }

    /**
     * @return the pattern of this format with seconds, as {@link DateTimeFormatter#ofPattern} reads it
     */
    public String getLayoutWithSeconds() {
        // Only the pattern with seconds is kept as text; the pattern without seconds is used just
        // once, in the constructor.
        return layoutWithSeconds;
    }

    /**
     * @return the formatter with seconds
     */
    public DateTimeFormatter getFormatterWithSeconds() {
        return formatterWithSeconds;
    }

    /**
     * @return the formatter without seconds
     */
    public DateTimeFormatter getFormatterWithoutSeconds() {
        return formatterWithoutSeconds;
    }
}
