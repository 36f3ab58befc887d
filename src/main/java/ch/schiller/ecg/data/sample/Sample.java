/*
 * Tests sample state bytes: a state is OK only when its low six bits, the lead state, are all
 * zero, and higher bits do not count.
 */
package ch.schiller.ecg.data.sample;

/**
 * Rules of single samples.
 */
public final class Sample {

	/** The bits of the state that hold the lead state. */
	static final int LEAD_STATE_MASK = 0x3F;

	private Sample() {
	}

	/**
	 * @return whether the lead state bits of the sample state are 0 (no lead off, weak or unmeasured)
	 */
	public static boolean isStateOK(final int state) {
		// State 0x40 is OK because 0x40 & 0x3F is 0; state 0x01 is not.
		return (state & LEAD_STATE_MASK) == 0;
	}
}
