/*
 * Lists the weight units with their scales, which IScaledUnit reads through getScale. Example:
 * 70000 g is 70000 / 1000 = 70 kg, or about 154.3 lb with factor 453.59237.
 */
package ch.schiller.ecg.pdms.model;

/**
 * The units a body weight is shown in. Weights are stored as whole grams; the factor is the number
 * of grams in one unit.
 */
public enum EWeight implements IScaledUnit {
    /** Kilograms. */
    kg(new UnitScale(1000f, 0.2, 400, 2)),
    /** Pounds. */
    lb(new UnitScale(453.59237f, 0.5, 880, 1));

    private final UnitScale scale;

    EWeight(final UnitScale scale) {
        this.scale = scale;
    }

    @Override
    public UnitScale getScale() {
        return scale;
    }
}
