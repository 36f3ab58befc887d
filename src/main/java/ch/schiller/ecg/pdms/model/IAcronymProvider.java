/*
 * Defines what the program asks of each acronym domain: its id, the acronym texts for a language
 * keyed by acronym id, and optionally the least category an acronym implies. A provider that sets
 * no categories can rely on the default, which gives Undefined for every acronym.
 */
package ch.schiller.ecg.pdms.model;

import java.util.Locale;
import java.util.Map;

/**
 * Gives the texts of the acronyms (interpretation statements) of one domain. The host program
 * implements it and registers it as a service.
 */
public interface IAcronymProvider {

    /**
     * @return the id of the domain whose acronyms this provider knows
     */
    String getDomainId();

    /**
     * @param locale the language of the texts
     * @return the text of each acronym by its id
     */
    Map<Integer, String> getTextBlockMap(Locale locale);

    /**
     * @param acronymId the id of an acronym of this domain
     * @return the category an interpretation with this acronym has at least;
     *         {@link EInterpretationCategory#Undefined} for an acronym that sets none
     */
    default EInterpretationCategory getCategory(final Integer acronymId) {
        return EInterpretationCategory.Undefined;
    }
}
