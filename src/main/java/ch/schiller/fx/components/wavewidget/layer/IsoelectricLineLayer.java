/*
 * Draws one gray horizontal line at zero amplitude on the base line, spanning only the horizontal
 * extent of the associated ECG curve rather than the layer's width.
 */
package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.ecg.data.EResolution;

import javafx.scene.paint.Color;

public class IsoelectricLineLayer extends LineLayer
{
    private static final Color DEFAULT_COLOR = Color.web( "C0C0C0" );
    private static final float ISOELECTRIC_LINE_STROKE = 2;

    private final AbstractEcgCurveLayer ecgLayer;

    public IsoelectricLineLayer( AbstractEcgCurveLayer ecgLayer )
    {
        super( DEFAULT_COLOR, ISOELECTRIC_LINE_STROKE );
        this.ecgLayer = ecgLayer;
        // Value zero puts the line on the base line itself; the empty text means no label is
        // drawn.
        addLine( 0, EResolution.NONE, "" );
    }

    @Override
    protected int getLineStartX( )
    {
        return (int)ecgLayer.getCurveStart();
    }

    @Override
    protected int getLineEndX( )
    {
        double curveWidth = 0;
        if (ecgLayer.getSamples() != null ) {
            // Sample count divided by samples per pixel gives the curve width in pixels; with no
            // samples the line has zero length.
            curveWidth = ecgLayer.getSamples().getSampleCount() / ecgLayer.getSamplesPerPixel();
        }
        return (int)( ecgLayer.getCurveStart() + curveWidth );
    }
}
