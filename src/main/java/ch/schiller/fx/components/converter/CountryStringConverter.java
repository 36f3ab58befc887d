package ch.schiller.fx.components.converter;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.settings.regional.ECountry;
import ch.schiller.settings.regional.ELanguage;

import javafx.beans.property.ObjectProperty;
import javafx.util.StringConverter;

/**
 * A {@link StringConverter} for {@link ECountry} instances. It uses the pattern
 * <code>"&lt;&lt;country name&gt;&gt;</code>.
 */
public class CountryStringConverter extends StringConverter<ECountry> {
    private final ObjectProperty<ELanguage> language;

    /**
     * Initialize the Converter with the current selected language
     *
     * @param language the current language. It is converted to a locale
     */
    public CountryStringConverter(ObjectProperty<ELanguage> language) {
        super();
        this.language = language;
    }

    @Override
    public String toString(ECountry country) {
        // The language is read on every call, so a change of language shows on the next render.
        return EnumTranslator.translate(country, language.get().getLocale());
    }

    @Override
    public ECountry fromString(String string) {
        // Parsing always throws UnsupportedOperationException.
        throw new UnsupportedOperationException("Not implemented yet");
    }
}
