/*
 * Names the overall findings and maps text back to them, by constant name or by translated display
 * text.
 */
package ch.schiller.ecg.pdms.model;

import ch.schiller.commons.EnumTranslator;

/**
 * The overall finding of an interpretation. The constants are declared from the least to the most
 * severe finding.
 */
public enum EInterpretationCategory {
    /** No finding known. */
    Undefined,
    Normal,
    Abnormal;

    /**
     * @param name the name of a constant or its display text, in any case
     * @return the constant of that name or text, or {@link #Undefined} if there is none
     */
    public static EInterpretationCategory fromName(final String name) {
        for (final EInterpretationCategory category : values()) {
            // Constants are tried in declaration order, and the first whose name or translation
            // matches wins; both comparisons ignore case.
            if (category.name().equalsIgnoreCase(name) || EnumTranslator.translate(category).equalsIgnoreCase(name)) {
                return category;
            }
        }
        return Undefined;
    }
}
