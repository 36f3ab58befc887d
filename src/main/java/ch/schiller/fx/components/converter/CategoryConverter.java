/*
 * Converts interpretation categories to and from text: display uses the translated enum name, with
 * null giving null, while parsing goes through the enum's own fromName lookup, which decides what
 * text is accepted.
 */
package ch.schiller.fx.components.converter;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ecg.pdms.model.EInterpretationCategory;

import javafx.util.StringConverter;

/**
 * A converter which can translate {@link EInterpretationCategory categories}.
 */
public class CategoryConverter extends StringConverter<EInterpretationCategory> {

    @Override
    public String toString(EInterpretationCategory category) {
        if (category == null) {
            return null;
        } else {
            return EnumTranslator.translate(category);
        }
    }

    @Override
    public EInterpretationCategory fromString(String name) {
        return EInterpretationCategory.fromName(name);
    }
}
