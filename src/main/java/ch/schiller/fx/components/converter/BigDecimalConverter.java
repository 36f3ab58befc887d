package ch.schiller.fx.components.converter;

import ch.schiller.commons.Strings;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;

import javafx.util.StringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A string converter for {@link BigDecimal}s. During the parsing comma will be
 * recognized automatically and will be also written based on the locale.
 */
public final class BigDecimalConverter extends StringConverter<BigDecimal> {
    private static final Logger LOG = LoggerFactory.getLogger(BigDecimalConverter.class);
    private final String pattern;

    /**
     * The constructor.
     *
     * @param pattern the pattern like "#,##0.###" (for that the decimal separator is used)
     */
    public BigDecimalConverter(String pattern) {
        this.pattern = pattern;
    }

    /**
     * Gives the string for an instance of a number.
     *
     * @param number The object to convert to a String representation.
     * @return a string representation of the object
     */
    @Override
    public String toString(BigDecimal number) {
        if (number == null) {
            return null;
        }
        // Formats with the default locale's number format, so the pattern is not applied here. By
        // default at most 3 fraction digits are shown: 1.23456 shows as 1.235.
        return NumberFormat.getNumberInstance().format(number);
    }

    /**
     * Creates a instance of a number given a string representation of that object.
     * If the string cannot be parsed or represented as a {@code BigDecimal}, {@code null} is returned.
     *
     * @param string A string representation of the object
     *
     * @return an instance of the object represented by the string
     */
    @Override
    public BigDecimal fromString(String string) {
        // Null, empty and blank input all give null.
        if (Strings.isBlank(string)) {
            return null;
        }
        try {
            // Separators come from the default locale's symbols. With "#,##0.###" in a German
            // locale, "1.234,5" parses to 1234.5.
            DecimalFormat decimalFormat = new DecimalFormat(pattern, new DecimalFormatSymbols());
            decimalFormat.setParseBigDecimal(true);
            // Parsing stops at the first character that does not fit, so "12abc" gives 12. Only
            // input with no leading number fails.
            return (BigDecimal) decimalFormat.parse(string);
        } catch (ParseException ex) {
            LOG.error("Failed to parse string: " + string, ex);
            return null;
        }
    }
}
