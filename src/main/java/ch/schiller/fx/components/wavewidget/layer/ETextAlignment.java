package ch.schiller.fx.components.wavewidget.layer;

/**
 * Type that describes the alignment of the title relative to the rhythm strip.
 */
public enum ETextAlignment {
    /**
     * Puts the title side by side (horizontal) to the rhythm strip.
     */
    SIDE_BY_SIDE,

    /**
     * Puts the title above (vertical) the rhythm strip.
     */
    STACKED
}
