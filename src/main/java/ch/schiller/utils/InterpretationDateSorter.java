/*
 * Compares two interpretations by their described times alone, using one shared comparator. The
 * interpretations themselves must not be null.
 */
package ch.schiller.utils;

import ch.schiller.ecg.pdms.model.Interpretation;

import java.time.ZonedDateTime;
import java.util.Comparator;

/**
 * Sorts interpretations from the newest to the oldest by the time they were described, so the
 * newest comes first. Interpretations without that time come last.
 */
public class InterpretationDateSorter implements Comparator<Interpretation> {

    /**
     * reverseOrder puts the later time first, so 10:00 comes before 09:00. nullsLast sorts a null
     * time after every real time, and two nulls compare as equal.
     */
    private static final Comparator<ZonedDateTime> NEWEST_FIRST =
            Comparator.nullsLast(Comparator.<ZonedDateTime>reverseOrder());

    @Override
    public int compare(final Interpretation interpretation1, final Interpretation interpretation2) {
        return NEWEST_FIRST.compare(interpretation1.getDescribedDateTime(), interpretation2.getDescribedDateTime());
    }
}
