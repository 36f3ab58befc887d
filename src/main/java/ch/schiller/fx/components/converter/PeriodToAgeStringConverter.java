/*
 * Adapts a Period for display by handing every toString call to an AgeConverter built with the
 * given text for empty values; parsing throws.
 */
package ch.schiller.fx.components.converter;

import java.time.Period;

import javafx.util.StringConverter;

public class PeriodToAgeStringConverter extends StringConverter<Period> {

    private final AgeConverter ageConverter;

    public PeriodToAgeStringConverter(String emptyString) {
        this.ageConverter = new AgeConverter(emptyString);
    }

    @Override
    public Period fromString(String string) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String toString(Period period) {
        return ageConverter.toString(period);
    }
}
