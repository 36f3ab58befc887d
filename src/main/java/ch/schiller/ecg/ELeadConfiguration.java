/*
 * Describes each lead configuration by its lead group, by which electrode sits on which position,
 * and by its leads in standard and Cabrera order. The constructor places every electrode on the
 * position constant of the same name, then freezes the positions and both lead orders into
 * unmodifiable lists that the getters hand out; LeadSetLayouts splits those lists into display
 * columns.
 */
package ch.schiller.ecg;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ISignal;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Lead configurations: which electrodes are put where, and which leads they give.
 */
public enum ELeadConfiguration {
	UNDEFINED(ELeadGroup.UNDEFINED, new EElectrode[0], new ISignal[0], new ISignal[0]),
	/** The standard 12 lead ECG with 4 limb and 6 chest electrodes. */
	Standard12(ELeadGroup.LeadGroup_12,
			new EElectrode[] { EElectrode.R, EElectrode.L, EElectrode.F, EElectrode.N, EElectrode.C1, EElectrode.C2,
					EElectrode.C3, EElectrode.C4, EElectrode.C5, EElectrode.C6 },
			new ISignal[] { EECGSignal.ECG_I, EECGSignal.ECG_II, EECGSignal.ECG_III, EECGSignal.ECG_aVR,
					EECGSignal.ECG_aVL, EECGSignal.ECG_aVF, EECGSignal.ECG_V1, EECGSignal.ECG_V2, EECGSignal.ECG_V3,
					EECGSignal.ECG_V4, EECGSignal.ECG_V5, EECGSignal.ECG_V6 },
			new ISignal[] { EECGSignal.ECG_aVL, EECGSignal.ECG_I, EECGSignal.ECG_NaVR, EECGSignal.ECG_II,
					EECGSignal.ECG_aVF, EECGSignal.ECG_III, EECGSignal.ECG_V1, EECGSignal.ECG_V2, EECGSignal.ECG_V3,
					EECGSignal.ECG_V4, EECGSignal.ECG_V5, EECGSignal.ECG_V6 });

	private final ELeadGroup leadGroup;
	/**
	 * An EnumMap iterates in EElectrodePosition declaration order, whatever order the electrodes
	 * were passed in.
	 */
	private final Map<EElectrodePosition, EElectrode> electrodes = new EnumMap<>(EElectrodePosition.class);
	private final List<EElectrodePosition> electrodePositions;
	private final List<ISignal> standardSignals;
	private final List<ISignal> cabreraSignals;

	/**
	 * @param electrodes the electrodes, each put on the position of its name
	 */
	ELeadConfiguration(final ELeadGroup leadGroup, final EElectrode[] electrodes, final ISignal[] standardSignals,
			final ISignal[] cabreraSignals) {
		this.leadGroup = leadGroup;
		for (final EElectrode electrode : electrodes) {
			// valueOf needs a position constant named exactly like the electrode; a missing one
			// throws IllegalArgumentException while the enum initialises.
			this.electrodes.put(EElectrodePosition.valueOf(electrode.name()), electrode);
		}
		// Copied into an array after the loop, so the list is a fixed snapshot of the filled map's
		// keys in position order; UNDEFINED yields an empty list.
		this.electrodePositions = Collections.unmodifiableList(Arrays.asList(
				this.electrodes.keySet().toArray(new EElectrodePosition[0])));
		this.standardSignals = Collections.unmodifiableList(Arrays.asList(standardSignals));
		this.cabreraSignals = Collections.unmodifiableList(Arrays.asList(cabreraSignals));
	}

	public ELeadGroup getLeadGroup() {
		return leadGroup;
	}

	/**
	 * @return the positions of the electrodes, in position order
	 */
	public List<EElectrodePosition> getElectrodePositions() {
		return electrodePositions;
	}

	/**
	 * @return the electrode put on the position, null if the configuration uses none there
	 */
	public EElectrode getElectrode(final EElectrodePosition position) {
		return electrodes.get(position);
	}

	/**
	 * @return the leads in standard order
	 */
	public ISignal[] getSignals() {
		// Returns a fresh array on each call, so callers may change it without touching the
		// configuration.
		return standardSignals.toArray(new ISignal[0]);
	}

	/**
	 * @return the leads in the given order
	 */
	public List<ISignal> getSignals(final ELeadOrder leadOrder) {
		// Any order other than CABRERA, null included, selects the standard list; the Cabrera list
		// has -aVR (ECG_NaVR) in place of aVR.
		return leadOrder == ELeadOrder.CABRERA ? cabreraSignals : standardSignals;
	}
}
