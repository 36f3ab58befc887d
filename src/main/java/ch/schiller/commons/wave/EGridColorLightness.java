/*
 * Pairs of HSL lightness values for grid lines, one value for normal backgrounds and one for
 * inverted (dark) ones.
 */
package ch.schiller.commons.wave;

/**
 * The lightness (HSL, in percent) of the main lines of the ECG paper; the minor lines differ from
 * it by a fixed step. The inverted lightness is used on dark backgrounds.
 */
public enum EGridColorLightness {
    /**
     * In both constants the inverted value is 100 minus the normal one: 60 and 40 here, 40 and 60
     * for Highlight.
     */
    Normal(60, 40),
    Highlight(40, 60);

    private final int lightness;
    private final int invertedLightness;

    EGridColorLightness(final int lightness, final int invertedLightness) {
        this.lightness = lightness;
        this.invertedLightness = invertedLightness;
    }

    public int getLightness() {
        return lightness;
    }

    public int getInvertedLightness() {
        return invertedLightness;
    }
}
