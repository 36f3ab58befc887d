/*
 * Adds a free text to an event, e.g. the text of a MANUAL event, kept as given.
 */
package ch.schiller.ecg.data.event;

/**
 * An event with a text.
 */
public class StringEvent extends Event {

	private final String text;

	public StringEvent(final EEventType eventType, final int timestamp, final String text) {
		super(eventType, timestamp);
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
