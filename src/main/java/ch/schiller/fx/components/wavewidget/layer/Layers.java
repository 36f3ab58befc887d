package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.fx.components.canvas.CanvasUtils;
import ch.schiller.fx.components.canvas.IDrawingLayer;
import ch.schiller.fx.components.canvas.Rect2D;
import ch.schiller.fx.components.canvas.RootLayer;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.GridLayerLayout;

import java.util.List;

import javafx.geometry.Point2D;

public final class Layers
{
    private Layers( )
    {
        // no instances
    }

    /**
     * Initialize the given {@code CurveGroupLayer} to display the given samples set.
     *
     * @param curveGroupLayer {@code @NotNull} The {@code CurveGroupLayer} to configure.
     * @param columns         {@code int} The number of columns for the grid layout.
     * @param rows            {@code int} The number of rows for the grid layout.
     * @param signals         {@code @NotNull} The samples set which will be displayed with this
     *                        {@code CurveGroupLayer}
     *                        NOTE: The visibility of the signals will be ignored!
     * @param curveLayerFactory {@code @NotNull} The factory to use for creating the layers to display the data.
     */
    public static void configureWaveDataGridLayer( final CurveGroupLayer curveGroupLayer, final int columns,
            final int rows, final List<? extends ISignal> signals, final DefaultCurveLayerFactory<? extends AbstractEcgCurveLayer> curveLayerFactory )
    {
        final GridLayerLayout layout = new GridLayerLayout( curveGroupLayer, curveLayerFactory, columns, rows );
        final int gridCount = columns * rows;
        // Signals beyond columns * rows are dropped. For example, a 3 x 4 grid shows the first 12
        // of 15 signals.
        layout.setSignalList( gridCount < signals.size( ) ? signals.subList( 0, gridCount ) : signals );
        curveGroupLayer.setCurveLayerLayout( layout );
    }

    /**
     * Returns the root layer for the layer hierarchy the passed layer belongs to. If the given layer does not
     * belong to any hierarchy {@code null} is returned.
     *
     * @param layer {@code @NotNull} The layer which belongs to a {@code RootLayer}.
     * @return {@code RootLayer} The layer which is a root of the layer hierarchy to which the given layer
     * belongs or {@code null}
     */
    public static RootLayer getRootLayer( final IDrawingLayer layer )
    {
        IDrawingLayer currentLayer = layer;
        // A layer without a parent is itself the candidate, so a parentless RootLayer returns
        // itself.
        if( currentLayer.getParent( ) != null )
        {
            do
            {
                currentLayer = currentLayer.getParent( );
            } while( currentLayer.getParent( ) != null );
        }
        // If the topmost ancestor is not a RootLayer, the result is null.
        return currentLayer instanceof RootLayer ? (RootLayer) currentLayer : null;
    }

    /**
     * Translates the given rectangle from the local coordinate space of the given layer to the global
     * coordinate space.
     * @param originLayer {@code @NotNull} The layer describing the original local coordinate space to
     *                   translate from
     * @param rect {@code @NotNull} The rectangle in coordinates of the originLayer.
     *
     * @return {@code Rect2D} The translated rectangle in global coordinate space.
     */
    public static Rect2D toGlobalCoordinateSpace( final IDrawingLayer originLayer, final Rect2D rect )
    {
        // This is the offset of the layer's local origin in global coordinates.
        final Point2D translateFactor = toGlobalCoordinateSpace( originLayer, new Point2D( 0, 0 ) );
        final Rect2D.MutableRect2D result = new Rect2D.MutableRect2D( );
        CanvasUtils.translate( rect, translateFactor.getX( ), translateFactor.getY( ), result );
        return result;
    }
    /**
     * Translates the given point from the local coordinate space of the given layer to the global coordinate
     * space.
     *
     * @param originLayer     {@code @NotNull} The layer describing the original local coordinate space from
     *                        which the point shall be translated.
     * @param localCoordinate {@code @NotNull} The local coordinate which must be translated into the global
     *                        coordinate space.
     * @return {@code Point2D} The translated point in global coordinates.
     */
    public static Point2D toGlobalCoordinateSpace( final IDrawingLayer originLayer,
            final Point2D localCoordinate )
    {
        double translatedX = localCoordinate.getX( );
        double translatedY = localCoordinate.getY( );
        IDrawingLayer currentLayer = originLayer;
        // Adds the bounds offsets of the layer and of every ancestor except the topmost one. The
        // root's own offset is therefore not included. For example, a layer at (10,5) inside a
        // parent at (100,50) under the root maps local (2,3) to (112,58).
        while( currentLayer.getParent( ) != null )
        {
            translatedX += currentLayer.getBounds( ).getX( );
            translatedY += currentLayer.getBounds( ).getY( );
            currentLayer = currentLayer.getParent( );
        }
        return new Point2D( translatedX, translatedY );
    }

    /**
     * Translates the given point from the global coordinate space into the local coordinate space of the given
     * layer.
     *
     * @param targetLayer     {@code @NotNull} The layer describing the target local coordinate space into which
     *                        the point shall be translate.
     * @param globalPoint {@code @NotNull} The global point coordinate which must be translated into the local
     *                        coordinate space of the given targetLayer.
     * @return {@code Point2D} The translated point in locale coordinates of the targetLayer.
     */
    public static Point2D toLocalCoordinateSpace( final IDrawingLayer targetLayer, final Point2D globalPoint )
    {
        // This is the inverse of toGlobalCoordinateSpace: subtract the target layer's global
        // origin.
        final Point2D targetLocalSpace = toGlobalCoordinateSpace( targetLayer, new Point2D( 0, 0 ) );
        return new Point2D( globalPoint.getX( ) - targetLocalSpace.getX( ),
                globalPoint.getY( ) - targetLocalSpace.getY( ) );
    }

    /**
     * Translates the given point from the local coordinate space of the given origin layer into the local
     * coordinate space of the target layer.
     *
     * @param originLayer {@code @NotNull} The layer describing the local coordinate space from where the point
     *                    shall be translated.
     * @param originPoint {@code Point2D} The point in the local coordinates of the origin layer.
     * @param targetLayer {@code @NotNull} The layer describing the local coordinate space to where the point shall
     *                    be translated.
     * @return {@code Point2D} The translated point in local coordinates of the target layer.
     */
    public static Point2D translateToCoordinateSpace( final IDrawingLayer originLayer, final Point2D originPoint,
            final IDrawingLayer targetLayer )
    {
        // The conversion goes through global space, so both layers need to share the same topmost
        // ancestor for the result to be meaningful.
        final Point2D global = toGlobalCoordinateSpace( originLayer, originPoint );
        return toLocalCoordinateSpace( targetLayer, global );
    }
}
