/*
 * Implements measurement sets as maps from signal to measurement. A shared abstract class answers
 * reads; the read-only and writable subclasses differ only in whether put and remove exist, and
 * every clone copies the map into a LinkedHashMap, so sets never share state and keep insertion
 * order.
 */
package ch.schiller.ecg.data.measurement;

import ch.schiller.ecg.data.ISignal;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Measurement sets; new sets are made from {@link #EMPTY_SET} with cloneWritable.
 */
public final class MeasurementUtils {

	/** The set without measurements. */
	public static final IImmutableMeasurementSet EMPTY_SET = new ImmutableSet(Collections.emptyMap());

	private MeasurementUtils() {
	}

	/**
	 * The measurements by signal, shared by both kinds of sets.
	 */
	private abstract static class AbstractSet implements IMeasurementSet {

		protected final Map<ISignal, Measurement> measurements;

		AbstractSet(final Map<ISignal, Measurement> measurements) {
			this.measurements = measurements;
		}

		@Override
		public Measurement get(final ISignal signal) {
			return measurements.get(signal);
		}

		@Override
		public boolean containsMeasurementFor(final ISignal signal) {
			return measurements.containsKey(signal);
		}

		@Override
		public IMutableMeasurementSet cloneWritable() {
			return new MutableSet(new LinkedHashMap<>(measurements));
		}

		@Override
		public IImmutableMeasurementSet cloneReadOnly() {
			// Copied before wrapping, so later changes to the source set do not show through the
			// read-only clone.
			return new ImmutableSet(Collections.unmodifiableMap(new LinkedHashMap<>(measurements)));
		}
	}

	private static final class ImmutableSet extends AbstractSet implements IImmutableMeasurementSet {

		ImmutableSet(final Map<ISignal, Measurement> measurements) {
			super(measurements);
		}
	}

	private static final class MutableSet extends AbstractSet implements IMutableMeasurementSet {

		MutableSet(final Map<ISignal, Measurement> measurements) {
			super(measurements);
		}

		@Override
		public void put(final Measurement measurement) {
			// Keyed by the measurement's own signal, so a second measurement for an equal signal,
			// such as another per-lead signal of the same value and lead, replaces the first.
			measurements.put(measurement.getSignal(), measurement);
		}

		@Override
		public void remove(final ISignal signal) {
			measurements.remove(signal);
		}
	}
}
