/*
 * Tags lead configurations with how many leads they record: 0 for UNDEFINED, 9 or 12 otherwise.
 */
package ch.schiller.ecg;

/**
 * Groups of lead configurations by the number of leads they record.
 */
public enum ELeadGroup {
	/** No leads, for an undefined configuration. */
	UNDEFINED(0),
	LeadGroup_09(9),
	LeadGroup_12(12);

	private final int numberOfLeads;

	ELeadGroup(final int numberOfLeads) {
		this.numberOfLeads = numberOfLeads;
	}

	public int getNumberOfLeads() {
		return numberOfLeads;
	}
}
