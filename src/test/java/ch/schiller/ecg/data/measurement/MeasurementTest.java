/*
 * Tests converting measurement values between resolutions, and checks that measurement sets are
 * copied when cloned, so later changes stay separate.
 */
package ch.schiller.ecg.data.measurement;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import ch.schiller.ecg.data.ECalculatedSignal;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.EResolution;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class MeasurementTest {

	@Test
	void convertsBetweenResolutions() {
		// 812_345 at MICRO is 812.345 at MILLI; the int results below are 812, so the fraction is
		// not kept.
		final Measurement rr = new Measurement(ECalculatedSignal.ETM_RR, EResolution.MICRO, 812_345);
		// The BigDecimal conversion keeps the fraction: 812345 micro units are 8123.45 units of a
		// hundred micro. The double conversion turns 2.5 milli into 2500 micro.
		assertAll(
				() -> assertEquals(812, rr.getFactor().convertToResolution(EResolution.MILLI, rr.getValue())),
				() -> assertEquals(812, rr.convert(EResolution.MILLI).getValue()),
				() -> assertEquals(EResolution.MILLI, rr.convert(EResolution.MILLI).getFactor()),
				() -> assertEquals(new BigDecimal("8123.45"),
						EResolution.MICRO.convertToResolution(EResolution.HUNDRED_MICRO, new BigDecimal(812_345))),
				() -> assertEquals(2500, EResolution.MILLI.convertToResolution(EResolution.MICRO, 2.5), 1e-9));
	}

	@Test
	void setsAreCopiedOnEveryChange() {
		// Works on a writable clone of the shared empty set; the last assertion shows that
		// EMPTY_SET itself stays empty.
		final IMutableMeasurementSet writable = MeasurementUtils.EMPTY_SET.cloneWritable();
		// The key is the ST_AMPLITUDE_J60 signal for lead V1, so a lookup with the signal for V2
		// finds nothing.
		final Measurement v1 = new Measurement(ECalculatedSignal.ST_AMPLITUDE_J60.getSignalForLead(EECGSignal.ECG_V1),
				EResolution.MICRO, 150);
		writable.put(v1);
		writable.put(new Measurement(ECalculatedSignal.P_ON, EResolution.NONE, 1));
		// The read-only clone is taken before P_ON is removed, so it still holds P_ON while the
		// writable set no longer does.
		final IImmutableMeasurementSet readOnly = writable.cloneReadOnly();
		writable.remove(ECalculatedSignal.P_ON);
		assertAll(
				() -> assertEquals(v1, readOnly.get(ECalculatedSignal.ST_AMPLITUDE_J60.getSignalForLead(EECGSignal.ECG_V1))),
				() -> assertNull(readOnly.get(ECalculatedSignal.ST_AMPLITUDE_J60.getSignalForLead(EECGSignal.ECG_V2))),
				() -> assertEquals(1, readOnly.get(ECalculatedSignal.P_ON).getValue()),
				() -> assertFalse(writable.containsMeasurementFor(ECalculatedSignal.P_ON)),
				() -> assertFalse(MeasurementUtils.EMPTY_SET.containsMeasurementFor(ECalculatedSignal.P_ON)));
	}
}
