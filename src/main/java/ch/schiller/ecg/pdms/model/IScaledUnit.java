/*
 * Gives a unit's scale values through default methods that all read the UnitScale from getScale,
 * so an implementation supplies only that one method. Each getter calls getScale again, so the
 * values agree only while it returns the same scale.
 */
package ch.schiller.ecg.pdms.model;

/**
 * A unit a quantity stored as a whole number of a base unit is shown and entered in.
 */
public interface IScaledUnit {

    /**
     * @return the scale of this unit
     */
    UnitScale getScale();

    /**
     * @return the number of base units in one unit
     */
    default float getFactor() {
        return getScale().factor;
    }

    /**
     * @return the smallest value a user may enter, in this unit
     */
    default double getMinimum() {
        return getScale().minimum;
    }

    /**
     * @return the largest value a user may enter, in this unit
     */
    default double getMaximum() {
        return getScale().maximum;
    }

    /**
     * @return the number of digits after the decimal point a value has in this unit
     */
    default int getFractionDigits() {
        return getScale().fractionDigits;
    }
}
