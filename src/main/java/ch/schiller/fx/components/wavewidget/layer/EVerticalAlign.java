package ch.schiller.fx.components.wavewidget.layer;

import java.util.NoSuchElementException;

/**
 * Type that describes the vertical alignment of the title relative to the y-axis.
 */
public enum EVerticalAlign {

    /**
     * Put the text at the top.
     */
    TOP(1),

    /**
     * Put the text onto the height of the center line
     */
    CENTER(0),

    /**
     * Put the title on the bottom
     */
    BOTTOM(3);

    /**
     * Ids are fixed values, not the ordinal. 2 is not assigned, so fromId(2) throws.
     */
    private final int id;

    EVerticalAlign(final int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * An unknown id throws NoSuchElementException instead of returning null.
     */
    public static EVerticalAlign fromId(final int id) {
        for (final EVerticalAlign level : values()) {
            if (level.getId() == id) {
                return level;
            }
        }
        throw new NoSuchElementException("Undefined VerticalAlign level for ID " + id);
    }
}
