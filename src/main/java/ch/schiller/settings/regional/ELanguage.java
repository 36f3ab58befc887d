/*
 * Enumerates the interface languages and maps each one to a Java Locale built from the constant's
 * name.
 */
package ch.schiller.settings.regional;

import java.util.Locale;

/**
 * The languages of the user interface, named by their ISO 639 code.
 */
public enum ELanguage {
    de,
    en;

    /**
     * @return the locale of this language
     */
    public Locale getLocale() {
        // name() gives the lowercase constant, for example "de", which Locale takes as a language
        // code with no country.
        return new Locale(name());
    }
}
