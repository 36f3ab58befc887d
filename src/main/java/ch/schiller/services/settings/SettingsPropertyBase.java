/*
 * Extends a plain object property with a display name, a fixed default value and a string
 * converter. The property's name serves as the storage key, and its bean is null. The current
 * value starts equal to the default and changes through the property's set, while getDefaultValue
 * keeps returning the value given at construction.
 */
package ch.schiller.services.settings;

import javafx.beans.property.SimpleObjectProperty;
import javafx.util.StringConverter;

/**
 * A setting: a property with a key name under which its value is stored, a display name and a
 * default value. The converter turns the value into the text that {@link ISettings} stores.
 *
 * @param <T> the type of the value
 */
public class SettingsPropertyBase<T> extends SimpleObjectProperty<T> {

    private final String displayName;
    private final T defaultValue;
    private final StringConverter<T> converter;

    /**
     * Creates a setting holding its default value.
     *
     * @param keyName      the key under which the value is stored, also the property name
     * @param displayName  the name shown to the user
     * @param defaultValue the value used while nothing is stored
     * @param converter    converts the value to and from its stored text
     */
    public SettingsPropertyBase(final String keyName, final String displayName, final T defaultValue,
            final StringConverter<T> converter) {
        // A null bean means the property reports no owning object; the key name becomes the
        // property name, which getKeyName reads back.
        super(null, keyName, defaultValue);
        this.displayName = displayName;
        // Kept apart from the property value because the current value may change while the
        // default must stay as constructed.
        this.defaultValue = defaultValue;
        this.converter = converter;
    }

    /**
     * @return the key under which the value is stored
     */
    public String getKeyName() {
        return getName();
    }

    /**
     * @return the name shown to the user
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * @return the value used while nothing is stored
     */
    public T getDefaultValue() {
        return defaultValue;
    }

    /**
     * @return the converter between the value and its stored text
     */
    public StringConverter<T> getConverter() {
        return converter;
    }
}
