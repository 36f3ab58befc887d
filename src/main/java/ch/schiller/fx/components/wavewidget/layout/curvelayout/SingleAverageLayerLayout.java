package ch.schiller.fx.components.wavewidget.layout.curvelayout;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.fx.components.canvas.IDrawingLayer;
import ch.schiller.fx.components.canvas.Rect2D;
import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;
import ch.schiller.fx.components.wavewidget.layer.ICurveLayerFactory;
import ch.schiller.fx.components.wavewidget.layer.IEcgCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.ILayerWithBaseLine;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Dimension2D;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Is a CurveLayerLayout implementation which shows a single curve layer for the first signal.
 * The baseline of the layer is placed so that the center between the minimum and maximum sample
 * lies in the middle of the available area.
 * If a master layout is given, its samples determine the baseline.
 */
@ParametersAreNonnullByDefault
public class SingleAverageLayerLayout extends AbstractCurveLayerLayout {

    /**
     * Is the master layout to which this instance will be synchronizing.
     * A slave layout may be used for synchronize multiple layers automatically.
     */
    private final SingleAverageLayerLayout masterLayout;

    /**
     * Constructor.
     * @param curveGroupLayer the parent curve group layer
     * @param curveLayerFactory the factory for creating new curve layers
     * @param masterLayout optinal, a layout in case that we want to synchronize e.g. the scale settings etc.
     * */
    public SingleAverageLayerLayout(final CurveGroupLayer curveGroupLayer,
                                    final ICurveLayerFactory<? extends IEcgCurveLayer> curveLayerFactory,
                                    final SingleAverageLayerLayout masterLayout) {
        // The mmPerY listener is added before masterLayout is assigned. It only fires on later
        // changes, by which time the field is set.
        super(curveGroupLayer, curveLayerFactory);

        curveGroupLayer.mmPerYProperty().addListener((obs, oldV, newV) -> layout(getGroupLayer()));

        this.masterLayout = masterLayout;
        if (this.masterLayout!=null) {
            // The baseline of this layout comes from the master's samples, so any master sample
            // change re-runs this layout. The lambda captures this instance, so the master's
            // property keeps it reachable.
            this.masterLayout.sampleList2DProperty()
                    .addListener((ChangeListener)(obs, oldValue, newValue)->layout(getGroupLayer()));
        }
    }

    /**
     * Arranges the contained layers by their bounds.
     *
     * @param drawingLayer The instance of the drawing layer which will have the layout.
     */
    @Override
    public void layout(final IDrawingLayer drawingLayer) {
        //A list of all children of the top layer.
        final List<IDrawingLayer> layers = drawingLayer.getLayers(false);
        //The bounds for the given drawing layer on which we need to layout the children
        final Rect2D parentBounds = drawingLayer.getBounds();
        //The size / canvas of this layer. This is the complete drawing area for all sub layer.
        final Dimension2D size = new Dimension2D((int)parentBounds.getWidth(), (int)parentBounds.getHeight());

        //The entire available width within this component.
        final double curveWidth = size.getWidth() - this.getPadding().getLeft() - this.getPadding().getRight();
        //The start point for any drawing component in x direction.
        double dCurrentX = this.getPadding().getLeft();

        // Column 0 makes layoutColumn handle only the first child layer.
        final int columnIndex = 0;
        this.layoutColumn(size, columnIndex, dCurrentX, curveWidth, layers);
    }

    /**
     * Performns the layout of the window, when the new samples are added.
     * In case of the current implementation all layers need to be layouted,
     * because the scale changes on every layer after adding new samples.
     */
    @Override
    protected void updateLayersWithSamples(final ISampleList sampleList) {
        // Only layers showing the sample list's signal get the new samples. The whole group is
        // laid out again because the baseline depends on the new minimum and maximum.
        for (final IEcgCurveLayer ecgCurveLayer: this.getLayersBySignal(sampleList.getSignalMetaData().getSignal())) {
            ecgCurveLayer.setSamples(sampleList);
        }
        layout(getGroupLayer());
    }

    /**
     * Performs the layout for a column of the given canvas.
     * @param size The bounds of the canvas that is available.
     * @param column Is the number of this column
     * @param dCurrentX The x location of this column.
     * @param columnWidth The width of this columns.
     * @param rows The rows of this column.
     */
    protected void layoutColumn(final Dimension2D size,
                                final int column,
                                final double dCurrentX,
                                final double columnWidth,
                                final List<IDrawingLayer> rows) {
        final double height = size.getHeight();

        //The starting point within the control that is used for laying out the layer.
        //starting point is the top of the available control area minus the available top padding.
        double dCurrentY = this.getPadding().getTop();
        //The entire available height within this component
        final double rowHeight = height - this.getPadding().getTop() - this.getPadding().getBottom();

        // The loop runs at most once, for the row at index column. Any further children keep their
        // old bounds, and an empty list does nothing.
        int maxLayerIdx = Math.min(rows.size(), column + 1);
        for (int layerIdx = column; layerIdx < maxLayerIdx; layerIdx++) {
            //The layer which needs to be laid out in this call.
            final IDrawingLayer childLayer = rows.get(layerIdx);

            if (childLayer instanceof IEcgCurveLayer
                    && ((IEcgCurveLayer)childLayer).getSamples()!=null
                    && ((IEcgCurveLayer)childLayer).getSamples().getSampleCount() > 0) {

                // Curve layers get the full height from y 0. Their vertical placement comes only
                // from the baseline, which already includes the top padding.
                final Rect2D bounds = new Rect2D(dCurrentX, 0, columnWidth, height);
                final ISampleList samples;
                // A master whose first layer has samples supplies the samples for min and max. The
                // pixels per Y still come from the child layer.
                if (this.masterLayout!=null
                        && !this.masterLayout.getEcgCurveLayers().isEmpty()
                        && this.masterLayout.getEcgCurveLayers().get(0).getSamples()!=null) {
                    samples = this.masterLayout.getEcgCurveLayers().get(0).getSamples();
                } else {
                    //get samples of the child layer
                    samples = ((IEcgCurveLayer)childLayer).getSamples();
                }
                //the minimum and maximum of the valid samples in the resolution of the signal.
                double min = Integer.MAX_VALUE; //This is an invalid value
                double max = Integer.MIN_VALUE;
                // Invalid samples are skipped. If no sample is valid, min and max keep their start
                // values, and the center is derived from those.
                for (int sampleIdx = 0; sampleIdx < samples.getSampleCount(); sampleIdx++) {
                    if (samples.isSampleValid(sampleIdx)) {
                        min = Math.min(min, samples.getValue(sampleIdx));
                        max = Math.max(max, samples.getValue(sampleIdx));
                    }
                }
                // Both extremes are converted from the signal's resolution to ONE_MILLI before
                // averaging.
                final double minVolt = samples.getSignalMetaData().getResolution().
                        convertDoubleToResolution(min, Resolution.ONE_MILLI);
                final double maxVolt = samples.getSignalMetaData().getResolution().
                        convertDoubleToResolution(max, Resolution.ONE_MILLI);

                final double centerLineInVolt = (maxVolt + minVolt) / 2.0;
                //The baseline is now the center line of the view.
                final double pixelPerMilliVolt = ((IEcgCurveLayer)childLayer).getPixelPerY();

                //Do not forget to add the dcurrentY offset
                final int baseline = (int)Math.round(dCurrentY + (rowHeight / 2.0) + centerLineInVolt * pixelPerMilliVolt);

                ((ILayerWithBaseLine)childLayer).setBounds(bounds, baseline);
            } else {
                // Layers without samples simply fill the padded row area.
                final Rect2D bounds = new Rect2D(dCurrentX, dCurrentY, columnWidth, rowHeight);
                childLayer.setBounds(bounds);
            }
            //Move to the next row.
            dCurrentY += rowHeight + this.getGap();
        }
    }

    /**
     * Returns how many lines are on each signal. If a layout uses only columns the return value will be 1.
     * In case of an array layout the return value will be 2.
     *
     * @return The number of lines that are generated per curve group.
     */
    @Override
    public int getLineCountPerSignal() {
        return ICurveLayerLayout.SINGLE_LINE_COUNT;
    }

    /**
     * Returns for every ECG signal the dimensions that were assigned by the layout.
     * The bounds should be in absolute values to the top left of this component. This means
     * that the paddings must included to the height.
     *
     * @param layer The curve layer for which the bounds must be provided.
     * @return The layout bounds of the given layer.
     */
    @Override
    public Rect2D getLayoutBounds(final IEcgCurveLayer layer) {
        // Column and row both equal the layer's index, so only index 0 yields the plain padded
        // origin. The height is the layer's own height less the vertical padding.
        List<IEcgCurveLayer> curveLayers = getCurveGroupLayer().getCurveLayerLayout().getEcgCurveLayers();
        int index = curveLayers.indexOf(layer);
        int curveColumn = index;
        int curveRow = index;
        int width = (int)layer.getBounds().getWidth();
        int height = (int)(layer.getBounds().getHeight() - getPadding().getTop() - getPadding().getBottom());
        return new Rect2D(getPadding().getLeft() + curveColumn * width, getPadding().getTop() + curveRow * height,
                width, height);
    }

    /**
     * Creates the layer instances for the current curve layer layout instance.
     * Only one layer is created, for the first signal.
     */
    @Override
    public void createLayers() {
        // A new list is set even when there are no signals, so the previous layers are replaced by
        // none.
        final List<IEcgCurveLayer> layers = new ArrayList<>();

        if (!getSignalList().isEmpty()) {
            //only create one layer for the first signal.
            final ISignal signal = getSignalList().get(0);
            layers.add(getCurveLayerFactory().createCurveLayer(signal));
        }
        setCurveLayers(layers);
    }
}
