/*
 * Compares time zones by the natural String order of their ids, which is case-sensitive and based
 * on character codes, not on the locale.
 */
package ch.schiller.services.regional;

import java.util.Comparator;
import java.util.TimeZone;

/**
 * Orders time zones alphabetically by their id, e.g. "Europe/Berlin" before "Europe/Zurich".
 */
public class TimeZoneComparator implements Comparator<TimeZone> {

    @Override
    public int compare(final TimeZone first, final TimeZone second) {
        return first.getID().compareTo(second.getID());
    }
}
