/*
 * Checks that Resolution.convertDoubleToResolution scales by both the factor and the unit, in both
 * directions.
 */
package ch.schiller.ecg.data.sample.meta;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.schiller.ecg.data.EResolution;

import org.junit.jupiter.api.Test;

class SamplingFrequencyTest {

	@Test
	void resolutionConvertsWithFactorAndExponent() {
		// Five micro units: 100 of them are 500 micro, which is 0.5 milli, and 2 milli is 2000
		// micro, which is 400 of them.
		final Resolution fiveMicro = new Resolution(5, EResolution.MICRO);
		assertAll(
				() -> assertEquals(1.5, Resolution.ONE_MICRO.convertDoubleToResolution(1500, Resolution.ONE_MILLI), 1e-9),
				() -> assertEquals(0.5, fiveMicro.convertDoubleToResolution(100, Resolution.ONE_MILLI), 1e-9),
				() -> assertEquals(400, Resolution.ONE_MILLI.convertDoubleToResolution(2, fiveMicro), 1e-9));
	}
}
