/*
 * Event with no data of its own beyond the type and timestamp it hands to Event; the caller
 * chooses which marker type it is.
 */
package ch.schiller.ecg.pdms.model.event.rescue;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;

/**
 * A point marked in a rescue recording, such as the start or the end of a resuscitation.
 */
public class MarkerEvent extends Event {

    /**
     * @param timestamp the time from the start of the recording [ms]
     */
    public MarkerEvent(final EEventType eventType, final int timestamp) {
        super(eventType, timestamp);
    }
}
