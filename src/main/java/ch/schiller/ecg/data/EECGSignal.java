/*
 * Defines the ECG leads as signals: getName gives the constant name used for storage and lookup,
 * e.g. "ECG_V1", while getDisplayName gives the short label such as "V1".
 */
package ch.schiller.ecg.data;

/**
 * The ECG leads.
 */
public enum EECGSignal implements ISignal {
	ECG_I("I"),
	ECG_II("II"),
	ECG_III("III"),
	ECG_aVR("aVR"),
	ECG_aVL("aVL"),
	ECG_aVF("aVF"),
	ECG_V1("V1"),
	ECG_V2("V2"),
	ECG_V3("V3"),
	ECG_V4("V4"),
	ECG_V5("V5"),
	ECG_V6("V6"),
	/** The inverted aVR lead of the Cabrera order. */
	ECG_NaVR("-aVR");

	private final String displayName;

	EECGSignal(final String displayName) {
		this.displayName = displayName;
	}

	@Override
	public String getName() {
		return name();
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}
}
