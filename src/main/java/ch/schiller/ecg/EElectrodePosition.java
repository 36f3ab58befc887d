/*
 * Names every body site an electrode may occupy and looks up its placement text through I18N,
 * keyed by the constant and schema names, e.g. "EElectrodePosition.C1.AHA".
 */
package ch.schiller.ecg;

import ch.schiller.commons.I18N;

/**
 * The places on the body where an electrode can be put.
 */
public enum EElectrodePosition {
	R,
	L,
	F,
	N,
	C1,
	C2,
	C3,
	C4,
	C5,
	C6,
	C7,
	C8,
	C9,
	C3R,
	C4R,
	C5R,
	C6R,
	FRANK_A,
	FRANK_C,
	FRANK_E,
	FRANK_H,
	FRANK_I,
	FRANK_M,
	NAP,
	NAX,
	NST,
	EX4;

	/**
	 * @return where to put the electrode, in the words of the coding schema
	 */
	public String getPositionDescription(final EElectrodeCodingSchema codingSchema) {
		return I18N.translate(EElectrodePosition.class, "EElectrodePosition." + name() + "." + codingSchema.name());
	}
}
