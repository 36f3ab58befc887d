/*
 * Read access to a recording's events ordered by time, plus a mutable copy; IMutableEventList adds
 * editing and the read-only snapshot.
 */
package ch.schiller.ecg.data.event;

import java.util.List;

/**
 * The events of a recording, ordered by time; events of the same time keep the order they were
 * added in.
 */
public interface IEventList {

	/**
	 * All events in time order; EventList returns a view that cannot be changed through it.
	 */
	List<Event> getAllEvents();

	/**
	 * @return the events of the type, in time order
	 */
	List<Event> getEvents(EEventType eventType);

	/**
	 * @return the events of the type at exactly the time [ms]
	 */
	List<Event> getEvents(int timestamp, EEventType eventType);

	/**
	 * @return the first event of the type after the time [ms], null if there is none
	 */
	Event getNextEvent(EEventType eventType, int timestamp);

	/**
	 * @return a copy that can be changed
	 */
	IMutableEventList cloneMutable();
}
