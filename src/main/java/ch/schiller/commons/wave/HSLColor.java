/*
 * Turns an HSL colour into a #rrggbb text using the standard chroma-and-sector method.
 */
package ch.schiller.commons.wave;

/**
 * Conversion of HSL colours.
 */
public final class HSLColor {

    private HSLColor() {
    }

    /**
     * Converts an HSL colour to its hexadecimal RGB form.
     *
     * @param hue        the hue in degrees, 0 to 360
     * @param saturation the saturation in percent, 0 to 100
     * @param lightness  the lightness in percent, 0 to 100
     * @return the colour as {@code #rrggbb}
     */
    public static String convertHSLtoHEX(final int hue, final int saturation, final int lightness) {
        final double s = saturation / 100.0;
        final double l = lightness / 100.0;
        // Chroma is largest at 50 % lightness and falls to 0 at 0 % and 100 %.
        final double chroma = (1 - Math.abs(2 * l - 1)) * s;
        // Hue 360 wraps to 0, and each of the six 60-degree sectors maps to a value h from 0 to
        // under 6.
        final double h = (hue % 360) / 60.0;
        // x is the second-largest component. It rises and falls across each sector, and its
        // position in the array is chosen by the branch below.
        final double x = chroma * (1 - Math.abs(h % 2 - 1));
        final double[] rgb;
        if (h < 1) {
            rgb = new double[]{chroma, x, 0};
        } else if (h < 2) {
            rgb = new double[]{x, chroma, 0};
        } else if (h < 3) {
            rgb = new double[]{0, chroma, x};
        } else if (h < 4) {
            rgb = new double[]{0, x, chroma};
        } else if (h < 5) {
            rgb = new double[]{x, 0, chroma};
        } else {
            rgb = new double[]{chroma, 0, x};
        }
        // m lifts all three components so that their average matches the lightness.
        final double m = l - chroma / 2;
        // Worked for ECG_RED with Normal lightness (0, 90, 60): s 0.9, l 0.6, chroma 0.72, x 0,
        // rgb (0.72, 0, 0), m 0.24. That gives (0.96, 0.24, 0.24), which rounds to 245, 61, 61, so
        // the result is "#f53d3d".
        return String.format("#%02x%02x%02x", toByte(rgb[0] + m), toByte(rgb[1] + m), toByte(rgb[2] + m)); //$NON-NLS-1$
    }

    private static int toByte(final double value) {
        // Rounds to the nearest step of 255, for example 0.96 × 255 = 244.8, which becomes 245.
        return (int) Math.round(value * 255);
    }
}
