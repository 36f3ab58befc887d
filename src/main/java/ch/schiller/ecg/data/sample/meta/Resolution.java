/*
 * Describes the unit of integer sample values as a factor and a power of ten, with shared
 * constants for common units. convertDoubleToResolution rescales a value from one such unit to
 * another. equals and hashCode compare factor and exponent, so a newly built instance matches the
 * constant with the same values.
 */
package ch.schiller.ecg.data.sample.meta;

import ch.schiller.ecg.data.EResolution;

/**
 * The unit of integer sample values: a value v stands for v * factor * 10^exponent, e.g. 5 µV for
 * factor 5 and exponent MICRO.
 */
public final class Resolution {

	public static final Resolution UNDEFINED = new Resolution(0, EResolution.NONE);
	public static final Resolution ONE = new Resolution(1, EResolution.NONE);
	public static final Resolution ONE_MILLI = new Resolution(1, EResolution.MILLI);
	public static final Resolution ONE_MICRO = new Resolution(1, EResolution.MICRO);
	public static final Resolution ONE_NANO = new Resolution(1, EResolution.NANO);

	private final int factor;
	private final EResolution exponent;

	public Resolution(final int factor, final EResolution exponent) {
		this.factor = factor;
		this.exponent = exponent;
	}

	public int getFactor() {
		return factor;
	}

	public EResolution getExponent() {
		return exponent;
	}

	/**
	 * @return the value of this resolution expressed in the target resolution, e.g. 1500 ONE_MICRO
	 *         is 1.5 ONE_MILLI
	 */
	public double convertDoubleToResolution(final double value, final Resolution target) {
		// The power of ten is the difference of the two exponents' orders of magnitude. Example
		// with equal exponents: 3 in units of Resolution(5, MICRO) converted to ONE_MICRO gives 3
		// * 5 / 1 * 10^0 = 15.
		return value * factor / target.factor
				* Math.pow(10, exponent.orderOfMagnitude() - target.exponent.orderOfMagnitude());
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof Resolution && ((Resolution) obj).factor == factor
				&& ((Resolution) obj).exponent == exponent;
	}

	@Override
	public int hashCode() {
		return 31 * factor + exponent.hashCode();
	}
}
