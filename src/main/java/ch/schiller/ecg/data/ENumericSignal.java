/*
 * Defines per-sample numeric signals such as heart rate, named by constant and shown through
 * EnumTranslator; SignalFactory registers them for lookup.
 */
package ch.schiller.ecg.data;

import ch.schiller.commons.EnumTranslator;

/**
 * Numeric signals, one value per sample.
 */
public enum ENumericSignal implements ISignal {
	/** The heart rate. */
	HR;

	@Override
	public String getName() {
		return name();
	}

	@Override
	public String getDisplayName() {
		return EnumTranslator.translate(this);
	}
}
