/*
 * Checks the English texts that EventRenderer gives for NIBP, lactate, free-text and marker
 * events: their type, their first text and their second text.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.StringEvent;
import ch.schiller.ecg.pdms.model.event.LactateEvent;
import ch.schiller.ecg.pdms.model.event.NIBPEvent;
import ch.schiller.ecg.pdms.model.event.rescue.MarkerEvent;

import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * The texts events are shown with.
 */
class EventRendererTest {

	/**
	 * A fixed English locale keeps the expected texts independent of the machine's default locale.
	 */
	private final EventRenderer renderer = new EventRenderer(new EventTypeRendererConfig(Locale.ENGLISH));

	@Test
	void textsShowTheValuesOfEachKindOfEvent() {
		// The values 120 and 80 appear as "120/80 mmHg"; an NIBP event has an empty second text.
		final NIBPEvent nibp = new NIBPEvent(EEventType.MANUAL_NIBP, 1000, 120, 80);
		assertEquals("120/80 mmHg", renderer.getEventText1(nibp));
		assertEquals("", renderer.getEventText2(nibp));

		// The value 250 is shown as "2.5 mmol/l", so the stored value is read in hundredths; the
		// comment becomes the second text.
		final LactateEvent lactate = new LactateEvent(1000, (short) 250, "after load");
		assertEquals("Lactate", renderer.getEventType(lactate));
		assertEquals("2.5 mmol/l", renderer.getEventText1(lactate));
		assertEquals("after load", renderer.getEventText2(lactate));
		// A value of -1 gives an empty first text, and a null comment is accepted.
		assertEquals("", renderer.getEventText1(new LactateEvent(1000, (short) -1, null)));

		assertEquals("Chest pain", renderer.getEventText1(new StringEvent(EEventType.MANUAL, 1000, "Chest pain")));
		// A marker event has no value texts, so both texts are empty strings rather than null.
		final MarkerEvent marker = new MarkerEvent(EEventType.RESUSCITATION_START, 1000);
		assertEquals("", renderer.getEventText1(marker));
		assertEquals("", renderer.getEventText2(marker));
	}
}
