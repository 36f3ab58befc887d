/*
 * Gives each electrode its label and its primary and secondary colour under either coding schema,
 * IEC or AHA. Each constant keeps its two variants in three parallel two-slot arrays, and every
 * getter picks the slot by the ordinal of the EElectrodeCodingSchema passed in, so IEC reads index
 * 0 and AHA index 1; for example C4 under AHA gives "V4", brown and blue.
 */
package ch.schiller.ecg;

/**
 * The electrodes, with their names and colours (0xRRGGBB) after the IEC and the AHA codes. Limb
 * electrodes have one colour; chest electrodes have the chest colour as primary and their own as
 * secondary colour.
 */
public enum EElectrode {
	/**
	 * Limb electrodes pass the same colour twice, so primary and secondary agree, e.g. R is red
	 * for both under IEC.
	 */
	R("R", Colors.RED, Colors.RED, "RA", Colors.WHITE, Colors.WHITE),
	L("L", Colors.YELLOW, Colors.YELLOW, "LA", Colors.BLACK, Colors.BLACK),
	F("F", Colors.GREEN, Colors.GREEN, "LL", Colors.RED, Colors.RED),
	N("N", Colors.BLACK, Colors.BLACK, "RL", Colors.GREEN, Colors.GREEN),
	C1("C1", Colors.WHITE, Colors.RED, "V1", Colors.BROWN, Colors.RED),
	C2("C2", Colors.WHITE, Colors.YELLOW, "V2", Colors.BROWN, Colors.YELLOW),
	C3("C3", Colors.WHITE, Colors.GREEN, "V3", Colors.BROWN, Colors.GREEN),
	C4("C4", Colors.WHITE, Colors.BROWN, "V4", Colors.BROWN, Colors.BLUE),
	C5("C5", Colors.WHITE, Colors.BLACK, "V5", Colors.BROWN, Colors.ORANGE),
	C6("C6", Colors.WHITE, Colors.VIOLET, "V6", Colors.BROWN, Colors.VIOLET);

	/** The electrode colours, 0xRRGGBB. */
	private static final class Colors {
		static final int RED = 0xFF0000;
		static final int YELLOW = 0xFFFF00;
		static final int GREEN = 0x00A000;
		static final int BLACK = 0x000000;
		static final int WHITE = 0xFFFFFF;
		static final int BROWN = 0x8B4513;
		static final int BLUE = 0x0000FF;
		static final int ORANGE = 0xFF8000;
		static final int VIOLET = 0x8000FF;
	}

	private final String[] names;
	private final int[] primaryColors;
	private final int[] secondaryColors;

	EElectrode(final String iecName, final int iecPrimary, final int iecSecondary,
			final String ahaName, final int ahaPrimary, final int ahaSecondary) {
		// Slot order must follow the constant order of EElectrodeCodingSchema; a third schema
		// constant would index past these two-element arrays and throw
		// ArrayIndexOutOfBoundsException.
		this.names = new String[] { iecName, ahaName };
		this.primaryColors = new int[] { iecPrimary, ahaPrimary };
		this.secondaryColors = new int[] { iecSecondary, ahaSecondary };
	}

	public String getName(final EElectrodeCodingSchema codingSchema) {
		// A null schema throws NullPointerException here, as in the two colour getters.
		return names[codingSchema.ordinal()];
	}

	/**
	 * @return the colour 0xRRGGBB of the electrode (the outer ring of a chest electrode)
	 */
	public int getPrimaryColor(final EElectrodeCodingSchema codingSchema) {
		return primaryColors[codingSchema.ordinal()];
	}

	/**
	 * @return the colour 0xRRGGBB of the electrode's centre
	 */
	public int getSecondaryColor(final EElectrodeCodingSchema codingSchema) {
		return secondaryColors[codingSchema.ordinal()];
	}
}
