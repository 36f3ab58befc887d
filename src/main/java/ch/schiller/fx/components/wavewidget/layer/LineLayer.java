package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.ecg.data.EResolution;
import ch.schiller.fx.components.canvas.CanvasUtils;
import ch.schiller.fx.components.canvas.IGraphicsContext;
import ch.schiller.fx.components.canvas.Rect2D;

import java.util.HashSet;
import java.util.Set;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

/**
 * This layer class draws horizontal lines with optional label.
 */
public class LineLayer extends AbstractAbsoluteDrawingLayer implements ILayerWithBaseLine
{
    private static final int LEFT_LINE_OFFSET = 0;
    private static final int RIGHT_LINE_OFFSET = 60;
    private static final int TEXT_TO_LINE_X_OFFSET = 5;
    private static final int TEXT_TO_LINE_Y_OFFSET = 5;
    private static final Color DEFAULT_LINE_COLOR = Color.RED;
    private static final float DEFAULT_LINE_STROKE = 1;

    /**
     * Lines to draw.
     */
    private final Set<LineObject> lines = new HashSet<>();

    /**
     * The font size in millimeters.
     */
    private final DoubleProperty fontSize = new SimpleDoubleProperty( 3d );

    /**
     * The y coordinate of the line in pixel.
     */
    private int baseLine = 0;

    /**
     * The color for the drawing of the lines.
     */
    private Color lineColor;

    /**
     * The stroke for the lines.
     */
    private float lineStroke;

    public LineLayer( )
    {
        this( DEFAULT_LINE_COLOR, DEFAULT_LINE_STROKE );
    }

    public LineLayer( final Color lineColor, final float lineStroke )
    {
        this.lineColor = lineColor;
        this.lineStroke = lineStroke;
        // Only the labels depend on the font size, and a change triggers a full repaint.
        fontSize.addListener( ( e ) -> repaintAll( ) );
    }

    public DoubleProperty fontSizeProperty( )
    {
        return fontSize;
    }

    public void addLine( final int value, final EResolution resolution, final String text )
    {
        // Every call adds a new object. LineObject keeps identity equality, so identical lines are
        // all drawn, and drawing order is unspecified.
        lines.add( new LineObject( value, resolution, text ) );
    }

    @Override
    public void setBounds( final Rect2D bounds, int baseLine )
    {
        this.baseLine = baseLine;
        super.setBounds( bounds );
    }

    @Override
    protected void drawLayer( final IGraphicsContext graphics, final Rect2D drawingRect )
    {
        graphics.setColor( lineColor );
        graphics.setStroke( lineStroke );

        // Calculate the line value in pixel.
        double pixelPerMilliVolt = getMmInPixelY( getMmPerY( ) );

        for( LineObject lineObject : lines )
        {
            int x1 = getLineStartX( );
            int x2 = getLineEndX( );
            // The value is scaled by the pixels per unit of its resolution. Screen Y grows
            // downward, so positive values lie above the base line.
            int y = (int) ( baseLine - ( lineObject.value
                    * lineObject.resolution.convertToResolution( EResolution.MILLI, pixelPerMilliVolt ) ) );
            graphics.drawLine( x1, y, x2, y );
            // Null or empty text draws the line without a label.
            if( lineObject.text != null && !lineObject.text.isEmpty( ) )
            {
                Font font = Font.font( graphics.getFont( ).getFamily( ),
                        CanvasUtils.millimeterInPixel( fontSize.get( ), CanvasUtils.getDpiY( ) ) );
                // The label starts 5 px right of the line end and 5 px below it.
                graphics.drawString( lineObject.text, font, x2 + TEXT_TO_LINE_X_OFFSET,
                        y + TEXT_TO_LINE_Y_OFFSET );
            }
        }

        // Resets the stroke set at the start of drawing.
        graphics.clearStroke( );
    }

    /**
     * Return the start coordinate the left side the line.
     *
     * @return The coordinate for the left line end.
     */
    protected int getLineStartX( )
    {
        return LEFT_LINE_OFFSET;
    }

    /**
     * Return the end coordinate for the right side the line.
     *
     * @return The coordinate fot the right line end.
     */
    protected int getLineEndX( )
    {
        // Leaves 60 px on the right for the labels.
        return (int) ( getBounds( ).getMaxX( ) - RIGHT_LINE_OFFSET );
    }

    @Override
    public int getBaseLine( )
    {
        return this.baseLine;
    }

    private static final class LineObject
    {
        private int value;
        private EResolution resolution;
        private String text;

        public LineObject( final int value, final EResolution resolution, final String text )
        {
            this.value = value;
            this.resolution = resolution;
            this.text = text;
        }
    }
}
