/*
 * Lays signals out in columns filled top to bottom and gives each column its own consecutive slice
 * of time. Column c shows the samples from c times (sample count / columns) onward, with the front
 * cut off by the startTime property. Each layer spans the full drawing height and a width derived
 * from its sample count, and its baseline sits at the centre of its row. updateData runs the base
 * update and then lays out again, and any change of startTime triggers it. createLayers,
 * determineColumn, layout and getLayoutBounds all rely on the same column-major order of signals
 * and layers.
 */
package ch.schiller.fx.components.wavewidget.layout.curvelayout;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.fx.components.canvas.IDrawingLayer;
import ch.schiller.fx.components.canvas.Rect2D;
import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;
import ch.schiller.fx.components.wavewidget.layer.ECGCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.EVerticalAlign;
import ch.schiller.fx.components.wavewidget.layer.ICurveLayerFactory;
import ch.schiller.fx.components.wavewidget.layer.IEcgCurveLayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.beans.property.IntegerProperty;

import javax.annotation.Nonnull;

/**
 * Layout for sequential signals under each other. Raises curve under curve till the lane is full, then it switch to next lane.
 * 
 * <pre>
 * X X X
 * X X X
 * X X X
 * X X X
 * </pre>
 * To ease the LeadTitle position and to have a center line over the qrs complex, every curve is full mortised.
 * <pre>
 *    -----
 *  ---   /  ---      the inner curve is mortised between the neighbour curves
 * 
 * or more abstract:
 * 
 *     /\     
 * 0000  0000
 * 
 * </pre>
 * The baseline of each column is calculated by the total height of the drawing area, divided to the available rows. Those baseline goes horizontal through each column.
 */
public final class SequenceGridLayerLayout extends AbstractColumnRowLayout
{
    /**
     * Start of the shown part in milliseconds. A change updates the curve data and the layout.
     */
    private final IntegerProperty startTime;

    public SequenceGridLayerLayout(@Nonnull CurveGroupLayer curveGroupLayer, @Nonnull ICurveLayerFactory<? extends IEcgCurveLayer> curveLayerFactory, @Nonnull IntegerProperty startTime)
    {
        super(curveGroupLayer, curveLayerFactory, 1, 1);

        // Without a gap the curves of neighbouring rows meet, which the full-height layer bounds
        // depend on.
        setGap(0);
        this.startTime = startTime;
        // Any change of the start time reloads the curve data, and updateData lays the layers out
        // again.
        this.startTime.addListener(e -> updateData());
    }
 
    @Override
    protected void updateLayersWithSamples(ISampleList sampleList)
    {
        if (sampleList == null || getSignalList() == null || getSignalList().isEmpty())
        {
            return;
        }

        final ISignal signal = sampleList.getSignalMetaData().getSignal();
        // Gives -1 for a signal not in the signal list; then no layer is updated.
        final int colIdx = determineColumn(signal);
        if (colIdx < 0) {
            return;
        }

        // Integer division splits the data evenly: 5000 samples in 2 columns gives 2500 per
        // column, column 1 starting at 2500. Any remainder samples at the end are never shown.
        final int columnSampleCount = sampleList.getSampleCount() / getColumnCount();
        final int colStartIdx = colIdx * columnSampleCount;
        final int timelineStartIdx = (int) sampleList.getSignalMetaData().getSamplingFrequency().getSamplesForMilliseconds(startTime.get());
        // The start time only cuts the front of a slice. If it maps to index 3000, column 0 (0 to
        // 2499) gets a count of 0 through the max below, and column 1 shows 3000 to 4999, which is
        // 2000 samples.
        int curveStartIdx = Math.max(colStartIdx, timelineStartIdx);
        int curveEndIdx   = (colStartIdx + columnSampleCount);
        int curveSampleCount = Math.max(0, (curveEndIdx - curveStartIdx));
        for (final IEcgCurveLayer ecgCurveLayer : getLayersBySignal(signal))
        {
            // Samples are cleared before the frequency is set, so a layer never holds the old
            // samples together with the new frequency.
            ecgCurveLayer.setSamples(null);
            ecgCurveLayer.setSamplingFrequency(sampleList2DProperty().get().getMetaData().getSamplingFrequency());
            // The samples come from the current 2D sample list for this signal, using the index
            // range computed from the passed list.
            ecgCurveLayer.setSamples(sampleList2DProperty().get().getSampleList(signal).get(curveStartIdx, curveSampleCount));
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see ch.schiller.fx.components.wavewidget.layout.curvelayout.AbstractCurveLayerLayout#updateData()
     */
    @Override
    public void updateData()
    {
        super.updateData();
        
        layout(getGroupLayer());
    }
    
    @Override
    public void layout(IDrawingLayer parent)
    {
        if ((parent.getBounds().getWidth() < 0) || (parent.getBounds().getHeight() < 0)) {
            return;
        }

        List<ECGCurveLayer> layers = parent.getLayers(ECGCurveLayer.class, false);

        int layerIdx = 0;
        double currentX = 0;
        // Row height shares the height minus the gaps between rows: 600 px, 3 rows and gap 0 give
        // 200 px, so the baselines lie at 100, 300 and 500 below the top padding.
        double rowHeight = (parent.getBounds().getHeight() - ((getRowCount() - 1) * getGap())) / getRowCount();
        // Usable width leaves out the left and right padding and the gaps between columns.
        double maxWidth = parent.getBounds().getWidth() - getPadding().getLeft() - getPadding().getRight() - ((getColumnCount() - 1) * getGap());
        for (int columnIdx = 0; columnIdx < getColumnCount(); columnIdx++)
        {
            if (layerIdx >= layers.size()) {
                return;
            }

            double dCurrentY = getPadding().getTop();
            ISampleList list = layers.get(layerIdx).getSamples();
            double width = 0;
            if (list != null)
            {
                // TODO calculate right width based on original time / pixel
                width = list.getSampleCount() / layers.get(layerIdx).getSamplesPerPixel() + layers.get(layerIdx).getNameWidth();
                width = Math.min(width, maxWidth - currentX);
            }

            for (int rowIdx = 0; rowIdx < getRowCount(); rowIdx++)
            {
                if (layerIdx >= layers.size()) {
                    return;
                }

                // Every layer covers the full height from y = 0; only the baseline puts it in its
                // row, so neighbouring curves can reach into each other's rows.
                final Rect2D bounds = new Rect2D(getPadding().getLeft() + currentX, 0, width, parent.getBounds().getHeight());
                final int baseLine = (int) Math.round(dCurrentY + rowHeight / 2.0);
                layers.get(layerIdx).setBounds(bounds, baseLine);
                
                // A layer without samples, or with an empty list, is hidden but keeps its place in
                // the order.
                layers.get(layerIdx).setVisible(layers.get(layerIdx).getSamples() != null && layers.get(layerIdx).getSamples().getSampleCount() > 0);

                dCurrentY += rowHeight + getGap();

                setLeadTitlePosition(layers.get(layerIdx), columnIdx);
                
                layerIdx++;
            }

            // The next column starts where this one ends, so columns sit side by side without a
            // gap.
            currentX += width;
        }
    }

    @Override
    public int getLineCountPerSignal()
    {
        return ICurveLayerLayout.SINGLE_LINE_COUNT;
    }

    @Override
    public Rect2D getLayoutBounds(IEcgCurveLayer layer)
    {
        final List<IEcgCurveLayer> curveLayers = getEcgCurveLayers();
        final int index = curveLayers.indexOf(layer);
        // The row follows from the column-major order: with 3 rows, layer 4 is in row 1 of column
        // 1.
        final int curveRow = index % getRowCount();
        final double width = layer.getBounds().getWidth();
        // Row height here is the parent height divided by the row count, without subtracting gaps.
        final double height = layer.getParent().getBounds().getHeight() / getRowCount();
        return new Rect2D(getPadding().getLeft() + layer.getBounds().getX(), getPadding().getTop() + (curveRow * (height + getGap())), width, height);
    }

    // layer need to be created col-major
    @Override
    public void createLayers()
    {
        List<IEcgCurveLayer> layers = new ArrayList<>();
        int signalIndex = 0;
        for (int column = 0; column < getColumnCount(); column++)
        {
            for (int row = 0; row < getRowCount(); row++)
            {
                if (signalIndex < getSignalList().size())
                {
                    ISignal signal = getSignalList().get(signalIndex++);
                    IEcgCurveLayer curveLayer = getCurveLayerFactory().createCurveLayer(signal);
                    layers.add(curveLayer);
                }
            }
        }
        setCurveLayers(layers);
    }

    @Override
    public int getDisplayedDuration()
    {
        // There is nothing to show without signals or samples.
        if (getSignalList().isEmpty() || sampleList2DProperty().get() == null || sampleList2DProperty().get().getSampleCount() == 0) {
            return 0;
        }

        // nothing is displayed without curve layers or a drawing width
        if (getCurveGroupLayer().getCurveLayerLayout().getEcgCurveLayers().isEmpty() || !(getCurveGroupLayer().getBounds().getWidth() > 0))
        {
            return 0;
        }

        // The first layer's samples per pixel, sampling frequency and curve start are taken to
        // stand for all layers.
        IEcgCurveLayer layer = getCurveGroupLayer().getCurveLayerLayout().getEcgCurveLayers().get(0);
        // The usable width is the group width minus both sets of insets, the curve start and the
        // padding.
        double maxDisplayableWidth = getCurveGroupLayer().getBounds().getWidth();
        maxDisplayableWidth -= getCurveGroupLayer().getInsets().getLeft();
        maxDisplayableWidth -= getCurveGroupLayer().getInsets().getRight();
        maxDisplayableWidth -= layer.getCurveStart();
        maxDisplayableWidth -= getGroupLayer().getInsets().getLeft();
        maxDisplayableWidth -= getGroupLayer().getInsets().getRight();
        maxDisplayableWidth -= getPadding().getLeft();
        maxDisplayableWidth -= getPadding().getRight();

        int maxDisplayableSamples = (int) (layer.getSamplesPerPixel() * maxDisplayableWidth);
        // The samples that fit are capped by the data length: 800 px at 2 samples per pixel fit
        // 1600 samples, but with 1000 in the data only 1000 are converted to milliseconds.
        return (int) (layer.getSamplingFrequency().getMillisecondsForSamples(Math.min(maxDisplayableSamples, sampleList2DProperty().get().getSampleCount())));
    }

    private void setLeadTitlePosition(ECGCurveLayer curveLayer, int columnIdx)
    {
        if (columnIdx == 0)
            curveLayer.setTitleVAlign(EVerticalAlign.CENTER);
        else
            curveLayer.setTitleVAlign(EVerticalAlign.TOP);
    }

    /*
     * Get the column that belongs to this signal.
     */
    private int determineColumn(ISignal lfSignal)
    {
        // Walks the signals in the same column-major order as createLayers: with 3 rows, the
        // signal at index 4 is in column 1. Signals are matched with equals, not by identity.
        int col = 0;
        int row = 0;
        for (ISignal signal : getSignalList())
        {
            if (Objects.equals(lfSignal, signal))
            {
                return col;
            }

            row++;
            if (row == getRowCount())
            {
                row = 0;
                col++;
            }
        }
        return -1;
    }
}
