/*
 * Checks that a Standard12 layout in Cabrera order with five rows uses three columns, with the
 * limb leads in column 0 and only V5 and V6 in column 2.
 */
package ch.schiller.ecg;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.schiller.ecg.data.EECGSignal;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class LeadSetLayoutsTest {

	@Test
	void cabreraColumnsListTheLimbLeadsInCabreraOrder() {
		// Twelve signals over five rows need three columns, since 12 / 5 rounds up to 3, and the
		// last column holds the remaining 12 - 10 = 2.
		final LeadSetLayout layout = LeadSetLayouts.layoutByRowCount(ELeadConfiguration.Standard12, ELeadOrder.CABRERA, 5);
		assertAll(
				() -> assertEquals(3, layout.getColumnCount()),
				() -> assertEquals(Arrays.asList(EECGSignal.ECG_aVL, EECGSignal.ECG_I, EECGSignal.ECG_NaVR,
						EECGSignal.ECG_II, EECGSignal.ECG_aVF), layout.getSignalsForColumn(0)),
				() -> assertEquals(Arrays.asList(EECGSignal.ECG_V5, EECGSignal.ECG_V6), layout.getSignalsForColumn(2)));
	}
}
