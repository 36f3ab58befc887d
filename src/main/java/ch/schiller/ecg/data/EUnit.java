/*
 * Lists units of measured values, whose short texts come from EnumTranslator by constant.
 */
package ch.schiller.ecg.data;

import ch.schiller.commons.EnumTranslator;

/**
 * Units of measured values.
 */
public enum EUnit {
	BeatsPerMinute;

	/**
	 * @return the short unit text, e.g. "bpm"
	 */
	public String getAcronym() {
		return EnumTranslator.translate(this);
	}
}
