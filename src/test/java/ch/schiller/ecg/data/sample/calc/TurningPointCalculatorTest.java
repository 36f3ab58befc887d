/*
 * Checks that TurningPointCalculator compresses each four-sample window to its extreme value, and
 * that it reports lead off only for a window that contains a flagged sample.
 */
package ch.schiller.ecg.data.sample.calc;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.ecg.data.sample.RingBufferSampleList;

import org.junit.jupiter.api.Test;

class TurningPointCalculatorTest {

	@Test
	void columnKeepsThePeakAndReportsLeadOff() {
		final int[] values = { 0, 2, 100, 3, 1, 5, -80, 0, 4, 4, 4, 4 };
		// Meta data can be null here. The buffer holds all twelve samples, so none is overwritten.
		final RingBufferSampleList samples = new RingBufferSampleList(null, values.length);
		for (int idx = 0; idx < values.length; idx++) {
			// Only sample 9 gets flag 1, and it falls in the third window, samples 8 to 11.
			samples.add(values[idx], (byte) (idx == 9 ? 1 : 0), 0);
		}
		final TurningPointCalculator calc = new TurningPointCalculator();
		// The three calls cover samples 0 to 3, 4 to 7 and 8 to 11, giving 100, then -80, then 4.
		calc.update(samples, 0, 4);
		final int first = calc.getCompressedSample();
		final boolean firstLeadOff = calc.isLeadOff();
		calc.update(samples, 4, 4);
		final int second = calc.getCompressedSample();
		calc.update(samples, 8, 4);
		assertAll(
				() -> assertEquals(100, first),
				() -> assertFalse(firstLeadOff),
				() -> assertEquals(-80, second),
				() -> assertEquals(4, calc.getCompressedSample()),
				() -> assertTrue(calc.isLeadOff()));
	}
}
