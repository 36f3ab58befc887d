package ch.schiller.fx.components.wavewidget.layout.curvelayout;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.fx.components.canvas.CanvasUtils;
import ch.schiller.fx.components.canvas.EDepthOrder;
import ch.schiller.fx.components.canvas.IDrawingLayer;
import ch.schiller.fx.components.canvas.Rect2D;
import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;
import ch.schiller.fx.components.wavewidget.layer.ECGCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.GroupLayer;
import ch.schiller.fx.components.wavewidget.layer.ICurveLayerFactory;
import ch.schiller.fx.components.wavewidget.layer.IEcgCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.Layers;
import ch.schiller.fx.components.wavewidget.layout.AbstractLayerLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Point2D;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Partial abstract implementation of the {@link ICurveLayerLayout} interface.
 * In particular this class is responsible for initializing the group layer to which all created
 * {@link ECGCurveLayer curve layers} will be added, but also contains many utility methods intended to obtain statistics
 * concerning the displayed layered charts (e.g., the layout {@link #getMaxCurveWidth()}, which is used by
 * implementations to take the layout padding into account).
 * 
 */
@ParametersAreNonnullByDefault
public abstract class AbstractCurveLayerLayout extends AbstractLayerLayout implements ICurveLayerLayout {

    // The group layer to which all created curve layers will be added.
    private final GroupLayer groupLayer;

    // A reference to the layer factory responsible for instantiation of the curve layer objects.
    private final ICurveLayerFactory<? extends IEcgCurveLayer> curveLayerFactory;

    // A reference to the layer container object managing this layout.
    private final CurveGroupLayer curveGroupLayer;

    // The current list of ECG curve layers.
    private final ObservableList<IEcgCurveLayer> ecgCurveLayers = FXCollections.observableArrayList();

    // The current signal list.
    private List<ISignal> signalList = Collections.emptyList();

    /**
     * Setting a value calls updateData. Setting null clears the samples on every layer.
     */
    private final ObjectProperty<ISampleList2D> sampleList2D = new SimpleObjectProperty<ISampleList2D>();

    @Override
    public ObjectProperty<ISampleList2D> sampleList2DProperty() {
        return sampleList2D;
    }

    public AbstractCurveLayerLayout(final CurveGroupLayer curveGroupLayer,
            final ICurveLayerFactory<? extends IEcgCurveLayer> curveLayerFactory) {
        this.curveGroupLayer = curveGroupLayer;

        // remove "old" groups
        for (final IDrawingLayer layer : curveGroupLayer.getLayers(GroupLayer.class, false)) {
            // Every GroupLayer child of the curve group is removed, so only the group created
            // below remains.
            curveGroupLayer.removeLayer(layer);
        }

        this.curveLayerFactory = curveLayerFactory;

        // The property starts null and nothing fires during construction, so updateData runs only
        // on later sets.
        sampleList2D.addListener((ChangeListener<ISampleList2D>) (observable, oldValue, newValue) -> updateData());

        // Create the group layer responsible for display of the ECG curve layers
        this.groupLayer = new GroupLayer();
        // The group hands its layout back to this object, so this layout positions the curve
        // layers it adds.
        this.groupLayer.setLayout(this);

        curveGroupLayer.addLayer(EDepthOrder.CURVE.getLayerZ(), this.groupLayer);
    }

    @Override
    public final void setSignalList(final List<? extends ISignal> signalList) {
        // An equal list skips the rebuild. The argument is copied and wrapped, so later changes to
        // the caller's list have no effect. A null argument throws when the ArrayList is created.
        if (!this.signalList.equals(signalList)) {
            this.signalList = Collections.unmodifiableList(new ArrayList<ISignal>(signalList));
            createLayers();
        }
    }

    @Override
    public final List<ISignal> getSignalList() {
        return this.signalList;
    }

    /**
     * Sets the list of layers used by this layout and adds them to the ECG curve layer group.
     * This implementation also applies the scaling of the curve group layer to each layer and its sub curve layers.
     * 
     * @param curveLayers
     *            the newly defined list of layers (not <code>null</code>)
     */
    protected final void setCurveLayers(final List<? extends IEcgCurveLayer> curveLayers) {
        // Old layers are removed first. The observable list is updated only if something was added
        // or removed, so replacing nothing with nothing fires no change.
        final boolean layersRemoved = removeAllCurveLayers();
        boolean layersAdded = false;

        for (final IEcgCurveLayer curveLayer : curveLayers) {
            this.groupLayer.addLayer(EDepthOrder.CURVE.getLayerZ(), curveLayer);
            curveLayer.setMmPerY(curveGroupLayer.getMmPerY());
            curveLayer.setMmPerSecond(curveGroupLayer.getMmPerSecond());

            // Only top-level layers get the Y resolution; sub curve layers found below get just mm
            // per Y and mm per second.
            curveLayer.setYResolution(curveGroupLayer.getYAxisScaleUnit().getResolution());

            for (final IEcgCurveLayer subCurveLayers : curveLayer.getLayers(IEcgCurveLayer.class, true)) {
                subCurveLayers.setMmPerY(curveGroupLayer.getMmPerY());
                subCurveLayers.setMmPerSecond(curveGroupLayer.getMmPerSecond());
            }

            layersAdded = true;
        }

        if (layersAdded || layersRemoved) {
            // Clear and addAll are two separate steps, so listeners see two change events.
            ecgCurveLayers.clear();
            ecgCurveLayers.addAll(curveLayers);
        }
        // New layers get the samples already set; a controller setting the same list again fires no change.
        if (sampleList2D.get() != null) {
            updateData();
        }
    }

    /**
     * Removes all curve layers from the group layer.
     * 
     * @return <code>true</code> if any layers were removed from the group, <code>false</code> otherwise
     */
    private boolean removeAllCurveLayers() {
        boolean layersRemoved = false;
        // Remove all "old" curve layers from the drawing (if any defined so far)
        for (final IEcgCurveLayer curveLayer : new ArrayList<IEcgCurveLayer>(ecgCurveLayers)) {
            groupLayer.removeLayer(curveLayer);
            layersRemoved = true;
        }
        return layersRemoved;
    }

    /**
     * Initialized the update of the registered samples. For each contained meta data object, the current update
     * mechanism supports only one sample list per signal per group...
     */
    protected void updateData() {

        // A null sample list clears every layer, including layers of signals not in signalList.
        if (sampleList2D.get() == null) {
            for (IEcgCurveLayer ecgCurveLayer : ecgCurveLayers) {
                ecgCurveLayer.setSamples(null);
            }
            return;
        }

        for (final ISignal signal : signalList) {
            // Null signals and signals missing from the metadata are skipped; their layers keep
            // their previous samples.
            if (signal == null || !sampleList2D.get().getMetaData().containsSignal(signal)) {
                continue;
            }

            updateLayersWithSamples(sampleList2D.get().getSampleList(signal));
        }
    }

    /**
     * Attaches a concrete <code>ISampleList</code> to all associated layers.
     * This should trigger <b>synchronization</b> of the samples with the layer figures and cause repainting if
     * necessary... Note that the samples decide if the number of samples in the list has changed. Otherwise nothing is
     * rendered...
     * 
     * @param sampleList
     *            the new sample list value (must not be <code>null</code>)
     */
    protected void updateLayersWithSamples(final ISampleList sampleList) {
        // All layers showing the same lead receive the same sample list.
        for (final IEcgCurveLayer ecgCurveLayer : getLayersBySignal(sampleList.getSignalMetaData().getSignal())) {
            ecgCurveLayer.setSamples(sampleList);
        }
    }

    @Override
    public ObservableList<IEcgCurveLayer> getEcgCurveLayers() {
        return ecgCurveLayers;
    }

    @Override
    public final List<IEcgCurveLayer> getLayersBySignal(final @Nullable ISignal lead) {
        final List<IEcgCurveLayer> layers = new ArrayList<IEcgCurveLayer>();

        // Always returns a new list, empty for a null lead, so callers may change it without
        // affecting the layers.
        if (lead == null) {
            return layers; // empty list
        }
        for (final IEcgCurveLayer layer : ecgCurveLayers) {
            if (Objects.equals(lead, layer.getLead())) { // null safe check
                layers.add(layer);
            }
        }

        return layers;
    }

    /**
     * The layers of one signal are treated as consecutive time segments in list order, each as
     * long as its sample count. A time on a border matches the earlier segment. Example: two 5000
     * ms layers, so 7000 ms falls in the second at offset 2000. Returns null for an empty signal
     * list, for a layer without samples reached before the match, or for a time past the end.
     */
    @Override
    public final Point2D getCoordinateForTime(@Nonnegative final int timeInMs, @Nonnull final ISignal signal) {
        if (signalList.isEmpty()) {
            return null;
        }

        long time = 0;
        for (final IEcgCurveLayer layer : getLayersBySignal(signal)) {

            if (layer.getSamples() == null) {
                // layer does not have samples yet
                return null;
            }
            final SamplingFrequency samplingFrequency = layer.getSamplingFrequency();

            final long waveTimeInMs = samplingFrequency.getMillisecondsForSamples(layer.getSamples()
                    .getSampleCount());

            if (time <= timeInMs && timeInMs <= time + waveTimeInMs) {
                final long sampleIdx = samplingFrequency.getSamplesForMilliseconds(timeInMs - time);

                // x is the sample index in pixels plus one, truncated to int; y is the layer's top
                // plus its baseline. Example: 2000 ms at 500 Hz is sample 1000; at 2 samples per
                // pixel x = 501.
                return new Point2D((int) (sampleIdx / layer.getSamplesPerPixel() + 1),
                        layer.getBounds().getY() + layer.getBaseLine());
            }
            time += waveTimeInMs;
        }
        return null;
    }

    /**
     * Only layers of the first signal are summed; with one line per signal only its first layer
     * counts. Stops at the first layer without samples and keeps what was summed so far.
     */
    @Override
    public int getDisplayedDuration() {

        if (signalList.isEmpty()) {
            return 0;
        }

        int duration = 0;

        for (final IEcgCurveLayer layer : getLayersBySignal(signalList.get(0))) {
            if (layer.getSamples() == null) {
                break; // layer does not have samples yet
            }

            duration += layer.getSamplingFrequency().getMillisecondsForSamples(layer.getSamples().getSampleCount());

            if (getLineCountPerSignal() == ICurveLayerLayout.SINGLE_LINE_COUNT) {
                break; // we are only interested in the first lead per row
            }
        }

        return duration;
    }

    /**
     * Same traversal as getDisplayedDuration, but sums the time that each curve's pixel width can
     * show.
     */
    @Override
    public int getDisplayableDuration() {

        if (signalList.isEmpty()) {
            return 0;
        }

        int duration = 0;

        for (final IEcgCurveLayer layer : getLayersBySignal(signalList.get(0))) {
            if (layer.getSamples() == null) {
                break; // layer does not have samples yet
            }

            duration += layer.getPixelInMilliseconds(layer.getCurveWidth());

            if (getLineCountPerSignal() == ICurveLayerLayout.SINGLE_LINE_COUNT) {
                break; // we are only interested in the first lead per row
            }
        }

        return duration;
    }

    /**
     * Start time that puts the sample near the vertical middle of the first signal's rows. The
     * first such layer must have samples, or this throws.
     */
    @Override
    public final long calcStartTimeToCenterSample(final int sampleIdx) {
        if (signalList.isEmpty()) {
            return 0l;
        }

        final List<IEcgCurveLayer> layersBySignal = getLayersBySignal(signalList.get(0));
        if (layersBySignal.isEmpty()) {
            return 0l;
        }
        int sampleDurationInMs = (int) layersBySignal.get(0).getSamples()
                .getSignalMetaData().getSamplingFrequency().getMillisecondsForSamples(1L);
        int rowCount = layersBySignal.size();
        double factor;
        if (rowCount % 2 == 1) {
            factor = 0.5d; // it's in the middle of an odd number of lines
        } else {
            // For an even row count n the factor is (n - 1) / (2n), e.g. 4 rows give 3/8 = 0.375.
            // Example: sample 2000 at 2 ms is 4000 ms; displayed 10000 ms with odd rows gives 4000
            // - 5000, which is clamped to 0.
            factor = (rowCount - 1d) / (2d * rowCount);
        }

        int timeOfSample = sampleDurationInMs * sampleIdx;

        return (long) Math.max(0d, timeOfSample - (getDisplayedDuration() * factor));
    }

    /**
     * Finds the segment containing timeInMs as getCoordinateForTime does. A zero rectangle means
     * no layer matched or samples were missing.
     */
    @Override
    public Rect2D getLayoutBounds(final int timeInMs, final ISignal signal) {
        Rect2D noBounds = new Rect2D(0, 0, 0, 0);

        if (signalList.isEmpty()) {
            return noBounds;
        }

        long time = 0;
        for (final IEcgCurveLayer layer : getLayersBySignal(signal)) {

            if (layer.getSamples() == null) {
                // layer does not have samples yet
                return noBounds;
            }

            final long waveTimeInMs = layer.getSamplingFrequency()
                    .getMillisecondsForSamples(layer.getSamples().getSampleCount());

            if (time <= timeInMs && timeInMs <= time + waveTimeInMs) {

                return getLayoutBounds(layer);
            }
            time += waveTimeInMs;
        }

        return noBounds;
    }

    /**
     * Takes the first layer whose layout bounds hold the point, converts the point into its space,
     * and adds the durations of earlier layers of the same lead. Returns null if no layer matches,
     * the point is left of the curve start, or an earlier layer lacks samples.
     */
    @Override
    public final Integer getTimeForCoordinate(final Point2D coordinate) {
        IEcgCurveLayer layerForCoordinate = null;

        // first find the matching layer
        for (final IEcgCurveLayer curveLayer : getEcgCurveLayers()) {
            if (CanvasUtils.rectContainsPoint(getLayoutBounds(curveLayer), coordinate)) {
                layerForCoordinate = curveLayer;
                break;
            }
        }

        if (layerForCoordinate == null) {
            return null;
        }

        final Point2D timePointOnEcgLayer = Layers.translateToCoordinateSpace(curveGroupLayer, coordinate,
                layerForCoordinate);
        // Both values are truncated to int before subtracting, so the result is in whole pixels.
        final int timePointWithOffset = (int) timePointOnEcgLayer.getX() - (int) layerForCoordinate.getCurveStart();

        if (timePointWithOffset < 0) {
            return null; // we are outside the bounds on the left side
        }

        long time = 0;
        for (final IEcgCurveLayer layer : getLayersBySignal(layerForCoordinate.getLead())) {

            if (layer.getSamples() == null) {
                // layer does not have samples yet
                return null;
            }

            if (layer == layerForCoordinate) {
                // as soon as we match with the layer, we calculate the time
                return (int) (time + layerForCoordinate.getPixelInMilliseconds(timePointWithOffset));
            }

            time += layer.getSamplingFrequency().getMillisecondsForSamples(layer.getSamples().getSampleCount());
        }

        return null;
    }

    /**
     * Only direct ECGCurveLayer children count; returns 0 when there are none. Example: insets
     * 10+10 and desired widths 300 and 320 give 340.
     */
    public double getMaxCurveWidth() {
        double maxCurveWidth = 0;
        for (final ECGCurveLayer ecgCurveLayer : groupLayer.getLayers(ECGCurveLayer.class, false)) {
            final double currentWidth = curveGroupLayer.getInsets().getLeft() + ecgCurveLayer.getDesiredCurveWidth()
                    + curveGroupLayer.getInsets().getRight();
            maxCurveWidth = Math.max(maxCurveWidth, currentWidth);
        }

        return maxCurveWidth;
    }

    /**
     * Single-column width: parent padding, own padding and the widest curve rounded up. Each +=
     * truncates its term to int.
     */
    @Override
    public double getLayoutWidth() {
        int currentWidth = 0;
        currentWidth += curveGroupLayer.getParent().getLayout().getPadding().getLeft()
                + curveGroupLayer.getParent().getLayout().getPadding().getRight();
        currentWidth += getPadding().getLeft() + getPadding().getRight();
        currentWidth += Math.ceil(getMaxCurveWidth());

        return currentWidth;
    }

    /**
     * @return the curveLayerFactory
     */
    protected final ICurveLayerFactory<? extends IEcgCurveLayer> getCurveLayerFactory() {
        return curveLayerFactory;
    }

    /**
     * @return the groupLayer
     */
    protected final GroupLayer getGroupLayer() {
        return groupLayer;
    }

    protected final CurveGroupLayer getCurveGroupLayer() {
        return curveGroupLayer;
    }
}
