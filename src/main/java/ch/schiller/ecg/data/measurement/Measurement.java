/*
 * Holds one integer measurement of a signal in a decimal resolution and converts it into another
 * resolution as a new object; the original stays as it is.
 */
package ch.schiller.ecg.data.measurement;

import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.ISignal;

/**
 * A measured value of a signal: value * 10^factor.orderOfMagnitude().
 */
public final class Measurement {

	private final ISignal signal;
	private final EResolution factor;
	private final int value;

	public Measurement(final ISignal signal, final EResolution factor, final int value) {
		this.signal = signal;
		this.factor = factor;
		this.value = value;
	}

	public ISignal getSignal() {
		return signal;
	}

	/**
	 * @return the resolution of the value
	 */
	public EResolution getFactor() {
		return factor;
	}

	public int getValue() {
		return value;
	}

	/**
	 * @return this measurement in the target resolution, truncated toward zero
	 */
	public Measurement convert(final EResolution target) {
		// Conversion takes the int path of EResolution, so 1234 MILLI becomes 1 NONE and the
		// fraction is lost.
		return new Measurement(signal, target, factor.convertToResolution(target, value));
	}
}
