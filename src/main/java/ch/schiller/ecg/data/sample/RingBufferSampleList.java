/*
 * Keeps the latest samples of one signal in three parallel arrays, so one slot index addresses a
 * value, a state and a marker together. add writes at the write index and then advances it modulo
 * the slot count, so once the buffer is full each add overwrites the oldest sample; sampleCount
 * stops growing at the slot count. resize replaces all three arrays and then calls clear, so every
 * sample is lost. Readers index slots directly, and get copies a wrapped range into a new buffer
 * of its own.
 */
package ch.schiller.ecg.data.sample;

import ch.schiller.ecg.data.sample.meta.SignalMetaData;

/**
 * A fixed number of the latest samples of one signal. Indexes are ring slots: a sample is written
 * at the write index, which then moves on and wraps to slot 0 after the last slot, overwriting the
 * oldest sample.
 */
public final class RingBufferSampleList implements ISampleList {

	private final SignalMetaData metaData;
	private int[] values;
	private byte[] states;
	private int[] markers;
	private int writeIndex;
	private int sampleCount;

	public RingBufferSampleList(final SignalMetaData metaData, final int ringBufferSize) {
		this.metaData = metaData;
		resize(ringBufferSize);
	}

	/**
	 * Writes the sample at the write index and moves it on. A buffer with no slots keeps no sample.
	 */
	public void add(final int value, final byte state, final int markerValue) {
		// Without this return, the modulo below would divide by zero for a buffer with no slots.
		if (values.length == 0) {
			return;
		}
		values[writeIndex] = value;
		states[writeIndex] = state;
		markers[writeIndex] = markerValue;
		// Example with 4 slots: after writing slot 3 the index becomes (3 + 1) % 4 = 0.
		writeIndex = (writeIndex + 1) % values.length;
		// Stays at the slot count once full, e.g. still 4 after the fifth add to 4 slots, because
		// that add overwrote slot 0.
		sampleCount = Math.min(sampleCount + 1, values.length);
	}

	/**
	 * @return the slot the next sample is written to
	 */
	public int getWriteIndex() {
		return writeIndex;
	}

	/**
	 * @return the number of slots
	 */
	public int getRingBufferSize() {
		return values.length;
	}

	/**
	 * Gives the buffer the number of slots; all samples are dropped.
	 */
	public void resize(final int ringBufferSize) {
		values = new int[ringBufferSize];
		states = new byte[ringBufferSize];
		markers = new int[ringBufferSize];
		// Resetting writeIndex and sampleCount here keeps both inside the new arrays, which start
		// filled with zeros.
		clear();
	}

	/**
	 * Drops all samples; the next one is written to slot 0.
	 */
	public void clear() {
		writeIndex = 0;
		sampleCount = 0;
	}

	/**
	 * @return the number of filled slots, at most the ring buffer size
	 */
	@Override
	public int getSampleCount() {
		return sampleCount;
	}

	@Override
	public int getValue(final int slot) {
		// The slot is a raw ring index, not an age: once the buffer has wrapped, slot 0 is not the
		// oldest sample.
		return values[slot];
	}

	@Override
	public byte getState(final int slot) {
		return states[slot];
	}

	@Override
	public int getMarkerValue(final int slot) {
		return markers[slot];
	}

	@Override
	public SignalMetaData getSignalMetaData() {
		return metaData;
	}

	/**
	 * @return a copy of the slots from offset on, count slots long, wrapping after the last slot
	 */
	@Override
	public ISampleList get(final int offset, final int count) {
		final RingBufferSampleList copy = new RingBufferSampleList(metaData, count);
		for (int idx = 0; idx < count; idx++) {
			// Example with 4 slots, offset 3 and count 3: slots 3, 0 and 1 are copied, in that
			// order, into slots 0 to 2 of the copy.
			final int slot = (offset + idx) % values.length;
			copy.add(values[slot], states[slot], markers[slot]);
		}
		return copy;
	}
}
