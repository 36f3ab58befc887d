/*
 * Resolves stored signal names back to signal objects. The single instance fills one map at
 * construction with UNDEFINED and every constant of the three signal enums, keyed by getName;
 * lookupSignal reads that map and builds per-lead calculated signals from names that contain the
 * separator.
 */
package ch.schiller.ecg.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds signals by their name, e.g. to read stored documents back.
 */
public final class SignalFactory {

	private static final SignalFactory INSTANCE = new SignalFactory();

	private final Map<String, ISignal> signals = new HashMap<>();

	private SignalFactory() {
		signals.put(ISignal.UNDEFINED.getName(), ISignal.UNDEFINED);
		register(EECGSignal.values());
		register(ECalculatedSignal.values());
		register(ENumericSignal.values());
	}

	private void register(final ISignal[] values) {
		for (final ISignal signal : values) {
			signals.put(signal.getName(), signal);
		}
	}

	public static SignalFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * @param name the name of a signal, see {@link ISignal#getName()}
	 * @return the signal of that name, a per-lead calculated signal for "CALC.LEAD", or null if there
	 *         is none
	 */
	public ISignal lookupSignal(final String name) {
		final ISignal signal = signals.get(name);
		// name must not be null: the map lookup tolerates it, but indexOf throws
		// NullPointerException.
		final int separator = name.indexOf(ECalculatedSignal.LEAD_SEPARATOR);
		if (signal != null || separator < 0) {
			return signal;
		}
		// Splits at the first separator, so "QT.ECG_II" gives QT and ECG_II; the lead part must
		// itself be a registered name, so a nested per-lead name resolves to null.
		final ISignal calculated = signals.get(name.substring(0, separator));
		final ISignal lead = signals.get(name.substring(separator + 1));
		return calculated instanceof ECalculatedSignal && lead != null
				? ((ECalculatedSignal) calculated).getSignalForLead(lead) : null;
	}
}
