package ch.schiller.ecg;

/**
 * Colour and name codes of the ECG electrodes.
 */
public enum EElectrodeCodingSchema {
	/** The IEC code (Europe). */
	IEC,
	/** The AHA code (America). */
	AHA
}
