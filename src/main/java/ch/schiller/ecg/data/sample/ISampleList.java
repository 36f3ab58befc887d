/*
 * Read access to one signal's samples: value, state and marker bits per index plus the signal's
 * meta data; isSampleValid reads the state through Sample.isStateOK, and get returns a sub-range.
 */
package ch.schiller.ecg.data.sample;

import ch.schiller.ecg.data.sample.meta.SignalMetaData;

/**
 * The samples of one signal.
 */
public interface ISampleList {

	int getSampleCount();

	/**
	 * @return the value of the sample [in units of the resolution of the meta data]
	 */
	int getValue(int sampleIdx);

	/**
	 * @return the state of the sample: the low six bits are the lead state, see {@link ESampleState}
	 */
	byte getState(int sampleIdx);

	/**
	 * @return the markers of the sample, see {@link EMarker#getBitMask()}
	 */
	int getMarkerValue(int sampleIdx);

	/**
	 * @return whether the state of the sample is OK, see {@link Sample#isStateOK(int)}
	 */
	default boolean isSampleValid(final int sampleIdx) {
		return Sample.isStateOK(getState(sampleIdx));
	}

	SignalMetaData getSignalMetaData();

	/**
	 * @return the samples from offset on, count samples long
	 */
	ISampleList get(int offset, int count);
}
