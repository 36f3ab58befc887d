/*
 * Supplies a beat interval in milliseconds from the measurement set. A calculated RR measurement
 * is preferred and converted to milliseconds; otherwise the heart rate is turned into 60000
 * divided by the bpm, using integer division. Example: 75 bpm gives 800. A null property, a null
 * set, a heart rate of zero or neither measurement falls back to 1000 ms.
 */
package ch.schiller.fx.components.wavewidget.tool;

import ch.schiller.ecg.data.ECalculatedSignal;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;

import java.util.function.Supplier;

import javafx.beans.property.ObjectProperty;

import javax.annotation.Nullable;

/** Supplies an interval in milliseconds based on the {@link IImmutableMeasurementSet}. */
public class HeartrateIntervalSupplier implements Supplier<Integer> {
    /**
     * One second, the interval of 60 beats per minute.
     */
    private static final int DEFAULT_RR = 1000;
    private final ObjectProperty<IImmutableMeasurementSet> measurements;

    public HeartrateIntervalSupplier(@Nullable final ObjectProperty<IImmutableMeasurementSet> measurements) {
        this.measurements = measurements;
    }

    @Override
    public Integer get() {
        if (measurements != null && measurements.get() != null) {
            final Measurement rr = measurements.get().get(ECalculatedSignal.ETM_RR);
            final Measurement hr = measurements.get().get(ENumericSignal.HR);
            if (rr != null) {
                return rr.getFactor().convertToResolution(EResolution.MILLI, rr.getValue());
            } else if (hr != null) {
                final int heartrate = hr.getFactor().convertToResolution(EResolution.NONE, hr.getValue());
                if (heartrate != 0) {
                    return 60_000 / heartrate;
                }
            }
        }
        return DEFAULT_RR;
    }
}
