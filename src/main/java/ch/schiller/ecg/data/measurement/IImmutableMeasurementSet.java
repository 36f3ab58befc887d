package ch.schiller.ecg.data.measurement;

/**
 * Measurements that do not change.
 */
public interface IImmutableMeasurementSet extends IMeasurementSet {
}
