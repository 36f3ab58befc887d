package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.fx.components.canvas.Rect2D;

/**
 * This interface is needed by layers which positions are synchronized with the base line of the curve they
 * belong to.
 */
public interface ILayerWithBaseLine
{
    /**
     * Set the bounds of the layer.
     * @param bounds {@code Rect2D} The bounds of the Rect2D.
     * @param baseLine {@code int} The base Line Y coordinate of the layer in the layer coordinate system.
     */
    void setBounds( Rect2D bounds, int baseLine );

    /**
     * The Y coordinate of the base line of the layer.
     * @return {@code int} The Y coordinate of the base Line y coordinate in the layer coordinate system.
     */
    int getBaseLine( );
}
