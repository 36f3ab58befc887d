/*
 * Holds a locale and the message bundle loaded for it from the messages resource in this class's
 * package. It gives the renderer the locale, translated event type names and formatted messages.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ecg.data.event.EEventType;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The language an {@link EventRenderer} writes its texts in.
 */
public class EventTypeRendererConfig {

    private final Locale locale;
    private final ResourceBundle bundle;

    /**
     * @param locale the language of the texts
     */
    public EventTypeRendererConfig(final Locale locale) {
        this.locale = locale;
        // getBundle throws MissingResourceException if no bundle of that name exists; a locale
        // without a bundle of its own uses the standard fallback.
        this.bundle = ResourceBundle.getBundle(EventTypeRendererConfig.class.getPackage().getName() + ".messages", locale);
    }

    Locale getLocale() {
        return locale;
    }

    String getTypeName(final EEventType eventType) {
        return EnumTranslator.translate(eventType, locale);
    }

    /**
     * @return the text of the key with the values put in for {0}, {1} ...
     */
    String format(final String key, final Object... values) {
        // A new MessageFormat is built on every call, and a missing key makes getString throw
        // MissingResourceException.
        return new MessageFormat(bundle.getString(key), locale).format(values);
    }
}
