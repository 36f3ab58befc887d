/*
 * Lists the values derived from an ECG and makes per-lead variants of them. Each constant is a
 * signal by itself, named by its constant; getSignalForLead pairs a constant with a lead in a
 * LeadSignal whose name joins both names with LEAD_SEPARATOR, which SignalFactory.lookupSignal
 * splits to rebuild an equal signal from a stored name.
 */
package ch.schiller.ecg.data;

import ch.schiller.commons.EnumTranslator;

import java.util.Objects;

/**
 * Values calculated from the ECG: fiducial points (sample indexes), intervals and durations, and the
 * per-lead ST amplitudes and slopes at the J point.
 */
public enum ECalculatedSignal implements ISignal {
	/** Onset of the P wave [sample index]. */
	P_ON,
	/** Offset of the P wave [sample index]. */
	P_OFF,
	/** Onset of the QRS complex [sample index]. */
	QRS_ON,
	/** Offset of the QRS complex [sample index]. */
	QRS_OFF,
	/** Offset of the T wave [sample index]. */
	T_OFF,
	P_DUR,
	PQ,
	QRS,
	QT,
	QTC,
	QTC_FRAMINGHAM,
	QTC_FRIDERICIA,
	QTC_HODGES,
	/** The mean RR interval. */
	ETM_RR,
	ST_AMPLITUDE_J,
	ST_AMPLITUDE_J40,
	ST_AMPLITUDE_J60,
	ST_SLOPE_J,
	ST_SLOPE_J40,
	ST_SLOPE_J60;

	/** Separates the calculated signal from the lead in the name of a per-lead signal. */
	static final char LEAD_SEPARATOR = '.';

	@Override
	public String getName() {
		return name();
	}

	@Override
	public String getDisplayName() {
		return EnumTranslator.translate(this);
	}

	/**
	 * @return the signal of this value measured in the given lead, e.g. the J point amplitude of V1
	 */
	public ISignal getSignalForLead(final ISignal lead) {
		// Each call creates a new object; equals and hashCode below make two calls for the same
		// value and lead interchangeable as map keys, e.g. in measurement sets.
		return new LeadSignal(this, lead);
	}

	/**
	 * A calculated value of one lead, equal to every other instance of the same value and lead.
	 */
	private static final class LeadSignal implements ISignal {

		private final ECalculatedSignal signal;
		private final ISignal lead;

		LeadSignal(final ECalculatedSignal signal, final ISignal lead) {
			this.signal = signal;
			this.lead = lead;
		}

		@Override
		public String getName() {
			return signal.getName() + LEAD_SEPARATOR + lead.getName();
		}

		@Override
		public String getDisplayName() {
			return signal.getDisplayName() + " " + lead.getDisplayName();
		}

		@Override
		public boolean equals(final Object obj) {
			// The calculated value is an enum and compared by identity; the lead is compared with
			// its own equals.
			return obj instanceof LeadSignal && ((LeadSignal) obj).signal == signal
					&& Objects.equals(((LeadSignal) obj).lead, lead);
		}

		@Override
		public int hashCode() {
			return Objects.hash(signal, lead);
		}
	}
}
