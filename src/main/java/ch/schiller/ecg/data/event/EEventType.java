/*
 * Enumerates event kinds and the marker colour of each; MANUAL_NIBP and DEVICE_NIBP share a
 * colour, so only the type tells them apart.
 */
package ch.schiller.ecg.data.event;

/**
 * The kinds of events of a recording, each with the colour (0xRRGGBB) of its marker.
 */
public enum EEventType {
	/** An event with a text entered by the user. */
	MANUAL(0x0070C0),
	/** A blood pressure entered by the user. */
	MANUAL_NIBP(0x7030A0),
	/** A blood pressure measured by the device. */
	DEVICE_NIBP(0x7030A0),
	/** A lactate value entered by the user. */
	LACTATE(0xC08000),
	/** The start of a resuscitation. */
	RESUSCITATION_START(0xE00000),
	/** The end of a resuscitation. */
	RESUSCITATION_END(0x00A000);

	private final int eventColor;

	EEventType(final int eventColor) {
		this.eventColor = eventColor;
	}

	/**
	 * @return the colour of the marker, 0xRRGGBB
	 */
	public int getEventColor() {
		return eventColor;
	}
}
