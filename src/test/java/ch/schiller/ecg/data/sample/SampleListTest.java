/*
 * Tests the sample containers: a three-slot ring buffer that wraps around and empties on resize, a
 * view that offsets into a two-lead array without copying, and markers stored as bits of one int
 * per sample.
 */
package ch.schiller.ecg.data.sample;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

import java.util.function.IntPredicate;

import org.junit.jupiter.api.Test;

class SampleListTest {

	/**
	 * Two leads at 1000 Hz; ECG_II is lead index 1 in the setValue and getValue calls below.
	 */
	private static final SignalMetaData2D META = new SignalMetaData2D(SignalBandwidthFactory.DIAGNOSTIC,
			EPowerlineFilter.OFF, Resolution.ONE_MICRO, SamplingFrequency._1000HZ, EECGSignal.ECG_I, EECGSignal.ECG_II);

	@Test
	void ringBufferWrapsAroundAndResizeEmptiesIt() {
		// A ring of three slots built from the ECG_I part of META.
		final RingBufferSampleList ring = new RingBufferSampleList(META.getSignalMetaData(EECGSignal.ECG_I), 3);
		// Adds the values 1 to 4 with flag 0; after three adds the buffer is full and the write
		// index wraps to 0.
		for (int value = 1; value <= 4; value++) {
			ring.add(value, (byte) 0, 0);
		}
		// the 4th sample overwrote slot 0; the next one goes to slot 1
		assertAll(
				() -> assertEquals(3, ring.getSampleCount()),
				() -> assertEquals(1, ring.getWriteIndex()),
				() -> assertEquals(4, ring.getValue(0)),
				() -> assertEquals(2, ring.getValue(1)));
		// Resizing empties the buffer, so the sample count starts again from 0.
		ring.resize(5);
		// After the resize this sample goes to slot 0; its flag byte 1 makes isSampleValid(0)
		// false.
		ring.add(7, (byte) 1, 0);
		assertAll(
				() -> assertEquals(5, ring.getRingBufferSize()),
				() -> assertEquals(1, ring.getSampleCount()),
				() -> assertEquals(1, ring.getWriteIndex()),
				() -> assertEquals(7, ring.getValue(0)),
				() -> assertFalse(ring.isSampleValid(0)));
	}

	@Test
	void viewsShiftIndexesWithoutCopying() {
		// Ten samples per lead; lead index 1 is then filled with 0, 10, up to 90.
		final MutableSampleArray2D samples = MutableSampleArray2D.createFilledArray(META, 10);
		for (int idx = 0; idx < 10; idx++) {
			samples.setValue(idx, 1, idx * 10);
		}
		// A view of three samples starting at backing index 4, so view index 0 reads 40.
		final SampleList2DView view = new SampleList2DView(samples, 4, 3);
		// A sub-list of two samples starting at view index 1, which are backing indexes 5 and 6 of
		// ECG_II.
		final ISampleList lead = view.getSampleList(EECGSignal.ECG_II).get(1, 2);
		// Written after the views are created; lead.getValue(1) then reads -1, which shows the
		// views read the array itself rather than a copy.
		samples.setValue(6, 1, -1);
		assertAll(
				() -> assertEquals(3, view.getSampleCount()),
				() -> assertEquals(40, view.getValue(0, 1)),
				() -> assertEquals(2, lead.getSampleCount()),
				() -> assertEquals(50, lead.getValue(0)),
				() -> assertEquals(-1, lead.getValue(1)));
	}

	@Test
	void markersAreBitsOfTheMarkerValue() {
		final MutableSampleArray2D samples = MutableSampleArray2D.createFilledArray(META, 1);
		// Setting a second marker keeps the first, so both bits end up in one marker value.
		samples.setMarker(0, EMarker.QRS_OFFSET);
		samples.setMarker(0, EMarker.PM_TRIGGER);
		// The predicate is true when any bit of the listed markers is set; neither QRS_ONSET nor
		// T_OFFSET is set here.
		final IntPredicate qrsOrT = EMarker.matchAnyOf(EMarker.QRS_ONSET, EMarker.T_OFFSET);
		final int markers = samples.getMarkerValue(0);
		assertAll(
				() -> assertTrue(EMarker.matchAnyOf(EMarker.T_OFFSET, EMarker.QRS_OFFSET).test(markers)),
				() -> assertFalse(qrsOrT.test(markers)),
				() -> assertEquals(EMarker.QRS_OFFSET.getBitMask() | EMarker.PM_TRIGGER.getBitMask(), markers));
	}
}
