/*
 * Presents one signal of a multi-signal list as a single-signal list, without copying. The
 * constructor looks up the signal's index and meta data once, from the list's meta data. Each read
 * adds the offset to the sample index and passes the call on with that signal index. get builds
 * another view over the same list instead of a copy, so sub-ranges keep tracking changes to it.
 */
package ch.schiller.ecg.data.sample;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.meta.SignalMetaData;

/**
 * A window onto the samples of one signal of a 2D list, without copying: sample 0 of the view is
 * sample offset of the list.
 */
public final class SampleListView implements ISampleList {

	private final ISampleList2D samples;
	private final int signalIdx;
	private final SignalMetaData metaData;
	private final int offset;
	private final int count;

	public SampleListView(final ISampleList2D samples, final ISignal signal, final int offset, final int count) {
		this.samples = samples;
		this.signalIdx = samples.getMetaData().getSignalIdx(signal);
		this.metaData = samples.getMetaData().getSignalMetaData(signal);
		this.offset = offset;
		this.count = count;
	}

	@Override
	public int getSampleCount() {
		return count;
	}

	@Override
	public int getValue(final int sampleIdx) {
		return samples.getValue(offset + sampleIdx, signalIdx);
	}

	@Override
	public byte getState(final int sampleIdx) {
		return samples.getState(offset + sampleIdx, signalIdx);
	}

	@Override
	public int getMarkerValue(final int sampleIdx) {
		// Markers belong to the sample, not to a signal, so no signal index is passed.
		return samples.getMarkerValue(offset + sampleIdx);
	}

	@Override
	public SignalMetaData getSignalMetaData() {
		return metaData;
	}

	@Override
	public ISampleList get(final int offset, final int count) {
		// Offsets add up: on a view at offset 10, get(5, 3) gives a view of samples 15 to 17 of
		// the list.
		return new SampleListView(samples, metaData.getSignal(), this.offset + offset, count);
	}
}
