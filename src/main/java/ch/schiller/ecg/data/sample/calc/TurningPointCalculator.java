/*
 * Reduces each pixel column of a curve to one sample value and a lead-off flag. update scans the
 * column once for its minimum, its maximum and any state that fails Sample.isStateOK. It then
 * keeps whichever extreme lies farther from the value kept for the previous column, so a spike
 * inside one column is drawn instead of lost. The kept value is carried between calls, so columns
 * must be passed in order, and a new curve needs a new calculator.
 */
package ch.schiller.ecg.data.sample.calc;

import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.data.sample.Sample;

/**
 * Reduces the samples drawn in one pixel column to one value so that peaks survive: of the lowest
 * and the highest sample of the column, the one farther from the value of the previous column is
 * kept. One calculator is used for the columns of a curve from left to right.
 */
public final class TurningPointCalculator {

	private int compressedSample;
	private boolean leadOff;
	private boolean started;

	/**
	 * Reduces the samples from sampleIdx on, count samples long (at least 1).
	 */
	public void update(final ISampleList samples, final int sampleIdx, final int count) {
		int min = samples.getValue(sampleIdx);
		int max = min;
		boolean anyLeadOff = false;
		for (int idx = sampleIdx; idx < sampleIdx + count; idx++) {
			min = Math.min(min, samples.getValue(idx));
			max = Math.max(max, samples.getValue(idx));
			anyLeadOff |= !Sample.isStateOK(samples.getState(idx));
		}
		// The first column has no predecessor, so it is compared against its own first sample.
		final int previous = started ? compressedSample : samples.getValue(sampleIdx);
		// Example: previous 10, min 4, max 12 gives |12 - 10| = 2 < |4 - 10| = 6, so 4 is kept; on
		// a tie max is kept. The long casts stop the differences from overflowing int.
		compressedSample = Math.abs((long) max - previous) >= Math.abs((long) min - previous) ? max : min;
		leadOff = anyLeadOff;
		started = true;
	}

	/**
	 * @return the value drawn for the last column
	 */
	public int getCompressedSample() {
		return compressedSample;
	}

	/**
	 * @return whether a sample of the last column has a lead off, weak or unmeasured state
	 */
	public boolean isLeadOff() {
		return leadOff;
	}
}
