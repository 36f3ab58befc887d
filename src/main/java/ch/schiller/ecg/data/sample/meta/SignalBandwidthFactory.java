/*
 * Holds the known frequency bands as shared constants, along with the band type itself. Its
 * package-private constructor leaves the creation of bands to this package. A band is a pair of
 * cut-off frequencies that is compared by exact value and shown as text.
 */
package ch.schiller.ecg.data.sample.meta;

import java.text.NumberFormat;

/**
 * The frequency bands signals are recorded in.
 */
public final class SignalBandwidthFactory {

	/** No known band. */
	public static final SignalBandwidth UNDEFINED = new SignalBandwidth(0, 0);
	/** The band of diagnostic ECGs, 0.05 to 150 Hz. */
	public static final SignalBandwidth DIAGNOSTIC = new SignalBandwidth(0.05, 150);

	private SignalBandwidthFactory() {
	}

	/**
	 * A frequency band, from the high-pass to the low-pass cut-off frequency.
	 */
	public static final class SignalBandwidth {

		private final double lowerHertz;
		private final double upperHertz;

		SignalBandwidth(final double lowerHertz, final double upperHertz) {
			this.lowerHertz = lowerHertz;
			this.upperHertz = upperHertz;
		}

		/**
		 * @return the band for the user, e.g. "0.05-150 Hz"
		 */
		public String getDisplayText() {
			// A new formatter is made on each call, so none is shared between threads. It uses the
			// default locale, so the separator follows that locale, e.g. 0,05 where the decimal
			// mark is a comma.
			final NumberFormat format = NumberFormat.getNumberInstance();
			return format.format(lowerHertz) + "-" + format.format(upperHertz) + " Hz";
		}

		@Override
		public boolean equals(final Object obj) {
			return obj instanceof SignalBandwidth && ((SignalBandwidth) obj).lowerHertz == lowerHertz
					&& ((SignalBandwidth) obj).upperHertz == upperHertz;
		}

		@Override
		public int hashCode() {
			return Double.hashCode(lowerHertz) * 31 + Double.hashCode(upperHertz);
		}
	}
}
