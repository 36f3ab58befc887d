/*
 * Maps each selectable measuring point after the J point to the calculated signals that hold its
 * ST amplitude and its ST slope. Callers pick a measurement through the point instead of naming
 * signals. InvalidJPoint carries null for both, so it must be excluded before a measurement is
 * used.
 */
package ch.schiller.ecg.pdms.model;

import ch.schiller.ecg.data.ECalculatedSignal;

/**
 * The points after the J point the ST amplitude and slope are measured at.
 */
public enum EJPoint {
    /** No point selected; it has no measurements. */
    InvalidJPoint(null, null),
    /** At the J point. */
    J(ECalculatedSignal.ST_AMPLITUDE_J, ECalculatedSignal.ST_SLOPE_J),
    /** 40 ms after the J point. */
    J40(ECalculatedSignal.ST_AMPLITUDE_J40, ECalculatedSignal.ST_SLOPE_J40),
    /** 60 ms after the J point. */
    J60(ECalculatedSignal.ST_AMPLITUDE_J60, ECalculatedSignal.ST_SLOPE_J60);

    private final ECalculatedSignal amplitudeMeasurement;
    private final ECalculatedSignal slopeMeasurement;

    EJPoint(final ECalculatedSignal amplitudeMeasurement, final ECalculatedSignal slopeMeasurement) {
        this.amplitudeMeasurement = amplitudeMeasurement;
        this.slopeMeasurement = slopeMeasurement;
    }

    /**
     * @return the ST amplitude at this point, null for {@link #InvalidJPoint}
     */
    public ECalculatedSignal getAmplitudeMeasurement() {
        return amplitudeMeasurement;
    }

    /**
     * @return the ST slope at this point, null for {@link #InvalidJPoint}
     */
    public ECalculatedSignal getSlopeMeasurement() {
        return slopeMeasurement;
    }
}
