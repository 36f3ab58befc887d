/*
 * Draws short vertical ticks on an ECG curve at samples whose marker bits match a chosen set, plus
 * an optional tick a fixed time after each QRS offset. Drawing walks only the samples under the
 * redraw rectangle, converting between pixel x and sample index through the curve layer's
 * samples-per-pixel. Each tick is placed at the sample's amplitude relative to the curve's base
 * line. Color, stroke and height are plain fields read at draw time; only setjPointTimeInMs
 * triggers a repaint.
 */
package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.commons.wave.ELineWidth;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.data.sample.Sample;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.fx.components.canvas.CanvasUtils;
import ch.schiller.fx.components.canvas.IGraphicsContext;
import ch.schiller.fx.components.canvas.Rect2D;

import javafx.scene.paint.Color;

public class MarkerLayer extends AbstractDrawingLayer
{
    private final IEcgCurveLayer ecgLayer;
    /**
     * Bitwise OR of the markers given at construction; a sample is drawn when any of its marker
     * bits overlaps this mask. With no markers the mask is zero and only the ticks after QRS
     * offsets can appear.
     */
    private final int markerMask;

    private Color markerColor = Color.RED;
    private ELineWidth markerStroke = ELineWidth.Normal;
    private int markerHeightInMM = 4;
    /**
     * Delay after a QRS offset in milliseconds; zero or a negative value turns those extra ticks
     * off.
     */
    private int jPointTimeInMs;

    public MarkerLayer( final IEcgCurveLayer ecgLayer, int jPointTimeInMs, EMarker... markers )
    {
        this.ecgLayer = ecgLayer;
        this.markerMask = calculateMask( markers );
        this.jPointTimeInMs = jPointTimeInMs;
    }

    public int getMarkerHeight( )
    {
        return markerHeightInMM;
    }

    public void setMarkerHeight( int markerHeightInMM )
    {
        this.markerHeightInMM = markerHeightInMM;
    }

    public Color getMarkerColor( )
    {
        return markerColor;
    }

    public void setMarkerColor( Color markerColor )
    {
        this.markerColor = markerColor;
    }

    public ELineWidth getMarkerLineWidth( )
    {
        return markerStroke;
    }

    public void setMarkerLineWidth( ELineWidth lineWidth )
    {
        markerStroke = lineWidth;
    }

    @Override
    protected void drawLayer( final IGraphicsContext graphics, final Rect2D redrawRect )
    {
        graphics.setStroke( markerStroke.getValue( ) );
        final ISampleList sampleList = ecgLayer.getSamples( );
        if( sampleList == null )
        {
            return;
        }
        if( isClipToBounds( ) )
        {
            graphics.saveState( );
            this.clipToIntegerBounds( graphics );
        }

        // Curve x coordinates begin after the left inset and the lead-name area, so this offset is
        // removed before converting to sample indices.
        final double xOffset = getInsets( ).getLeft( ) + ecgLayer.getNameWidth( );
        // Both ends are clamped to 0..sampleCount, and the +1 on the right edge includes a sample
        // partly under the last pixel column. For example, at 2 samples per pixel with offset 0,
        // redraw x 10..20 scans samples 20 up to 42 exclusive.
        int startSampleIdx = Math.max( 0, Math.min( convertXCoordToSampleIdx( redrawRect.getX( ) - xOffset ),
                sampleList.getSampleCount( ) ) );
        int endSampleIdx = Math.max( 0,
                Math.min( convertXCoordToSampleIdx( redrawRect.getMaxX( ) - xOffset + 1.0 ),
                        sampleList.getSampleCount( ) ) );
        for( int sampleIdx = startSampleIdx; sampleIdx < endSampleIdx; sampleIdx++ )
        {
            // Samples whose state is not OK get no tick of either kind.
            if( Sample.isStateOK( sampleList.getState( sampleIdx ) ) )
            {
                if( jPointTimeInMs > 0
                        && ( sampleList.getMarkerValue( sampleIdx ) & EMarker.QRS_OFFSET.getBitMask( ) ) != 0 )
                {
                    // The delay is converted to a sample count through the sampling frequency; the
                    // tick is skipped if it would fall at or past the sample count.
                    int jPointOffset = (int)sampleList.getSignalMetaData( ).getSamplingFrequency( ).getSamplesForMilliseconds( jPointTimeInMs );
                    if( sampleIdx + jPointOffset < sampleList.getSampleCount( ) )
                    {
                        drawSingleMarker( sampleIdx + jPointOffset, graphics );
                    }
                }
                if( ( sampleList.getMarkerValue( sampleIdx ) & markerMask ) != 0 )
                {
                    drawSingleMarker( sampleIdx, graphics );
                }
            }
        }

        if( isClipToBounds( ) )
        {
            graphics.restoreState( );
        }
        graphics.clearStroke( );
    }

    private int convertSampleIdxToXCoord( final int sampleIdx )
    {
        final double samplesPerPixel = ecgLayer.getSamplesPerPixel( );
        return (int) ( sampleIdx / samplesPerPixel );
    }

    private int convertXCoordToSampleIdx( final double xCoord )
    {
        return (int) ( xCoord * ecgLayer.getSamplesPerPixel( ) );
    }

    private int calculateMask( EMarker[] markers )
    {
        int calcMask = 0;
        for( EMarker marker : markers )
        {
            calcMask |= marker.getBitMask( );
        }
        return calcMask;
    }

    private void drawSingleMarker( final int sampleIdx, final IGraphicsContext graphics2D )
    {
        int markerHeightInPixels = (int) CanvasUtils.millimeterInPixel( markerHeightInMM, getDpiY( ) );
        double xCoord = getInsets( ).getLeft( ) + ecgLayer.getNameWidth( ) + convertSampleIdxToXCoord(
                sampleIdx );
        final Resolution resolution = ecgLayer.getSamples( ).getSignalMetaData( ).getResolution( );
        // The sample value is converted to millivolts and scaled by pixels per unit; subtracting
        // it from the base line puts positive values above it, and the tick is centered vertically
        // on that point.
        final int normalizedValue = (int) ( resolution.convertDoubleToResolution(
                ecgLayer.getSamples( ).getValue( sampleIdx ), Resolution.ONE_MILLI ) * ecgLayer.getPixelPerY( ) );
        final double yCoord = getBounds( ).getY( ) + ecgLayer.getBaseLine( ) - normalizedValue;
        graphics2D.setColor( markerColor );
        graphics2D.drawLine( (float) xCoord, (float) ( yCoord - markerHeightInPixels / 2.0 ), (float) xCoord,
                (float) ( yCoord + markerHeightInPixels / 2.0 ) );
    }

    public void setjPointTimeInMs( int jPointTimeInMs )
    {
        this.jPointTimeInMs = jPointTimeInMs;
        // The whole layer is repainted because every tick after a QRS offset may move.
        repaint( getBounds().getX( ), getBounds().getY( ), getBounds().getWidth( ), getBounds().getHeight( ) );
    }
}
