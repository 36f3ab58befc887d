/*
 * Converts enum constants to text and back by their exact constant names, for JavaFX controls that
 * need a StringConverter.
 */
package ch.schiller.commons;

import javafx.util.StringConverter;

/**
 * Converts the constants of an enum to their names and back.
 *
 * @param <E> the enum type
 */
public class EnumStringConverter<E extends Enum<E>> extends StringConverter<E> {
    private final Class<E> enumClass;

    /**
     * The class is kept because fromString needs the enum's constants, which a text alone cannot
     * supply.
     */
    public EnumStringConverter(final Class<E> enumClass) {
        this.enumClass = enumClass;
    }

    @Override
    public String toString(final E value) {
        // Null gives an empty text, so it does not round-trip: fromString("") returns null unless
        // a constant is named "".
        return value == null ? "" : value.name();
    }

    /**
     * @return the constant whose name is the given text, or {@code null} if none is
     */
    @Override
    public E fromString(final String text) {
        // Linear search by exact, case-sensitive name. For an enum E with constant Red, "Red"
        // gives E.Red; "red" gives null, and null gives null because name().equals(null) is false.
        for (final E value : enumClass.getEnumConstants()) {
            if (value.name().equals(text)) {
                return value;
            }
        }
        return null;
    }
}
