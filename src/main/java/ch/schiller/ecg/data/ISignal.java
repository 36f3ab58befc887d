/*
 * Common contract of leads, calculated values and numeric signals: a stable name for storage and
 * lookup and a display name for users.
 */
package ch.schiller.ecg.data;

/**
 * A signal (lead, calculated measurement or numeric value) that samples and measurements belong to.
 */
public interface ISignal {

	/** The signal that stands for "none selected". */
	ISignal UNDEFINED = new ISignal() {

		@Override
		public String getName() {
			// SignalFactory registers this name, so a stored "UNDEFINED" reads back as this same
			// instance.
			return "UNDEFINED";
		}

		@Override
		public String getDisplayName() {
			return "";
		}
	};

	/**
	 * @return the unique, language independent name, as stored in documents
	 */
	String getName();

	/**
	 * @return the name shown to the user
	 */
	String getDisplayName();
}
