/*
 * Converts between an integer height held in a base unit and its display in a chosen unit, whose
 * factor and fraction digits come from the EHeight read at each call. Parsing multiplies the
 * entered number by the factor and rounds it, and display divides by the factor.
 */
package ch.schiller.fx.components.converter;

import ch.schiller.ecg.pdms.model.EHeight;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.util.StringConverter;

public class HeightConverter extends StringConverter<Integer> {
    private final DecimalFormat decimalFormat = new DecimalFormat("#0.##");
    private final ReadOnlyObjectProperty<EHeight> heightUnit;

    /**
     * The constructor.
     */
    public HeightConverter(ReadOnlyObjectProperty<EHeight> heightUnit) {
        super();
        this.heightUnit = heightUnit;
    }

    @Override
    public Integer fromString(String string) {
        if (string == null || string.isEmpty()) {
            return null;
        }

        try {
            // The locale-aware parse stops at the first character it cannot use, so trailing text
            // is ignored; input with no leading number throws ParseException and yields null.
            Number parsedNumber = NumberFormat.getNumberInstance().parse(string);
            EHeight currentConfig = heightUnit.get();
            Float scaledValue = parsedNumber.floatValue() * currentConfig.getFactor();
            return Math.round(scaledValue);
        } catch (NumberFormatException | ParseException ex) {
            return null;
        }
    }

    @Override
    public String toString(Integer integer) {
        return toString(integer, heightUnit.get());
    }

    public String toString(Integer integer, EHeight unit) {
        if (integer != null) {
            BigDecimal bdValue = new BigDecimal(integer);
            // The 20-digit context keeps a quotient that never ends, such as one from dividing by
            // 3, from throwing; setScale then rounds half up to the unit's digits, and the pattern
            // shows at most two of them.
            bdValue = bdValue.divide(new BigDecimal(unit.getFactor()), new MathContext(20, RoundingMode.HALF_UP));
            return decimalFormat.format(bdValue.setScale(unit.getFractionDigits(), RoundingMode.HALF_UP));
        }

        return null;
    }
}
