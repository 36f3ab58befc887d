package ch.schiller.ecg;

/**
 * Orders in which the limb leads are shown.
 */
public enum ELeadOrder {
	/** I, II, III, aVR, aVL, aVF. */
	STANDARD,
	/** aVL, I, -aVR, II, aVF, III. */
	CABRERA
}
