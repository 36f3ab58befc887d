/*
 * Binds each selectable date layout to a pattern string and to one strict formatter, built once
 * and used for both formatting and parsing. getFormatterMask derives the input mask from the same
 * pattern, so the mask, formatting and parsing all follow one layout.
 */
package ch.schiller.ecg.pdms.model;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;

/**
 * The date formats a user can choose. Dates are parsed strictly, so a day that does not exist in
 * its month is refused.
 */
public enum EDateFormat {
    /** Day, month, year: 31.12.2020. */
    Format1("dd.MM.uuuu"),
    /** Month, day, year: 12/31/2020. */
    Format2("MM/dd/uuuu"),
    /** Year, month, day: 2020-12-31. */
    Format3("uuuu-MM-dd"),
    /** Day, month, year: 31/12/2020. */
    Format4("dd/MM/uuuu");

    private final String pattern;
    private final DateTimeFormatter formatter;

    EDateFormat(final String pattern) {
        this.pattern = pattern;
        // The patterns use 'uuuu', the proleptic year, because under STRICT resolving a 'yyyy'
        // year of era would need an era. Strict parsing refuses e.g. 31.02.2020 instead of moving
        // it to the end of February.
        this.formatter = DateTimeFormatter.ofPattern(pattern).withResolverStyle(ResolverStyle.STRICT);
    }

    /**
     * @return the formatter of this format
     */
    public DateTimeFormatter getFormatter() {
        return formatter;
    }

    /**
     * @return the layout of this format with one '#' for each digit and the separators as they
     *         are, e.g. "##.##.####"
     */
    public String getFormatterMask() {
        // Every letter becomes '#', e.g. "MM/dd/uuuu" gives "##/##/####". Each field in these
        // patterns has a fixed width, so the mask matches the formatted text.
        return pattern.replaceAll("[a-zA-Z]", "#");
    }

    /**
     * @param date the date to format
     * @return the date as text in this format
     */
    public String formatLocalDate(final LocalDate date) {
        return formatter.format(date);
    }

    /**
     * @param text the text to parse
     * @return the date the text stands for
     * @throws DateTimeParseException if the text is no valid date in this format
     */
    public LocalDate parseLocalDate(final String text) {
        return LocalDate.parse(text, formatter);
    }
}
