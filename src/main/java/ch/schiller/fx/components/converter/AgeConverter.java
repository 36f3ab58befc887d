/*
 * Turns a Period into a translated age text: whole years from 24 months on, months below that, and
 * separate texts for exactly one month and for less than one. Only years and months are counted,
 * so a period of 0 months and 45 days reads as below one month. Null or negative periods give the
 * configured empty text.
 */
package ch.schiller.fx.components.converter;

import ch.schiller.commons.I18N;

import java.time.Period;

import javafx.util.StringConverter;

/**
 * Converts a Period into a human readable figure.
 */
public class AgeConverter extends StringConverter<Period> {
    private final String emptyString;

    public AgeConverter(String emptyString) {
        this.emptyString = emptyString;
    }

    @Override
    public String toString(Period age) {
        if (age != null) {
            // Show the age in months if it is below two years
            long months = age.toTotalMonths();
            if (months > 23) {
                return I18N.translate(AgeConverter.class, "AgeConverter.Years", months / 12);
            } else if (age.toTotalMonths() > 1) {
                return I18N.translate(AgeConverter.class, "AgeConverter.Months", age.toTotalMonths());
            } else if (age.toTotalMonths() == 1) {
                return I18N.translate(AgeConverter.class, "AgeConverter.OneMonth");
            } else if (age.toTotalMonths() == 0) {
                return I18N.translate(AgeConverter.class, "AgeConverter.BelowOneMonth");
            }
        }
        return this.emptyString;
    }

    @Override
    public Period fromString(String name) {
        throw new UnsupportedOperationException();
    }
}
