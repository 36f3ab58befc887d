package ch.schiller.fx.components.converter;

import ch.schiller.commons.Strings;
import ch.schiller.ecg.pdms.model.EDateFormat;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.util.StringConverter;

/**
 * Converter for LocalDates.
 */
public class LocalDateConverter extends StringConverter<LocalDate> {
    private final ReadOnlyObjectProperty<EDateFormat> dateFormat;
    private final boolean supportFutureDates;
    private final boolean convertInvalidToNull;

    /**
     * Constructor.
     *
     * @param dateFormatSetting the used date format
     * @param supportFutureDates set to false when future dates will be set to be null (e.g. date of birth)
     * @param convertInvalidToNull in case of illegal strings, null values are returned instead of exceptions. the other option would be to return something like today
     */
    public LocalDateConverter(ReadOnlyObjectProperty<EDateFormat> dateFormatSetting, boolean supportFutureDates, boolean convertInvalidToNull) {
        this.dateFormat = dateFormatSetting;
        this.supportFutureDates = supportFutureDates;
        this.convertInvalidToNull = convertInvalidToNull;
    }

    /**
     * Null and, when future dates are not supported, dates after today both show as empty text.
     * Today is taken from the system clock.
     */
    @Override
    public String toString(LocalDate date) {
        if (date == null) {
            return "";
        }
        if (!supportFutureDates && date.isAfter(LocalDate.now())) {
            return "";
        }
        // The format is read on every call, so a change of setting applies to the next conversion.
        return this.dateFormat.get().formatLocalDate(date);
    }

    @Override
    public LocalDate fromString(String string) {
        if (Strings.isBlank(string)) {
            return null;
        }
        try {
            LocalDate date = this.dateFormat.get().parseLocalDate(string);
            // A future date gives null even when convertInvalidToNull is false; only unparseable
            // text can throw.
            if (!supportFutureDates && date.isAfter(LocalDate.now())) {
                return null;
            } else {
                return date;
            }
        } catch (DateTimeParseException ex) {
            if (convertInvalidToNull) {
                return null;
            } else {
                // Rethrows the parse error so the caller can react to invalid input.
                throw ex;
            }
        }
    }
}
