/*
 * Shows a language as its name translated into that language, then " - ", then the enum's text
 * form. Parsing splits on the separator and passes the second segment to the enum converter, so it
 * expects text shaped like the output of toString.
 */
package ch.schiller.fx.components.converter;

import ch.schiller.commons.EnumStringConverter;
import ch.schiller.commons.EnumTranslator;
import ch.schiller.settings.regional.ELanguage;

import javafx.util.StringConverter;

/**
 * A {@link StringConverter} for {@link ELanguage} instances. It uses the
 * pattern <code>"&lt;&lt;language name&gt;&gt; - &lt;&lt;language code&gt;&gt;</code>.
 */
public class LanguageStringConverter extends StringConverter<ELanguage> {
    private static final String SEPARATOR = " - ";
    private final EnumStringConverter<ELanguage> enumConverter = new EnumStringConverter<>(ELanguage.class);

    @Override
    public String toString(ELanguage language) {
        return EnumTranslator.translate(language, language.getLocale()) + SEPARATOR
                + this.enumConverter.toString(language);
    }

    @Override
    public ELanguage fromString(String string) {
        return this.enumConverter.fromString(string.split(SEPARATOR)[1]);
    }
}
