/*
 * Package-private immutable bundle of a unit's factor to its base unit, the allowed minimum and
 * maximum, and the number of fraction digits. Only classes in this package can create or read it.
 */
package ch.schiller.ecg.pdms.model;

/**
 * How an {@link IScaledUnit} relates to its base unit and which values may be entered in it.
 */
public final class UnitScale {

    final float factor;
    final double minimum;
    final double maximum;
    final int fractionDigits;

    UnitScale(final float factor, final double minimum, final double maximum, final int fractionDigits) {
        this.factor = factor;
        this.minimum = minimum;
        this.maximum = maximum;
        this.fractionDigits = fractionDigits;
    }
}
