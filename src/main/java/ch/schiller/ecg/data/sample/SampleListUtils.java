/*
 * Tests the simulation flag of a sample's state, where any set bit above the low seven counts.
 */
package ch.schiller.ecg.data.sample;

/**
 * Helpers for sample lists.
 */
public final class SampleListUtils {

	/** The state bits above the lead state and its reserved bit mark simulated samples. */
	private static final int SIMULATION_MASK = ~0x7F;

	private SampleListUtils() {
	}

	/**
	 * @return whether the sample is simulated, not measured
	 */
	public static boolean isSimulationFlagSet(final ISampleList sampleList, final int sampleIdx) {
		// The byte is widened with its sign, so a state with its top bit set, e.g. (byte) 0x80,
		// counts as simulated; 0x7F does not.
		return (sampleList.getState(sampleIdx) & SIMULATION_MASK) != 0;
	}
}
