package ch.schiller.fx.components.wavewidget.layout.curvelayout;

import ch.schiller.fx.components.canvas.IDrawingLayer;
import ch.schiller.fx.components.canvas.Rect2D;
import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;
import ch.schiller.fx.components.wavewidget.layer.EVerticalAlign;
import ch.schiller.fx.components.wavewidget.layer.ICurveLayerFactory;
import ch.schiller.fx.components.wavewidget.layer.IEcgCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.ILayerWithBaseLine;

import java.util.List;

import javafx.geometry.Dimension2D;

import javax.annotation.Nonnegative;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * An abstract layout implementation for <em>grid order</em>-based layouts.
 * 
 */
@ParametersAreNonnullByDefault
public abstract class AbstractGridLayerLayout extends AbstractColumnRowLayout {

    // The <em>fixed</em> offset of the baseline from the bottom of a row when the baseline is aligned to the bottom.
    private static final int BOTTOM_CURVE_OFFSET = 50;

    // Remembers where to position the baseline of the individual charts within the containing parameter box
    private EVerticalAlign baselinePosition = EVerticalAlign.CENTER;

    /**
     * Initializes the row and column count.
     * 
     * @param curveGroupLayer
     *            the group layer to which all created curve layers will be added (not <code>null</code>)
     * @param curveLayerFactory
     *            the factory used by this object to create the curve layers (not <code>null</code>)
     * @param columnCount
     *            the column count (must be <em>strictly greater</em> zero)
     * @param rowCount
     *            the row count (must be <em>strictly greater</em> zero)
     */
    public AbstractGridLayerLayout(final CurveGroupLayer curveGroupLayer,
            final ICurveLayerFactory<? extends IEcgCurveLayer> curveLayerFactory, @Nonnegative final int columnCount,
            @Nonnegative final int rowCount) {
        super(curveGroupLayer, curveLayerFactory, columnCount, rowCount);
    }

    @Override
    public void layout(final IDrawingLayer drawingLayer) {
        final List<IDrawingLayer> layers = drawingLayer.getLayers(false);

        // The padding and gap of this layout are used to obtain the column measures.
        final Rect2D parentBounds = drawingLayer.getBounds();
        // Width and height are truncated to whole pixels before dividing.
        final Dimension2D size = new Dimension2D((int) parentBounds.getWidth(), (int) parentBounds.getHeight());

        // Columns share the remaining width equally. Example: width 1000, padding 5+5, 3 columns
        // and gap 10 give (1000 - 10 - 20) / 3 = 323.33.
        final double curveWidth = (size.getWidth() - getPadding().getLeft() - getPadding().getRight() - (getColumnCount() - 1)
                * getGap())
                / getColumnCount();

        double dCurrentX = getPadding().getLeft();

        for (int column = 0; column < getColumnCount(); column++) {
            layoutColumn(size, column, dCurrentX, curveWidth, layers);
            dCurrentX += curveWidth + getGap();
        }
    }

    /**
     * Layout the layers for the column with the index {@code column}.
     *
     * @param size the size available to layout.
     * @param column the column index to layout (zero based).
     * @param dCurrentX the x-position of the given column.
     * @param columnWidth the column width of the given column.
     * @param layers all rendered layers.
     */
    protected void layoutColumn(final Dimension2D size, final int column, final double dCurrentX,
            final double columnWidth, final List<IDrawingLayer> layers) {
        final double height = size.getHeight();
        double dCurrentY = getPadding().getTop();
        // Row height is derived the same way as column width, using the top and bottom padding and
        // the row count.
        final double rowHeight = (height - getPadding().getTop() - getPadding().getBottom() - (getRowCount() - 1)
                * getGap()) / getRowCount();

        // Layers fill column by column: column c takes indices c*rows up to (c+1)*rows, clipped to
        // the list size. Example: 3 rows, column 1 holds layers 3 to 5; with only 4 layers, just
        // layer 3.
        final int maxLayerIdx = Math.min(layers.size(), (column + 1) * getRowCount());
        for (int layerIdx = column * getRowCount(); layerIdx < maxLayerIdx; layerIdx++) {

            final IDrawingLayer childLayer = layers.get(layerIdx);

            if (childLayer instanceof ILayerWithBaseLine) {
                // Baseline layers get the full column height from y 0 plus an absolute baseline,
                // not their row rectangle.
                final Rect2D bounds = new Rect2D(dCurrentX, 0, columnWidth, height);

                ((ILayerWithBaseLine) childLayer).setBounds(bounds, calculateBaseline(dCurrentY, rowHeight));
            } else {
                final Rect2D bounds = new Rect2D(dCurrentX, dCurrentY, columnWidth, rowHeight);

                // Layers without a baseline simply get the bounds of their row.
                childLayer.setBounds(bounds);
            }
            dCurrentY += rowHeight + getGap();
        }
    }

    private int calculateBaseline(final double currentY, final double rowHeight) {
        switch (baselinePosition) {
            case BOTTOM:
                // The baseline sits a fixed 50 pixels above the row bottom; in rows shorter than
                // 50 it lands above the row top.
                return (int) Math.round(currentY + rowHeight - BOTTOM_CURVE_OFFSET);
            case TOP:
                return (int) Math.round(currentY);
            default:
                // CENTER uses the middle of the row. Example: a row at y 5 with height 100 gives
                // 55.
                return (int) Math.round(currentY + (rowHeight / 2d));
        }

    }

    /**
     * One line per signal, so the duration methods count only the first layer of a signal.
     */
    @Override
    public int getLineCountPerSignal() {
        return ICurveLayerLayout.SINGLE_LINE_COUNT;
    }

    /**
     * Rebuilds the grid cell from the layer's index: column = index / rows, row = index % rows.
     * Height is the layer height minus vertical padding, divided by rows, without gaps. An unknown
     * layer has index -1, which gives column 0 and row -1.
     */
    @Override
    public Rect2D getLayoutBounds(IEcgCurveLayer layer) {
        final List<IEcgCurveLayer> curveLayers = getCurveGroupLayer().getCurveLayerLayout().getEcgCurveLayers();
        int index = curveLayers.indexOf(layer);
        int curveColumn = index / getRowCount();
        int curveRow = index % getRowCount();
        int width = (int) layer.getBounds().getWidth();
        int height = (int) ((layer.getBounds().getHeight() - getPadding().getTop() - getPadding().getBottom()) / getRowCount());

        return new Rect2D(getPadding().getLeft() + curveColumn * width, getPadding().getTop() + curveRow * height, width,
                height);
    }

    /**
     * @param baselinePosition the baselinePosition to set
     */
    public void setBaselinePosition(final EVerticalAlign baselinePosition) {
        final EVerticalAlign oldBaselinePosition = this.baselinePosition;
        this.baselinePosition = baselinePosition;
        // Changing the position rebuilds the layers; setting the same value does nothing.
        if (oldBaselinePosition != baselinePosition) {
            createLayers();
        }
    }

    /**
     * @return the baselinePosition
     */
    public EVerticalAlign getBaselinePosition() {
        return baselinePosition;
    }

}
