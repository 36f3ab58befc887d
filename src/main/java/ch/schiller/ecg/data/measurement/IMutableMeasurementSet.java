package ch.schiller.ecg.data.measurement;

import ch.schiller.ecg.data.ISignal;

/**
 * Measurements that can be changed.
 */
public interface IMutableMeasurementSet extends IMeasurementSet {

	/**
	 * Sets the measurement of its signal, replacing the one there was.
	 */
	void put(Measurement measurement);

	/**
	 * Removes the measurement of the signal, if there is one.
	 */
	void remove(ISignal signal);
}
