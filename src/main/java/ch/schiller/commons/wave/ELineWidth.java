/*
 * Stroke widths for curves and markers; one width is defined so far.
 */
package ch.schiller.commons.wave;

/**
 * The width of the lines of ECG curves and markers.
 */
public enum ELineWidth {
    /**
     * The width is a float so that it can be given directly as a stroke width.
     */
    Normal(1.0f);

    private final float value;

    ELineWidth(final float value) {
        this.value = value;
    }

    /**
     * @return the stroke width in pixels
     */
    public float getValue() {
        return value;
    }
}
