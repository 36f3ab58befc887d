/*
 * Shows a visit's ID, or a single dash when the visit is null or its ID is blank; parsing text
 * back into a visit throws.
 */
package ch.schiller.fx.components.converter;

import ch.schiller.commons.Strings;
import ch.schiller.ecg.pdms.model.Visit;

import javafx.util.StringConverter;

public class VisitIdConverter extends StringConverter<Visit> {

    @Override
    public Visit fromString(String string) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String toString(Visit visit) {

        if (visit == null || Strings.isBlank(visit.getVisitId())) {
            return "-";
        } else {
            return visit.getVisitId();
        }
    }

}
