/*
 * Holds an immutable start time, end time and colour for one coloured range; the constructor
 * stores the three values as given and the getters return them unchanged.
 */
package ch.schiller.fx.components.wavewidget.timeline;

import javafx.scene.paint.Color;

/**
 * A coloured range of a {@link TimeLine}, given by its start and end time in milliseconds from the
 * start of the time line.
 */
public final class ColorSection {

    /**
     * Both times are whole milliseconds counted from the start of the time line.
     */
    private final int startTime;
    private final int endTime;
    private final Color color;

    /**
     * @param startTime start of the section in ms
     * @param endTime end of the section in ms
     * @param color the colour the section is painted in
     */
    public ColorSection(final int startTime, final int endTime, final Color color) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.color = color;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public Color getColor() {
        return color;
    }
}
