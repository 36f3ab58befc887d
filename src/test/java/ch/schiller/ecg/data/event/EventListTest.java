/*
 * Tests EventList. Events added out of order come back sorted by time, with equal times in the
 * order they were added. An immutable snapshot is unaffected when events are later removed from
 * its source, queries filter by type or find the next event of a type, and the snapshot refuses
 * changes.
 */
package ch.schiller.ecg.data.event;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class EventListTest {

	@Test
	void queriesByTypeAndTime() {
		final IMutableEventList events = new EventList();
		final Event start = new Event(EEventType.RESUSCITATION_START, 1_000);
		final Event end = new Event(EEventType.RESUSCITATION_END, 5_000);
		final Event note = new StringEvent(EEventType.MANUAL, 1_000, "note");
		final Event restart = new Event(EEventType.RESUSCITATION_START, 8_000);
		events.add(end);
		events.add(restart);
		events.add(start);
		events.add(note);
		// The snapshot is taken before the removal below, so it still holds all four events.
		final IEventList snapshot = events.cloneImmutable();
		// Only start is both at 1_000 and of type RESUSCITATION_START, so it is the only event
		// removed; note has another type, and restart is at 8_000.
		events.getEvents(1_000, EEventType.RESUSCITATION_START).forEach(events::remove);
		// getNextEvent looks strictly after the given time: from 1_000 it skips start and finds
		// restart, and from 5_000 it does not return end.
		assertAll(
				() -> assertEquals(Arrays.asList(start, note, end, restart), snapshot.getAllEvents()),
				() -> assertEquals(Arrays.asList(start, restart), snapshot.getEvents(EEventType.RESUSCITATION_START)),
				() -> assertSame(end, snapshot.getNextEvent(EEventType.RESUSCITATION_END, 1_000)),
				() -> assertSame(restart, snapshot.getNextEvent(EEventType.RESUSCITATION_START, 1_000)),
				() -> assertNull(snapshot.getNextEvent(EEventType.RESUSCITATION_END, 5_000)),
				() -> assertEquals(Arrays.asList(note, end, restart), events.getAllEvents()),
				() -> assertThrows(UnsupportedOperationException.class, () -> ((IMutableEventList) snapshot).add(note)));
	}
}
