/*
 * Keeps a text layer's box vertically centered on the base line supplied by the curve layout. Each
 * time the base line or the font size changes, the bounds are rebuilt from the font height, and
 * the width comes from a three-character estimate.
 */
package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.fx.components.canvas.CanvasUtils;
import ch.schiller.fx.components.canvas.Rect2D;

public class LeadTextLayer extends TextLayer implements ILayerWithBaseLine
{
    private int baseLine = 0;

    public LeadTextLayer( )
    {
        super( );
        fontSizeProperty( ).addListener( ( observable, oldValue, newValue ) -> recalculateLeadTextBounds( ) );
    }

    @Override
    public void setBounds( final Rect2D bounds, int baseLine )
    {
        // Only the base line is kept here; the rectangle is recomputed from it and the font size.
        this.baseLine = baseLine;
        recalculateLeadTextBounds( );
    }

    @Override
    public int getBaseLine( )
    {
        return this.baseLine;
    }

    /**
     * Calculates the width of the lead-layer display. This will be the width of 3 characters as an
     * approximation.
     *
     * @return {@code double} the estimated width of the lead text.
     */
    public double getTextWidth( )
    {
        double widthToHeightRatio = ( 3d / 4d );
        double amountOfPossibleChars = 3;
        return CanvasUtils.millimeterInPixel( getFontSize( ), getDpiY( ) ) * widthToHeightRatio * amountOfPossibleChars;
    }

    private void recalculateLeadTextBounds( )
    {
        final double textHeightInPixel = CanvasUtils.millimeterInPixel( getFontSize( ), getDpiY( ) );
        // The half-height is the font height plus 5 mm, so the box reaches that far above and
        // below the base line.
        final double offsetInPixel = CanvasUtils.millimeterInPixel( 5, getDpiY( ) ) + textHeightInPixel;
        setBounds( new Rect2D( 0, baseLine - offsetInPixel, getTextWidth( ) - 5,
                2 * offsetInPixel ) );
    }

}
