package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.EUnit;
import ch.schiller.fx.components.canvas.CanvasUtils;
import ch.schiller.fx.components.canvas.IGraphicsContext;
import ch.schiller.fx.components.canvas.Rect2D;

import java.util.function.Consumer;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.NumberBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.geometry.HPos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Color;

import javax.annotation.Nonnull;

/**
 * This layer is a draggable layer to define a time interval. This can be used to measure the heart rate by
 * measuring the time between to peaks.
 */
public final class IntervalLayer extends AbstractAbsoluteDrawingLayer
{
    public static final int BOX_MIN_BORDER_SPACE = 10;
    private static final int BOX_LAYER_SPACE = 10;

    private static final Color INTERVAL_COLOR = Color.BLUE;
    private static final Color INTERVAL_RECTANGLE_BACKGROUND = new Color( 0, 0, 1, 0.2f );

    // number of intervals
    private final IntegerProperty intervalLineCount = new SimpleIntegerProperty( 0 );

    // start coordinate of the interval
    private final IntegerProperty startCoordinate = new SimpleIntegerProperty( 0 );
    // time interval in milliseconds
    private final IntegerProperty intervalTime = new SimpleIntegerProperty( 1 );

    // time interval in millimeters
    private final DoubleProperty intervalTimeInMM = new SimpleDoubleProperty( );
    // heart rate calculated from the time interval
    private final IntegerProperty heartRate = new SimpleIntegerProperty( );

    // text elements layout
    private final Node infoBox;
    private final Button applyButton = new Button( I18N.translate( IntervalLayer.class, "IntervalLayer.ApplyButton.Text" ) );

    // the waveform display to which this layer belongs to
    private WaveDataWidget waveDataWidget;

    public IntervalLayer( )
    {
        setLayout( null );
        infoBox = createInfoBox( );

        // Heart rate in beats per minute is 60000 ms divided by the interval, using integer
        // division. For example, 800 ms gives 75 and 1100 ms gives 54. The interval starts at 1
        // and setIntervalTime rejects values of 0 or less, so the divisor is never zero.
        heartRate.bind( new SimpleIntegerProperty( 60000 ).divide( intervalTime ) );

        // repaint the layer if the number of intervals has change, if the startCoordinate has changed or if the
        // interval time has changed
        intervalLineCount.addListener( ( observable, oldValue, newValue ) -> repaintAll( ) );
        startCoordinate.addListener( ( observable, oldValue, newValue ) -> repaintAll( ) );
        intervalTime.addListener( ( observable, oldValue, newValue ) -> repaintAll( ) );

        boundsProperty( ).addListener( ( observable, oldValue, newValue ) ->
        {
            // this will happen when the interval layer is horizontally resized to ensure that
            // startCoordinate + BOX_MIN_BORDER_SPACE never exceeds the new bounds.
            if( newValue.getMaxX( ) < startCoordinate.get( ) + BOX_MIN_BORDER_SPACE )
            {
                startCoordinate.set( (int) newValue.getMaxX( ) - BOX_MIN_BORDER_SPACE );
            }
        } );
    }

    /**
     * Registers the layer to the wave data widget. This enables the layer and binds the translation of interval
     * time in from pixel to time scale.
     *
     * @param waveDataWidget {@code @NotNull} The wave data widget to register to.
     * @throws IllegalStateException if the layer is already register to a wave data widget.
     */
    public void registerTo( @Nonnull final WaveDataWidget waveDataWidget )
    {
        // Only one widget at a time. Call unregister before registering to another widget.
        if( this.waveDataWidget != null )
        {
            throw new IllegalStateException( "This layer already registered to a wave data widget" );
        }
        this.waveDataWidget = waveDataWidget;
        // The info box lives in the widget's canvas, not in this layer, so unregister must remove
        // it again.
        this.waveDataWidget.getLayeredCanvas( ).getCanvas( ).getChildren( ).add( infoBox );

        // bind interval time in millimeters
        intervalTimeInMM.bind( intervalTime.multiply( waveDataWidget.getCurveGroup( ).mmPerSecondProperty( ) ).divide( 1000 ) );
    }

    /**
     * Unregisters the layer from the wave data widget.
     */
    public void unregister( )
    {
        if( waveDataWidget != null )
        {
            waveDataWidget.getLayeredCanvas( ).getCanvas( ).getChildren( ).remove( infoBox );
            waveDataWidget = null;
            // remove interval time binding
            intervalTimeInMM.unbind( );
        }
    }

    /**
     * Get the X coordinate of an interval line in the parent's coordinate system.
     *
     * @param intervalLineIdx {@code int} The index of the interval line: 0 => first interval line,
     *                           ph.
     * @return {@code int} The X Coordinate of an interval line in pixel.
     */
    public int getIntervalLineCoordinate( final int intervalLineIdx )
    {
        // Index 0 is the start coordinate, and each further index is one interval to the right.
        // The sum is truncated once, at the end.
        return (int) ( startCoordinate.intValue( ) +
                ( intervalLineIdx * CanvasUtils.millimeterInPixel( intervalTimeInMM.doubleValue( ), getDpiX( ) ) ) );
    }

    public IntegerProperty intervalLineCountProperty( )
    {
        return intervalLineCount;
    }

    public void setIntervalLineCount( int intervalLineCount )
    {
        this.intervalLineCount.set( intervalLineCount );
    }

    public int getIntervalLineCount( )
    {
        return intervalLineCount.get( );
    }

    public IntegerProperty startCoordinateProperty( )
    {
        return startCoordinate;
    }

    public void setStartCoordinate( int startCoordinate )
    {
        this.startCoordinate.set( startCoordinate );
    }

    public int getStartCoordinate( )
    {
        return startCoordinate.get( );
    }

    public IntegerProperty intervalTimeProperty( )
    {
        return intervalTime;
    }

    /**
     * Sets the interval time in milliseconds.
     *
     * @param intervalTime {@code int} The interval time in milliseconds.
     */
    public void setIntervalTime( int intervalTime )
    {
        // Values of 0 or less are silently ignored. This keeps the heart rate division from
        // dividing by zero or going negative.
        if( intervalTime <= 0 )
        {
            return;
        }
        this.intervalTime.set( intervalTime );
    }

    public int getIntervalTime( )
    {
        return intervalTime.get( );
    }

    /**
     * Sets the interval time in Pixel on the current screen. This is used if interval time is changed by moving
     * the fixed line by dragging.
     *
     * @param intervalTimeInPixel {@code double} The time interval in pixel.
     */
    public void setIntervalTimeInPixel( double intervalTimeInPixel )
    {
        double timeInMM = CanvasUtils.pixelInMillimeter( intervalTimeInPixel, getDpiX( ) );
        // Converts pixels to millimetres, then to milliseconds at the current paper speed. For
        // example, 20 mm at 25 mm/s gives 800 ms. The result is truncated, so a result below 1 ms
        // becomes 0 and is ignored. The layer must be registered first, because waveDataWidget is
        // used here.
        setIntervalTime( (int) ( ( timeInMM * 1000 ) / waveDataWidget.getCurveGroup( ).getMmPerSecond( ) ) );
    }

    public ReadOnlyIntegerProperty heartRateProperty( )
    {
        return heartRate;
    }

    public Integer getHeartRate( )
    {
        return heartRate.get( );
    }

    /**
     * Sets the action that has to be performed when the apply button is pressed.
     *
     * @param action {@code Consumer<Integer>} The action that will get the current calculated heart rate. This
     *               can be null. In this case the button action is removed.
     */
    public void setApplyAction( final Consumer<Integer> action )
    {
        if( action == null )
        {
            applyButton.setOnAction( null );
        }
        else
        {
            // The heart rate is read when the button is clicked, not when the action is set.
            applyButton.setOnAction( e -> action.accept( getHeartRate( ) ) );
        }
    }

    @Override
    protected void drawLayer( final IGraphicsContext graphics, final Rect2D drawingRect )
    {
        graphics.setStroke( 1f );
        graphics.setColor( INTERVAL_RECTANGLE_BACKGROUND );
        // Draw the background to visualize the interval time and the area that will be used to calculate
        // the heart rate
        graphics.fillRect(
                startCoordinate.intValue( ),
                (int) getBounds( ).getY( ),
                (int) ( ( intervalLineCount.intValue( ) - 1 ) *
                        CanvasUtils.millimeterInPixel( intervalTimeInMM.doubleValue( ), getDpiX( ) ) ),
                (int) getBounds( ).getMaxY( ) );

        graphics.setColor( INTERVAL_COLOR );
        // Draw the vertical lines of the interval
        int xCoordinate = startCoordinate.intValue( );
        for( int lineIdx = 0; lineIdx < intervalLineCount.intValue( ); lineIdx++ )
        {
            graphics.drawLine(
                    xCoordinate,
                    (int) getBounds( ).getY( ),
                    xCoordinate,
                    (int) getBounds( ).getMaxY( ) );
            // The step is added to an int, so the fractional pixel is dropped at every line.
            xCoordinate += CanvasUtils.millimeterInPixel( intervalTimeInMM.doubleValue( ), getDpiX( ) );
        }
    }

    /**
     * Creates and initializes the info grid, which contains all labels.
     *
     * @return {@code GridPane} The created grid.
     */
    private Node createInfoBox( )
    {
        Label intervalValue = new Label( );
        intervalValue.getStyleClass( ).add( "value-label" );
        intervalValue.textProperty( ).bind( intervalTime.asString( ) );
        Label hrValue = new Label( );
        hrValue.getStyleClass( ).add( "value-label" );
        hrValue.textProperty( ).bind(
                Bindings.when( heartRate.lessThanOrEqualTo( 0 ) )
                        .then( "--" )
                        .otherwise( heartRate.asString( ) ) );

        GridPane grid = new GridPane( );
        grid.addRow( 0, intervalValue, new Label( "ms" ) );
        grid.addRow( 1, hrValue, new Label( EUnit.BeatsPerMinute.getAcronym( ) ) );
        grid.addRow( 2, applyButton );
        // A hidden apply button then takes no space in the grid.
        applyButton.managedProperty( ).bind( applyButton.visibleProperty( ) );
        GridPane.setColumnSpan( applyButton, 2 );
        GridPane.setHalignment( intervalValue, HPos.RIGHT );
        GridPane.setHalignment( hrValue, HPos.RIGHT );
        GridPane.setHgrow( intervalValue, Priority.ALWAYS );
        GridPane.setHgrow( hrValue, Priority.ALWAYS );
        grid.setLayoutY( BOX_LAYER_SPACE );

        // The box's right edge sits BOX_MIN_BORDER_SPACE left of the first line. It is kept at
        // least BOX_MIN_BORDER_SPACE from the left edge. For example, start 200 with box width 80
        // gives x 110, and start 60 gives x 10.
        NumberBinding layoutX = startCoordinate.subtract( BOX_MIN_BORDER_SPACE ).subtract( grid.widthProperty( ) );
        grid.layoutXProperty( ).bind( Bindings.when( layoutX.greaterThan( BOX_MIN_BORDER_SPACE ) )
                .then( layoutX )
                .otherwise( BOX_MIN_BORDER_SPACE ) );
        // The info box shows and hides together with the layer.
        grid.visibleProperty( ).bind( this.visibleProperty( ) );
        grid.getStyleClass( ).add( "interval-layer-info-box" );
        return grid;
    }

    public BooleanProperty applyButtonVisibleProperty( )
    {
        return applyButton.visibleProperty( );
    }
}
