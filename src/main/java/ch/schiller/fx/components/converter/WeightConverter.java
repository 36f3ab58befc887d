/*
 * Converts weights between an integer in base units and a display string in the unit held by a
 * shared property, using that unit's factor and fraction digits. fromString scales the parsed
 * number up by the factor and rounds, and toString divides it back down and rounds.
 */
package ch.schiller.fx.components.converter;

import ch.schiller.ecg.pdms.model.EWeight;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.util.StringConverter;

public class WeightConverter extends StringConverter<Integer> {

    private final DecimalFormat decimalFormat;
    private final ReadOnlyObjectProperty<EWeight> weightUnit;

    public WeightConverter(ReadOnlyObjectProperty<EWeight> weightUnit) {
        // "#0.##" prints at most two fraction digits and drops trailing zeros, so 72.50 shows as
        // 72.5.
        this.decimalFormat = new DecimalFormat("#0.##");
        this.weightUnit = weightUnit;
    }

    @Override
    public Integer fromString(String string) {

        if (string == null || string.isEmpty()) {
            return null;
        } else {
            try {
                // Uses the default locale's number format, so the decimal separator follows that
                // locale; text that cannot be parsed yields null.
                Number parsedNumber = NumberFormat.getNumberInstance().parse(string);
                // The unit is read at parse time; with a factor of 1000, "72.5" becomes 72500
                // after rounding.
                Float scaledValue = parsedNumber.floatValue() * weightUnit.get().getFactor();
                return Math.round(scaledValue);
            } catch (NumberFormatException | ParseException ex) {
                return null;
            }
        }
    }

    @Override
    public String toString(Integer integer) {
        return toString(integer, weightUnit.get());
    }

    public String toString(Integer integer, EWeight unit) {

        if (integer != null) {
            BigDecimal bdValue = new BigDecimal(integer);
            // Divides with 20 significant digits, then rounds half-up to the unit's fraction
            // digits; 72345 with factor 1000 and one fraction digit gives 72.345 and then 72.3.
            bdValue = bdValue.divide(new BigDecimal(unit.getFactor()), new MathContext(20, RoundingMode.HALF_UP));
            return decimalFormat.format(bdValue.setScale(unit.getFractionDigits(), RoundingMode.HALF_UP));
        } else {
            return null;
        }
    }

}
