/*
 * Describes a recording of several signals that share one bandwidth, powerline filter, resolution
 * and sampling frequency. It also fixes the index each signal has in the samples. Per-signal meta
 * data is derived from the shared fields on demand. Equality covers every field, including the
 * order of the signals, so the same signals in another order form a different layout.
 */
package ch.schiller.ecg.data.sample.meta;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory.SignalBandwidth;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * How the samples of several signals were recorded together, and the order of the signals.
 */
public final class SignalMetaData2D {

	private final SignalBandwidth bandwidth;
	private final EPowerlineFilter powerlineFilter;
	private final Resolution resolution;
	private final SamplingFrequency samplingFrequency;
	private final List<ISignal> signals;

	public SignalMetaData2D(final SignalBandwidth bandwidth, final EPowerlineFilter powerlineFilter,
			final Resolution resolution, final SamplingFrequency samplingFrequency, final ISignal... signals) {
		this.bandwidth = bandwidth;
		this.powerlineFilter = powerlineFilter;
		this.resolution = resolution;
		this.samplingFrequency = samplingFrequency;
		// Cloning the array first means later changes to the caller's array cannot reach the list.
		// The unmodifiable wrapper blocks changes made through the list itself.
		this.signals = Collections.unmodifiableList(Arrays.asList(signals.clone()));
	}

	public int getSignalCount() {
		return signals.size();
	}

	/**
	 * @return the index of the signal in the samples, -1 if it is not recorded
	 */
	public int getSignalIdx(final ISignal signal) {
		// indexOf compares with equals and returns the first match, so a signal listed twice
		// reports its first position.
		return signals.indexOf(signal);
	}

	public boolean containsSignal(final ISignal signal) {
		return signals.contains(signal);
	}

	/**
	 * @return the meta data of one of the signals
	 */
	public SignalMetaData getSignalMetaData(final ISignal signal) {
		// A new object is built on every call, from the shared fields, for whatever signal is
		// passed.
		return new SignalMetaData(signal, bandwidth, powerlineFilter, resolution, samplingFrequency);
	}

	public Resolution getResolution() {
		return resolution;
	}

	public SamplingFrequency getSamplingFrequency() {
		return samplingFrequency;
	}

	/**
	 * @param displayBandwidth whether the text shows the frequency band
	 * @return the filters for the user, e.g. "0.05-150 Hz"; empty with no band shown
	 */
	public String getFilterAsDisplayText(final boolean displayBandwidth) {
		final StringBuilder text = new StringBuilder();
		// UNDEFINED is tested by value, so a separately built band equal to it is hidden too.
		if (displayBandwidth && !SignalBandwidthFactory.UNDEFINED.equals(bandwidth)) {
			text.append(bandwidth.getDisplayText());
		}
		return text.toString();
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof SignalMetaData2D)) {
			return false;
		}
		final SignalMetaData2D other = (SignalMetaData2D) obj;
		// The powerline filter is an enum and is compared by identity; the other fields may be
		// null, which is why Objects.equals is used for them.
		return Objects.equals(bandwidth, other.bandwidth) && powerlineFilter == other.powerlineFilter
				&& Objects.equals(resolution, other.resolution)
				&& Objects.equals(samplingFrequency, other.samplingFrequency) && signals.equals(other.signals);
	}

	@Override
	public int hashCode() {
		return Objects.hash(bandwidth, powerlineFilter, resolution, samplingFrequency, signals);
	}
}
