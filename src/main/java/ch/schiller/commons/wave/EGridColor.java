/*
 * Grid line colours given by hue and saturation only; the lightness is combined in from
 * EGridColorLightness.
 */
package ch.schiller.commons.wave;

/**
 * The colour of the lines of the ECG paper, as hue and saturation (HSL); the lightness comes from
 * {@link EGridColorLightness}.
 */
public enum EGridColor {
    /**
     * Zero saturation gives a grey at any hue, so the hue value has no effect here.
     */
    Grey(0, 0),
    ECG_RED(0, 90),
    /**
     * Hue 355 lies just short of 360 on the red side of the colour wheel, with less saturation
     * than ECG_RED.
     */
    ECG_RED_DARKER(355, 60);

    private final int hue;
    private final int saturation;

    EGridColor(final int hue, final int saturation) {
        this.hue = hue;
        this.saturation = saturation;
    }

    /**
     * @return the hue in degrees, 0 to 360
     */
    public int getHue() {
        return hue;
    }

    /**
     * @return the saturation in percent, 0 to 100
     */
    public int getSaturation() {
        return saturation;
    }
}
