/*
 * Write access to a multi-signal sample list: per-cell values, per-sample markers that accumulate,
 * and appending whole lists.
 */
package ch.schiller.ecg.data.sample;

/**
 * Samples that can be changed and appended to.
 */
public interface IMutableSampleList2D extends ISampleList2D {

	void setValue(int sampleIdx, int signalIdx, int value);

	/**
	 * Adds the marker to the markers of the sample.
	 */
	void setMarker(int sampleIdx, EMarker marker);

	/**
	 * Appends all samples of the list, whose signals must be in the same order.
	 */
	void add(ISampleList2D samples);
}
