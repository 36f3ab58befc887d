/*
 * Converts between enum constants and the captions a choice or combo box displays, with null
 * mapped to an optional caption. Display goes through the supplied translator. Parsing instead
 * matches the constant's name, and any text that is neither the null caption nor a constant name
 * is logged and turned into null.
 */
package ch.schiller.fx.components.combobox;

import java.util.Objects;
import java.util.function.Function;

import javafx.util.StringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converter used by {@link EnumChoiceBox} and {@link EnumComboBox} to translate from Strings to enums
 * and {@code null} values and vice versa.
 *
 * @param <T>  the enum used by the combo box.
 */
public class EnumWithNullConverter<T extends Enum<T>> extends StringConverter<T> {

    private static final Logger LOG = LoggerFactory.getLogger(EnumWithNullConverter.class);

    private final Class<T> enumClass;
    private final String nullValueCaption;
    private final Function<T, String> translator;

    public EnumWithNullConverter(final Class<T> enumClass,
                                 final Function<T, String> translator,
                                 final String nullValueCaption) {
        this.enumClass = enumClass;
        this.translator = translator;
        this.nullValueCaption = nullValueCaption;
    }

    @Override
    public String toString(final T entry) {
        if (entry == null) {
            // With no null caption configured, null shows as an empty string.
            return (nullValueCaption == null) ? "" : nullValueCaption;
        } else {
            return translator.apply(entry);
        }
    }

    @Override
    public T fromString(final String value) {
        // When no caption is set, a null input matches here and returns null without logging.
        if (Objects.equals(value, nullValueCaption)) {
            return null;
        } else {
            try {
                // Enum.valueOf is case-sensitive and throws for unknown names or null. Catching
                // Exception covers both cases, so unparsable input yields null rather than an
                // error.
                return Enum.valueOf(enumClass, value);
            } catch (Exception ex) {
                LOG.error("Error parsing string \"{}\" for enum {}", value, enumClass, ex);
                return null;
            }
        }
    }

}
