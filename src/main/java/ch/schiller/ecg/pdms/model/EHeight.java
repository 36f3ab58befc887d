/*
 * Lists the height units with their scales, which IScaledUnit reads through getScale. Example:
 * 1750 mm is 1750 / 10 = 175 cm, or about 68.9 in with factor 25.4.
 */
package ch.schiller.ecg.pdms.model;

/**
 * The units a body height is shown in. Heights are stored as whole millimetres; the factor is the
 * number of millimetres in one unit.
 */
public enum EHeight implements IScaledUnit {
    /** Centimetres. */
    cm(new UnitScale(10f, 20, 250, 1)),
    /** Inches. */
    in(new UnitScale(25.4f, 8, 98, 1));

    private final UnitScale scale;

    EHeight(final UnitScale scale) {
        this.scale = scale;
    }

    @Override
    public UnitScale getScale() {
        return scale;
    }
}
