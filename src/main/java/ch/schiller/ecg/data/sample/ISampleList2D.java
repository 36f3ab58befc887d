/*
 * Read access to samples of several signals sharing one time base and one marker value per sample;
 * defaults derive the signal count from the meta data, a per-signal view, and a mutable copy.
 */
package ch.schiller.ecg.data.sample;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

/**
 * The samples of several signals recorded together; each sample index holds one value per signal,
 * in the signal order of the meta data.
 */
public interface ISampleList2D {

	int getSampleCount();

	default int getSignalCount() {
		return getMetaData().getSignalCount();
	}

	int getValue(int sampleIdx, int signalIdx);

	byte getState(int sampleIdx, int signalIdx);

	/**
	 * @return the markers of the sample, see {@link EMarker#getBitMask()}
	 */
	int getMarkerValue(int sampleIdx);

	SignalMetaData2D getMetaData();

	/**
	 * @return the samples of the signal, not copied
	 */
	default ISampleList getSampleList(final ISignal signal) {
		return new SampleListView(this, signal, 0, getSampleCount());
	}

	/**
	 * @return a copy that can be changed
	 */
	default IMutableSampleList2D cloneMutable() {
		// Capacity equals the sample count, so the single add fills the copy without growing its
		// arrays; an empty list gives an empty copy.
		final MutableSampleArray2D clone = MutableSampleArray2D.createEmptyArray(getMetaData(), getSampleCount());
		clone.add(this);
		return clone;
	}
}
