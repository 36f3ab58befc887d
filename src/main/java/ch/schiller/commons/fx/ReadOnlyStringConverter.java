/*
 * A StringConverter that only displays values, using a given function.
 */
package ch.schiller.commons.fx;

import java.util.function.Function;

import javafx.util.StringConverter;

/**
 * A {@link StringConverter} that only shows values, with the given function. Texts cannot be
 * converted back.
 *
 * @param <T> the type of the values
 */
public class ReadOnlyStringConverter<T> extends StringConverter<T> {
    private final Function<T, String> toString;

    public ReadOnlyStringConverter(final Function<T, String> toString) {
        this.toString = toString;
    }

    @Override
    public String toString(final T object) {
        // Null shows as an empty text without calling the function, so the function never receives
        // null.
        return object == null ? "" : toString.apply(object);
    }

    /**
     * @throws UnsupportedOperationException always
     */
    @Override
    public T fromString(final String string) {
        // Any control that parses typed text through this converter gets this exception.
        throw new UnsupportedOperationException();
    }
}
