/*
 * Stores a 2D sample list in flat arrays that grow on append. Values and states hold signalCount
 * cells per sample, markers one int per sample, and sampleCount marks how much of the capacity is
 * used; createFilledArray and createEmptyArray choose whether the capacity starts as zeroed
 * samples or as free room.
 */
package ch.schiller.ecg.data.sample;

import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

import java.util.Arrays;

/**
 * Samples of several signals held in growing arrays.
 */
public final class MutableSampleArray2D implements IMutableSampleList2D {

	private final SignalMetaData2D metaData;
	/**
	 * Fixed from the meta data at construction; every flat index and every add depends on it.
	 */
	private final int signalCount;
	/** Values by sampleIdx * signalCount + signalIdx. */
	private int[] values;
	private byte[] states;
	private int[] markers;
	private int sampleCount;

	private MutableSampleArray2D(final SignalMetaData2D metaData, final int capacity, final int sampleCount) {
		this.metaData = metaData;
		this.signalCount = metaData.getSignalCount();
		this.values = new int[capacity * signalCount];
		this.states = new byte[capacity * signalCount];
		this.markers = new int[capacity];
		this.sampleCount = sampleCount;
	}

	/**
	 * @return sampleCount samples of value 0, state OK and no markers
	 */
	public static MutableSampleArray2D createFilledArray(final SignalMetaData2D metaData, final int sampleCount) {
		return new MutableSampleArray2D(metaData, sampleCount, sampleCount);
	}

	/**
	 * @return no samples, with room for capacity samples before the arrays grow
	 */
	public static MutableSampleArray2D createEmptyArray(final SignalMetaData2D metaData, final int capacity) {
		return new MutableSampleArray2D(metaData, capacity, 0);
	}

	@Override
	public int getSampleCount() {
		return sampleCount;
	}

	@Override
	public int getValue(final int sampleIdx, final int signalIdx) {
		// With 12 signals, for example, sample 3, signal 2 is cell 3 * 12 + 2 = 38.
		return values[sampleIdx * signalCount + signalIdx];
	}

	@Override
	public byte getState(final int sampleIdx, final int signalIdx) {
		return states[sampleIdx * signalCount + signalIdx];
	}

	@Override
	public int getMarkerValue(final int sampleIdx) {
		return markers[sampleIdx];
	}

	@Override
	public SignalMetaData2D getMetaData() {
		return metaData;
	}

	@Override
	public void setValue(final int sampleIdx, final int signalIdx, final int value) {
		// Writes straight into the flat array; states have no setter and change only through add.
		values[sampleIdx * signalCount + signalIdx] = value;
	}

	@Override
	public void setMarker(final int sampleIdx, final EMarker marker) {
		// ORs the bit in, so markers accumulate and are never cleared through this interface.
		markers[sampleIdx] |= marker.getBitMask();
	}

	@Override
	public void add(final ISampleList2D samples) {
		final int newCount = sampleCount + samples.getSampleCount();
		if (newCount > markers.length) {
			// Grows to at least double, e.g. 100 slots holding 100 samples plus 30 more become
			// 200; from capacity 0 it grows to exactly the samples added.
			final int capacity = Math.max(newCount, markers.length * 2);
			values = Arrays.copyOf(values, capacity * signalCount);
			states = Arrays.copyOf(states, capacity * signalCount);
			markers = Arrays.copyOf(markers, capacity);
		}
		for (int sampleIdx = 0; sampleIdx < samples.getSampleCount(); sampleIdx++) {
			final int targetIdx = sampleCount + sampleIdx;
			for (int signalIdx = 0; signalIdx < signalCount; signalIdx++) {
				values[targetIdx * signalCount + signalIdx] = samples.getValue(sampleIdx, signalIdx);
				states[targetIdx * signalCount + signalIdx] = samples.getState(sampleIdx, signalIdx);
			}
			// Markers are copied over, not merged as in setMarker.
			markers[targetIdx] = samples.getMarkerValue(sampleIdx);
		}
		// Updated only after copying, so appending this list to itself reads only the original
		// samples.
		sampleCount = newCount;
	}
}
