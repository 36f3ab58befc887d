package ch.schiller.ecg.data.sample.meta;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.schiller.ecg.data.EResolution;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class SamplingFrequencyTest {

	@Test
	void convertsMillisecondsAndSamplesAtItsRate() {
		final SamplingFrequency rate = new SamplingFrequency(500);
		assertAll(
				() -> assertEquals(50, rate.getSamplesForMilliseconds(100)),
				() -> assertEquals(100, rate.getMillisecondsForSamples(50)),
				() -> assertEquals(Duration.ofMillis(2), rate.getSampleDuration()),
				() -> assertEquals(Duration.ofMillis(9_998), rate.getDurationForSamples(4_999)),
				() -> assertEquals(SamplingFrequency._1000HZ, new SamplingFrequency(1000)));
	}

	@Test
	void resolutionConvertsWithFactorAndExponent() {
		final Resolution fiveMicro = new Resolution(5, EResolution.MICRO);
		assertAll(
				() -> assertEquals(1.5, Resolution.ONE_MICRO.convertDoubleToResolution(1500, Resolution.ONE_MILLI), 1e-9),
				() -> assertEquals(0.5, fiveMicro.convertDoubleToResolution(100, Resolution.ONE_MILLI), 1e-9),
				() -> assertEquals(400, Resolution.ONE_MILLI.convertDoubleToResolution(2, fiveMicro), 1e-9));
	}
}
