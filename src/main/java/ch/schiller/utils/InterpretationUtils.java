/*
 * Static helper that works out an interpretation's category from its acronym references. For each
 * reference, every registered IAcronymProvider whose domain id matches is asked for that acronym's
 * category. The category declared latest in the enum's order wins.
 */
package ch.schiller.utils;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.EInterpretationCategory;
import ch.schiller.ecg.pdms.model.IAcronymProvider;
import ch.schiller.ecg.pdms.model.TextBlockRef;

import java.util.Collection;

/**
 * Rules on interpretations.
 */
public final class InterpretationUtils {

    private InterpretationUtils() {
    }

    /**
     * Finds the category of an interpretation from the acronyms it uses: the most severe category
     * any of them sets, as the {@link IAcronymProvider} of its domain tells.
     *
     * @param textBlockRefs the references to the acronyms of the interpretation
     * @return the category, {@link EInterpretationCategory#Undefined} if no acronym sets one
     */
    public static EInterpretationCategory identifyInterpretationCategory(final Collection<TextBlockRef> textBlockRefs) {
        EInterpretationCategory category = EInterpretationCategory.Undefined;
        // The providers are looked up once per call; if none is registered, or if the collection
        // is empty, the result stays Undefined.
        final Collection<? extends IAcronymProvider> providers = ServiceLookup.lookupAll(IAcronymProvider.class);
        for (final TextBlockRef ref : textBlockRefs) {
            for (final IAcronymProvider provider : providers) {
                if (provider.getDomainId().equals(ref.getDomainId())) {
                    // The acronym id is stored as text and parsed here, so an id that is not
                    // numeric throws NumberFormatException.
                    final EInterpretationCategory acronymCategory = provider.getCategory(Integer.valueOf(ref.getAcronymId()));
                    // Enum compareTo follows declaration order, so only a category declared after
                    // the current one replaces it. If two providers match the same domain, both
                    // are asked.
                    if (acronymCategory.compareTo(category) > 0) {
                        category = acronymCategory;
                    }
                }
            }
        }
        return category;
    }
}
