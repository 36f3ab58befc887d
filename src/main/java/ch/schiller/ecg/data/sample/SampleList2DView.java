/*
 * Presents a range of a multi-signal sample list as a read-only list of its own. Every call adds
 * the fixed offset to the sample index and passes the call on. Nothing is copied, so later changes
 * to the underlying list show through the view. count only sets what getSampleCount reports, and
 * indexes are not checked against it.
 */
package ch.schiller.ecg.data.sample;

import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

/**
 * A window onto samples of several signals, without copying: sample 0 of the view is sample offset
 * of the underlying list. The view itself offers no changes.
 */
public final class SampleList2DView implements IImmutableSampleList2D {

	private final ISampleList2D samples;
	private final int offset;
	private final int count;

	public SampleList2DView(final ISampleList2D samples, final int offset, final int count) {
		this.samples = samples;
		this.offset = offset;
		this.count = count;
	}

	@Override
	public int getSampleCount() {
		return count;
	}

	@Override
	public int getValue(final int sampleIdx, final int signalIdx) {
		// Example with offset 100: sample 5 of the view reads sample 105 of the underlying list.
		return samples.getValue(offset + sampleIdx, signalIdx);
	}

	@Override
	public byte getState(final int sampleIdx, final int signalIdx) {
		return samples.getState(offset + sampleIdx, signalIdx);
	}

	@Override
	public int getMarkerValue(final int sampleIdx) {
		return samples.getMarkerValue(offset + sampleIdx);
	}

	@Override
	public SignalMetaData2D getMetaData() {
		return samples.getMetaData();
	}
}
