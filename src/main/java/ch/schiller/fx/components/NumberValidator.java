/*
 * Checks a string as a decimal number in the default locale's DecimalFormat, returning a
 * ControlsFX result holding one translated error or none. Blank text passes unless the validator
 * is mandatory. Otherwise the text must parse completely, keep within the fraction digit count,
 * and lie within the inclusive optional limits. These checks run in that order, so only the first
 * failure is reported.
 */
package ch.schiller.fx.components;

import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParsePosition;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Control;

import org.controlsfx.validation.ValidationMessage;
import org.controlsfx.validation.ValidationResult;
import org.controlsfx.validation.Validator;

public class NumberValidator implements Validator<String> {
    private final IntegerProperty maxFractionCount = new SimpleIntegerProperty(0);
    private final ObjectProperty<BigDecimal> lowerLimit = new SimpleObjectProperty<>();
    private final ObjectProperty<BigDecimal> upperLimit = new SimpleObjectProperty<>();
    
    private final boolean mandatory;
    
    public NumberValidator(boolean mandatory) {
        this.mandatory = mandatory;
    }
    
    /**
     * Sets both limits from whole numbers; the other constructor leaves them null, which turns the
     * range checks off.
     */
    public NumberValidator(boolean mandatory, int lowerLimit, int upperLimit, int maxFractionCount) {
        this.mandatory = mandatory;
        this.lowerLimit.set(BigDecimal.valueOf(lowerLimit));
        this.upperLimit.set(BigDecimal.valueOf(upperLimit));
        this.maxFractionCount.set(maxFractionCount);
    }

    @Override
    public ValidationResult apply(Control control, String newValue) {

        if (Strings.isBlank(newValue)) {
            if (mandatory) {
                return new ValidationResult().add(
                        ValidationMessage.error(control, I18N.translate(NumberValidator.class, "NumberValidator.Empty")));
            } else {
                return new ValidationResult();
            }
        } else {
            DecimalFormat nf = (DecimalFormat) DecimalFormat.getInstance();
            nf.setParseBigDecimal(true);
            
            // Grouping separators are accepted only when more than 999 fraction digits are
            // allowed; otherwise parsing stops at one and the length check below rejects the text.
            nf.setGroupingUsed(maxFractionCount.get() > 999);

            ParsePosition pp = new ParsePosition(0);

            BigDecimal value = (BigDecimal) nf.parse(newValue, pp);

            // Trailing input such as "12x" leaves the parse index at 2 and fails. If nothing
            // parses, the index stays 0, so a non-empty text fails here before the null value is
            // used. Trailing zeros do not count as fraction digits: "1.50" has scale 1 after
            // stripping, so it passes with a maximum of 1.
            if (pp.getIndex() != newValue.length() || value.stripTrailingZeros().scale() > maxFractionCount.get()) {
                return new ValidationResult().add(
                        ValidationMessage.error(control, I18N.translate(NumberValidator.class, "NumberValidator.NotAValidNumber")));
            } else {
                // Both limits are inclusive: a value equal to a limit passes.
                if (lowerLimit.get() != null && value.compareTo(lowerLimit.get()) < 0) {
                    return new ValidationResult().add(
                            ValidationMessage.error(control, I18N.translate(NumberValidator.class, "NumberValidator.TooSmall", lowerLimit.get())));
                }
                if (upperLimit.get() != null && value.compareTo(upperLimit.get()) > 0) {
                    return new ValidationResult().add(
                            ValidationMessage.error(control, I18N.translate(NumberValidator.class, "NumberValidator.TooBig", upperLimit.get())));
                }

                // When no fraction digits are allowed, text like "1.0" or "5." passes the scale
                // test because stripping gives scale 0. It is rejected here because it contains
                // the decimal separator.
                if (maxFractionCount.get() == 0 && (newValue.contains(String.valueOf(nf.getDecimalFormatSymbols().getDecimalSeparator())) || !isIntegerValue(value))) {
                    return new ValidationResult().add(
                            ValidationMessage.error(control, I18N.translate(NumberValidator.class, "NumberValidator.NotAValidNumber")));
                }
            }

            return new ValidationResult();
        }
    }
    
    public IntegerProperty maxFractionCountProperty() {
        return maxFractionCount;
    }
    
    public void setMaxFractionsAllowed(int maxFractionCount) {
        this.maxFractionCount.setValue(maxFractionCount);
    }
    
    public ObjectProperty<BigDecimal> lowerLimitProperty() {
        return lowerLimit;
    }
    
    public void setLowerLimit(BigDecimal lowerLimit) {
        this.lowerLimit.set(lowerLimit);
    }
    
    public ObjectProperty<BigDecimal> upperLimitProperty() {
        return upperLimit;
    }
    
    public void setUpperLimit(BigDecimal upperLimit) {
        this.upperLimit.set(upperLimit);
    }
    
    /**
     * A value with non-zero scale is integral only when toBigIntegerExact succeeds: 2.00 returns
     * true, while 2.50 throws and returns false.
     */
    private boolean isIntegerValue(BigDecimal bd) {
        try {
            if (bd.scale() != 0) {
                bd.toBigIntegerExact();
            }
            return true;
        } catch (ArithmeticException ex) {
            return false;
        }
    }
}
