/*
 * Read access to measurements keyed by signal, with copies that are writable or read-only;
 * MeasurementUtils implements both kinds over one map.
 */
package ch.schiller.ecg.data.measurement;

import ch.schiller.ecg.data.ISignal;

/**
 * Measurements, at most one per signal.
 */
public interface IMeasurementSet {

	/**
	 * @return the measurement of the signal, null if there is none
	 */
	Measurement get(ISignal signal);

	boolean containsMeasurementFor(ISignal signal);

	/**
	 * @return a copy that can be changed
	 */
	IMutableMeasurementSet cloneWritable();

	/**
	 * @return a copy that does not change
	 */
	IImmutableMeasurementSet cloneReadOnly();
}
