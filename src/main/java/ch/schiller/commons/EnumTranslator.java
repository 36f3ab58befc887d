/*
 * Looks up display texts for enum constants in the resource bundles read by I18N, keyed by the
 * enum's simple name and the constant name.
 */
package ch.schiller.commons;

import java.util.Locale;

/**
 * Gives the display text of an enum constant. The key is {@code EnumSimpleName.CONSTANT} in
 * the {@code messages.properties} of the enum's package.
 */
public final class EnumTranslator {

    private EnumTranslator() {
    }

    /**
     * @param value the constant, may be {@code null}
     * @return the text of the constant in the default locale, or an empty text for {@code null}
     */
    public static String translate(final Enum<?> value) {
        return translate(value, Locale.getDefault());
    }

    /**
     * @param value  the constant, may be {@code null}
     * @param locale the locale of the text
     * @return the text of the constant in the given locale, or an empty text for {@code null}
     */
    public static String translate(final Enum<?> value, final Locale locale) {
        if (value == null) {
            return ""; //$NON-NLS-1$
        }
        // getDeclaringClass gives the enum type even for constants with their own class body;
        // getClass would give an anonymous subclass whose simple name is empty.
        final Class<?> enumClass = value.getDeclaringClass();
        // For example, EBatteryState.Charging gives the key "EBatteryState.Charging" in the
        // messages bundle of EBatteryState's package. A missing bundle or key returns the key
        // itself.
        return I18N.text(enumClass, enumClass.getSimpleName() + '.' + value.name(), locale);
    }
}
