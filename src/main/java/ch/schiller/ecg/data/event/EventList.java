/*
 * Keeps events sorted by time in one list and serves both mutable and read-only uses. Each
 * instance carries a flag checked by add and remove; cloneMutable and cloneImmutable copy the
 * list, so a snapshot handed out stays the same when the original is edited.
 */
package ch.schiller.ecg.data.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A changeable event list; {@link #cloneImmutable()} gives the lists handed to the views.
 */
public final class EventList implements IMutableEventList {

	private final List<Event> events;
	private final boolean mutable;

	public EventList() {
		this(new ArrayList<>(), true);
	}

	private EventList(final List<Event> events, final boolean mutable) {
		this.events = events;
		this.mutable = mutable;
	}

	@Override
	public List<Event> getAllEvents() {
		// An unmodifiable view, not a copy: on a mutable list it shows later additions and
		// removals.
		return Collections.unmodifiableList(events);
	}

	@Override
	public List<Event> getEvents(final EEventType eventType) {
		return events.stream().filter(event -> event.getEventType() == eventType).collect(Collectors.toList());
	}

	@Override
	public List<Event> getEvents(final int timestamp, final EEventType eventType) {
		return events.stream().filter(event -> event.getEventType() == eventType && event.getTimestamp() == timestamp)
				.collect(Collectors.toList());
	}

	@Override
	public Event getNextEvent(final EEventType eventType, final int timestamp) {
		// The list is in time order, so the first match is the earliest event strictly after
		// timestamp.
		return events.stream().filter(event -> event.getEventType() == eventType && event.getTimestamp() > timestamp)
				.findFirst().orElse(null);
	}

	@Override
	public IMutableEventList cloneMutable() {
		return new EventList(new ArrayList<>(events), true);
	}

	@Override
	public void add(final Event event) {
		checkMutable();
		int index = events.size();
		// Steps back from the end only past later events, so equal times keep insertion order,
		// e.g. adding 20 to times 10, 20, 30 puts it before 30; appending in time order stops at
		// once.
		while (index > 0 && events.get(index - 1).getTimestamp() > event.getTimestamp()) {
			index--;
		}
		events.add(index, event);
	}

	@Override
	public void remove(final Event event) {
		checkMutable();
		// Compares by identity, so an equal-looking event that is another object stays.
		events.removeIf(listed -> listed == event);
	}

	@Override
	public IEventList cloneImmutable() {
		return new EventList(new ArrayList<>(events), false);
	}

	private void checkMutable() {
		if (!mutable) {
			throw new UnsupportedOperationException("The event list cannot be changed");
		}
	}
}
