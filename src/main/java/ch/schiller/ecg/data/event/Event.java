/*
 * Records an event's type and its time in milliseconds from the start of the recording; EventList
 * keeps these in time order and StringEvent adds a text.
 */
package ch.schiller.ecg.data.event;

/**
 * Something that happened during a recording, at a time from its start.
 */
public class Event {

	private final EEventType eventType;
	private final int timestamp;

	/**
	 * @param timestamp the time of the event from the start of the recording [ms]
	 */
	public Event(final EEventType eventType, final int timestamp) {
		this.eventType = eventType;
		this.timestamp = timestamp;
	}

	public EEventType getEventType() {
		return eventType;
	}

	/**
	 * @return the time of the event from the start of the recording [ms]
	 */
	public int getTimestamp() {
		return timestamp;
	}

	@Override
	public String toString() {
		// Gives the type name and time, e.g. "MANUAL@1500".
		return eventType + "@" + timestamp;
	}
}
