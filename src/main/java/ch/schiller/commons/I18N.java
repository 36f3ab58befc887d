/*
 * Loads user texts from the "messages" properties bundle of the asking class's package. translate
 * fills in placeholders for the default locale, and text is the lookup both translate and
 * EnumTranslator use. Any failure to find a text falls back to the key, so callers always get a
 * non-null string.
 */
package ch.schiller.commons;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gives the texts shown to the user. A text is read from the bundle {@code messages.properties}
 * of the package of the class that asks for it, so nested classes share their outer class's bundle.
 */
public final class I18N {
    private static final Logger LOG = LoggerFactory.getLogger(I18N.class);
    private static final String BUNDLE_NAME = "messages"; //$NON-NLS-1$
    /**
     * Without fallback to the default locale, so a text asked for in another locale never comes
     * from the default locale's bundle.
     */
    private static final ResourceBundle.Control CONTROL = ResourceBundle.Control
            .getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);

    private I18N() {
    }

    /**
     * Returns the text for a key in the default locale.
     *
     * @param context a class of the package whose bundle holds the key
     * @param key     the key of the text
     * @param args    values for the placeholders {0}, {1} ... of the text, formatted with
     *                {@link MessageFormat}; without values the text is returned as written
     * @return the text, or the key itself if the bundle or the key is missing
     */
    public static String translate(final Class<?> context, final String key, final Object... args) {
        // Looked up first, so a missing key is still formatted and shown as the key.
        final String text = text(context, key, Locale.getDefault());
        // Without values the text skips MessageFormat, so apostrophes and braces appear exactly as
        // written in the bundle. Once values are given, a single quote must be doubled in the
        // bundle to be shown.
        if (args == null || args.length == 0) {
            return text;
        }
        // For example, the text "{0} of {1}" with values 3 and 8 gives "3 of 8"; numbers are
        // formatted for the default locale.
        return new MessageFormat(text, Locale.getDefault()).format(args);
    }

    /**
     * Returns the text for a key from the bundle of the context's package; a missing bundle or key
     * gives the key itself and is logged.
     */
    static String text(final Class<?> context, final String key, final Locale locale) {
        // The bundle comes from the package, not the class, so all classes of one package share
        // one bundle.
        final String packageName = context.getPackage().getName();
        try {
            // For a context in package a.b the bundle is named "a.b.messages". It is loaded
            // through the context's class loader so bundles next to that class are found. Because
            // of CONTROL, a locale with no bundle of its own uses the base messages.properties
            // rather than the default locale's bundle.
            return ResourceBundle.getBundle(packageName + '.' + BUNDLE_NAME, locale, context.getClassLoader(),
                    CONTROL).getString(key);
        } catch (final MissingResourceException ex) {
            LOG.warn("No text for key '{}' in bundle of package {}", key, packageName); //$NON-NLS-1$
            // The key is returned instead of failing, so a missing text shows as its key on
            // screen.
            return key;
        }
    }
}
