/*
 * Extends the setting base with inclusive integer bounds and overrides set so that every value set
 * is clamped; values are converted to and from text with IntegerStringConverter.
 */
package ch.schiller.services.settings;

import javafx.util.converter.IntegerStringConverter;

/**
 * An integer setting bounded by a minimum and a maximum. A value outside the bounds is stored as
 * the nearest bound.
 */
public class IntegerSettingsProperty extends SettingsPropertyBase<Integer> {

    private final int minValue;
    private final int maxValue;

    /**
     * @param keyName      the key under which the value is stored
     * @param displayName  the name shown to the user
     * @param defaultValue the value used while nothing is stored
     * @param minValue     the smallest allowed value
     * @param maxValue     the largest allowed value
     */
    public IntegerSettingsProperty(final String keyName, final String displayName, final int defaultValue,
            final int minValue, final int maxValue) {
        // The default passes through the base constructor, not through set, so a default outside
        // the bounds is stored unclamped.
        super(keyName, displayName, defaultValue, new IntegerStringConverter());
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /**
     * Stores the value clamped to [min, max]; null is stored as is.
     */
    @Override
    public void set(final Integer newValue) {
        // Takes the minimum with maxValue, then the maximum with minValue: with bounds 1 to 10, 15
        // becomes 10 and -3 becomes 1. If minValue exceeds maxValue, every non-null value becomes
        // minValue.
        super.set(newValue == null ? null : Math.max(minValue, Math.min(maxValue, newValue)));
    }

    /**
     * @return the smallest allowed value
     */
    public int getMinValue() {
        return minValue;
    }

    /**
     * @return the largest allowed value
     */
    public int getMaxValue() {
        return maxValue;
    }
}
