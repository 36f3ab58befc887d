package ch.schiller.fx.components.converter;

import java.text.NumberFormat;
import java.text.ParseException;

import javafx.util.StringConverter;

/**
 * Converter for key integers. The number formatter is used.
 */
public class IntegerConverter extends StringConverter<Integer> {
    private final boolean useLocale;

    /**
     * The constructor.
     */
    public IntegerConverter()
    {
        // Defaults to locale-aware formatting and parsing.
        this.useLocale = true;
    }

    /**
     * The constructor.
     *
     * @param useLocale configures whether the locale is respected or not
     * @see NumberFormat#getNumberInstance
     */
    public IntegerConverter(boolean useLocale) {
        super();
        this.useLocale = useLocale;
    }

    @Override
    public Integer fromString(String string) {
        if (string == null || string.isEmpty()) {
            return null;
        }
        try {
            if (useLocale) {
                Number parsedNumber = NumberFormat.getNumberInstance().parse(string);
                // Locale path accepts grouping and decimals and rounds half up: "1,234" gives 1234
                // in English, "2.5" gives 3. Values outside the int range are clamped to its bounds.
                return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, Math.round(parsedNumber.doubleValue())));
            } else {
                // Without the locale only plain integer text is accepted; separators or decimals
                // give null.
                return Integer.valueOf(string);
            }
        } catch (NumberFormatException | ParseException e) {
            return null;
        }
    }

    @Override
    public String toString(Integer integer) {
        if (integer != null) {
            if (useLocale) {
                // Adds the locale's grouping separators, e.g. 1234 shows as "1,234" in English.
                return NumberFormat.getNumberInstance().format(integer);
            } else {
                return String.valueOf(integer);
            }
        }
        return null;
    }
}
