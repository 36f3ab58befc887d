/*
 * Scales integer values between powers of ten. Every conversion multiplies by 10 raised to the
 * source order minus the target order, e.g. MICRO to MILLI gives -6 - (-3) = -3, so 2500 becomes
 * 2.5.
 */
package ch.schiller.ecg.data;

import java.math.BigDecimal;

/**
 * Decimal resolutions of integer values: a value v in a resolution r stands for v * 10^r.orderOfMagnitude().
 */
public enum EResolution {
	NONE(0),
	MILLI(-3),
	HUNDRED_MICRO(-4),
	MICRO(-6),
	NANO(-9);

	private final int orderOfMagnitude;

	EResolution(final int orderOfMagnitude) {
		this.orderOfMagnitude = orderOfMagnitude;
	}

	/**
	 * @return the power of ten of one unit, e.g. -3 for MILLI
	 */
	public int orderOfMagnitude() {
		return orderOfMagnitude;
	}

	/**
	 * Converts a value of this resolution into the target resolution, truncated toward zero.
	 */
	public int convertToResolution(final EResolution target, final int value) {
		// Goes through BigDecimal so the scaling is exact before intValue drops the fraction, e.g.
		// 2500 MICRO gives 2 MILLI and -2500 gives -2; the result must fit an int, since intValue
		// keeps only its low 32 bits.
		return convertToResolution(target, new BigDecimal(value)).intValue();
	}

	/**
	 * Converts a value of this resolution into the target resolution.
	 */
	public double convertToResolution(final EResolution target, final double value) {
		return value * Math.pow(10, orderOfMagnitude - target.orderOfMagnitude);
	}

	/**
	 * Converts a value of this resolution into the target resolution, exactly.
	 */
	public BigDecimal convertToResolution(final EResolution target, final BigDecimal value) {
		return value.scaleByPowerOfTen(orderOfMagnitude - target.orderOfMagnitude);
	}
}
