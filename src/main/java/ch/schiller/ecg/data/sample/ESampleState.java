/*
 * Maps lead state ids to states; ids other than 0, 1 and 4, such as 2 or a byte with upper bits
 * set, come back as LEAD_OFF.
 */
package ch.schiller.ecg.data.sample;

/**
 * The lead states of samples (the low six bits of the sample state).
 */
public enum ESampleState {
	OK(0),
	LEAD_OFF(1),
	LEAD_WEAK(4);

	private final int stateId;

	ESampleState(final int stateId) {
		this.stateId = stateId;
	}

	/**
	 * @return the state with the id; any other id is a lead off
	 */
	public static ESampleState fromStateId(final int stateId) {
		for (final ESampleState state : values()) {
			if (state.stateId == stateId) {
				return state;
			}
		}
		return LEAD_OFF;
	}
}
