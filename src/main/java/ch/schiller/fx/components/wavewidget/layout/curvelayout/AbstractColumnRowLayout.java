package ch.schiller.fx.components.wavewidget.layout.curvelayout;

import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;
import ch.schiller.fx.components.wavewidget.layer.ICurveLayerFactory;
import ch.schiller.fx.components.wavewidget.layer.IEcgCurveLayer;

import javax.annotation.Nonnegative;

/**
 * Abstract class implementation for curve layer layouts, that ar ordered in rows and columns. This base class implementation provides a way
 * to set the row and column count.
 * 
 * 
 */
public abstract class AbstractColumnRowLayout extends AbstractCurveLayerLayout {

    // column and row count define number of displayable charts.
    private int columnCount;
    private int rowCount;

    /**
     * Constructor of the abstract class.
     * 
     * @param curveGroupLayer defines the chart container, for which this layout is used.
     * @param curveLayerFactory the factory, which is responsible for creation of the chart layers.
     * @param columnCount the count of columns needed for this layout.
     * @param rowCount the count of rows needed for this layout.
     */
    public AbstractColumnRowLayout(final CurveGroupLayer curveGroupLayer,
            final ICurveLayerFactory<? extends IEcgCurveLayer> curveLayerFactory, @Nonnegative final int columnCount,
            @Nonnegative final int rowCount) {
        super(curveGroupLayer, curveLayerFactory);
        this.columnCount = columnCount;
        this.rowCount = rowCount;
    }

    /**
     * @param rows the rowCount to set
     */
    public void setRowCount(final int rows) {
        // Layers are rebuilt only when the count really changes, because createLayers replaces the
        // curve layers.
        final int oldRows = rowCount;
        rowCount = rows;
        if (oldRows != rows) {
            createLayers();
        }
    }

    /**
     * @param columns the columnCount to set
     */
    public void setColumnCount(final int columns) {
        final int oldColumns = columnCount;
        columnCount = columns;
        if (oldColumns != columns) {
            createLayers();
        }
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    /**
     * Total width: parent layout padding, plus own padding, plus the gaps between columns, plus
     * columns times the widest curve rounded up. Example: parent 5+5, own 5+5, 3 columns, gap 10
     * and widest 100.4 give 10 + 10 + 20 + ceil(301.2) = 342. Each += truncates its term to int.
     */
    @Override
    public double getLayoutWidth() {
        int currentWidth = 0;
        currentWidth += getCurveGroupLayer().getParent().getLayout().getPadding().getLeft()
                + getCurveGroupLayer().getParent().getLayout().getPadding().getRight();
        currentWidth += getPadding().getLeft() + getPadding().getRight();
        // One column adds no gap; zero columns subtract one gap.
        currentWidth += (columnCount - 1) * getGap();
        currentWidth += Math.ceil(columnCount * getMaxCurveWidth());

        return currentWidth;
    }

}
