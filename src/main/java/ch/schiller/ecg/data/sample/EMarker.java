/*
 * Packs sample markers into an int bit set, one bit per constant by its ordinal: P_ONSET is 1,
 * QRS_ONSET 4, PM_TRIGGER 32; reordering constants moves their bits.
 */
package ch.schiller.ecg.data.sample;

import java.util.function.IntPredicate;

/**
 * Markers of samples; each is one bit of the marker value of a sample.
 */
public enum EMarker {
	P_ONSET,
	P_OFFSET,
	QRS_ONSET,
	QRS_OFFSET,
	T_OFFSET,
	/** A pacemaker pulse. */
	PM_TRIGGER;

	/**
	 * @return the bit of this marker in a marker value
	 */
	public int getBitMask() {
		return 1 << ordinal();
	}

	/**
	 * @return a test of marker values that holds when any of the markers is set
	 */
	public static IntPredicate matchAnyOf(final EMarker... markers) {
		int mask = 0;
		for (final EMarker marker : markers) {
			mask |= marker.getBitMask();
		}
		final int anyOf = mask;
		// No markers give mask 0, which never matches; QRS_ONSET with QRS_OFFSET gives 12, so
		// value 9 matches through bit 8.
		return markerValue -> (markerValue & anyOf) != 0;
	}
}
