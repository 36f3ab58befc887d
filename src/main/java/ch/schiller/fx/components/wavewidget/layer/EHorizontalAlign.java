package ch.schiller.fx.components.wavewidget.layer;

/**
 * Horizontal placement of text inside its container, used for titles and the scale text.
 */
public enum EHorizontalAlign {

    /**
     * Put the text on the left side of its container.
     */
    LEFT,

    /**
     * Put the text onto the center of its container.
     */
    CENTER,

    /**
     * Put the text on the right side of its container.
     */
    RIGHT
}
