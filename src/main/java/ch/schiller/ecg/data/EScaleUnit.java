/*
 * Describes the y-axis units of curves: each unit carries the resolution of its values, whether
 * its y scale appears in the scale text, and a translated unit name that getFullDescription
 * prefixes with "mm/".
 */
package ch.schiller.ecg.data;

import ch.schiller.commons.EnumTranslator;

/**
 * Units of the y axis of a curve.
 */
public enum EScaleUnit {
	/** Millimetres per millivolt, ECG amplitude. */
	MILLIVOLT(EResolution.MILLI, true);

	private final EResolution resolution;
	private final boolean displayYAxis;

	EScaleUnit(final EResolution resolution, final boolean displayYAxis) {
		this.resolution = resolution;
		this.displayYAxis = displayYAxis;
	}

	/**
	 * @return whether the y scale is part of the scale text
	 */
	public boolean displayYAxis() {
		return displayYAxis;
	}

	/**
	 * @return the resolution in which one y unit is expressed
	 */
	public EResolution getResolution() {
		return resolution;
	}

	/**
	 * @return the unit, e.g. "mV"
	 */
	public String getUnit() {
		return EnumTranslator.translate(this);
	}

	/**
	 * @return the unit of the scale, e.g. "mm/mV"
	 */
	public String getFullDescription() {
		return "mm/" + getUnit();
	}
}
