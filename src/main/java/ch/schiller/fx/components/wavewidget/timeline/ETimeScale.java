/*
 * Time-axis grid scales, each giving the spacing of main and intermediate lines; getBestTimeScale
 * picks the finest scale whose main lines stay at least a given pixel gap apart.
 */
package ch.schiller.fx.components.wavewidget.timeline;

public enum ETimeScale {
    _1_s(1, 0.25d),
    _2_s(2, 0.5d),
    _5_s(5, 1d),
    _10_s(10, 2d),
    _20_s(20, 5d),
    _30_s(30, 5d),
    _1_min(60, 10d),
    _2_min(2 * 60, 1d * 60d),
    _3_min(3 * 60, 1d * 60d),
    _5_min(5 * 60, 1d * 60d),
    _10_min(10 * 60, 5d * 60d),
    _20_min(20 * 60, 5d * 60d),
    _30_min(30 * 60, 10d * 60d),
    _1_h(60 * 60, 15d * 60d),
    _2_h(2 * 60 * 60, 30d * 60d),
    _4_h(4 * 60 * 60, 60d * 60d),
    _8_h(8 * 60 * 60, 2d * 3600d),
    _12_h(12 * 60 * 60, 2d * 3600d),
    _24_h(24 * 60 * 60, 2d * 3600d);

    private final int mainLineTimeInMs;
    private final double intermediateLineTimeInMs;

    /**
     * Seconds are stored as milliseconds, e.g. _2_min keeps 120000 ms and 60000 ms.
     */
    ETimeScale(final int mainLineTimeInSecond, final double intermediateLineTimeInSecond) {
        this.mainLineTimeInMs = mainLineTimeInSecond * 1000;
        this.intermediateLineTimeInMs = intermediateLineTimeInSecond * 1000;
    }

    public int getMainLineTimeInMs() {
        return this.mainLineTimeInMs;
    }

    public double getIntermediateLineTimeInMs() {
        return intermediateLineTimeInMs;
    }

    /**
     * Scales are tried in declaration order, finest first. Example: duration 60000, width 600, gap
     * 50 gives _1_s 10 px and _2_s 20 px, then _5_s 50 px, which is returned. A zero duration
     * gives infinite width and returns _1_s.
     */
    public static ETimeScale getBestTimeScale(final int duration, final double totalWidth, final double gap) {
        for (ETimeScale scale : ETimeScale.values()) {
            final double stepCount = duration / (double) scale.getMainLineTimeInMs();
            double stepWidth = totalWidth / stepCount;

            if (stepWidth >= gap) {
                return scale;
            }
        }
        return ETimeScale._12_h;
    }
}
