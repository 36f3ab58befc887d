/*
 * Holds one signal together with its resolution and sampling frequency, all in final fields set at
 * construction. SignalMetaData2D builds one of these for each of its signals.
 */
package ch.schiller.ecg.data.sample.meta;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory.SignalBandwidth;

/**
 * How the samples of one signal were recorded.
 */
public final class SignalMetaData {

	private final ISignal signal;
	private final Resolution resolution;
	private final SamplingFrequency samplingFrequency;

	public SignalMetaData(final ISignal signal, final SignalBandwidth bandwidth, final EPowerlineFilter powerlineFilter,
			final Resolution resolution, final SamplingFrequency samplingFrequency) {
		this.signal = signal;
		this.resolution = resolution;
		this.samplingFrequency = samplingFrequency;
	}

	public ISignal getSignal() {
		return signal;
	}

	public Resolution getResolution() {
		return resolution;
	}

	public SamplingFrequency getSamplingFrequency() {
		return samplingFrequency;
	}
}
