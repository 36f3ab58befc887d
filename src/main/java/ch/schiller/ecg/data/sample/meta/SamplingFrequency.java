/*
 * Converts between sample counts and times for one sampling rate. Every conversion uses integer
 * arithmetic that truncates toward zero. A rate of 0 gives 0 everywhere: through explicit checks,
 * or for getSamplesForMilliseconds through the multiplication.
 */
package ch.schiller.ecg.data.sample.meta;

import java.time.Duration;

/**
 * The number of samples per second of a signal.
 */
public final class SamplingFrequency {

	/** No known frequency; it converts every time and count to 0. */
	public static final SamplingFrequency UNDEFINED = new SamplingFrequency(0);
	public static final SamplingFrequency _1000HZ = new SamplingFrequency(1000);

	private static final long NANOS_PER_SECOND = 1_000_000_000L;

	private final int hertz;

	public SamplingFrequency(final int hertz) {
		this.hertz = hertz;
	}

	public int getHertz() {
		return hertz;
	}

	/**
	 * @return the number of whole samples in the time, e.g. 50 for 100 ms at 500 Hz
	 */
	public long getSamplesForMilliseconds(final long milliseconds) {
		// Truncates: 3 ms at 500 Hz is 1500 / 1000 = 1 sample.
		return milliseconds * hertz / 1000;
	}

	/**
	 * @return the time of the samples in whole milliseconds, e.g. 100 for 50 samples at 500 Hz
	 */
	public long getMillisecondsForSamples(final long samples) {
		// The check for 0 avoids a division by zero. Example: 1 sample at 3 Hz gives 1000 / 3 =
		// 333 ms.
		return hertz == 0 ? 0 : samples * 1000 / hertz;
	}

	/**
	 * @return the time between two samples, e.g. 2 ms at 500 Hz
	 */
	public Duration getSampleDuration() {
		return getDurationForSamples(1);
	}

	/**
	 * @return the time of the samples, in whole nanoseconds
	 */
	public Duration getDurationForSamples(final long samples) {
		// Counting in nanoseconds keeps the fraction that whole milliseconds would lose: 1 sample
		// at 3 Hz is 333333333 ns, not 333 ms.
		return Duration.ofNanos(hertz == 0 ? 0 : samples * NANOS_PER_SECOND / hertz);
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof SamplingFrequency && ((SamplingFrequency) obj).hertz == hertz;
	}

	@Override
	public int hashCode() {
		return hertz;
	}

	@Override
	public String toString() {
		return hertz + " Hz";
	}
}
