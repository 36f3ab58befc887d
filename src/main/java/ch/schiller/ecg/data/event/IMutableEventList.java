package ch.schiller.ecg.data.event;

/**
 * Events that can be changed.
 */
public interface IMutableEventList extends IEventList {

	/**
	 * Inserts the event after all events of its time or earlier.
	 */
	void add(Event event);

	/**
	 * Removes the event (the same instance), if it is in the list.
	 */
	void remove(Event event);

	/**
	 * @return a copy that does not change
	 */
	IEventList cloneImmutable();
}
