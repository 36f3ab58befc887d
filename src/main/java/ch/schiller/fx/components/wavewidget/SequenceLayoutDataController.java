package ch.schiller.fx.components.wavewidget;

import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.SequenceGridLayerLayout;
import ch.schiller.fx.components.wavewidget.timeline.TimeLine;

import javafx.beans.InvalidationListener;

/**
 * Controls the {@link CurveGroupLayer} with regards to the provided {@link TimeLine}.
 * This controller is required when using the {@link SequenceGridLayerLayout}.
 *
 */
public class SequenceLayoutDataController extends CurveGroupController {

    /**
     * The {@link TimeLine} which controls this {@link CurveGroupLayer}
     */
    private TimeLine timeLine;

    /**
     * Listener on the start time of the {@link TimeLine}, kept so it can be removed on dispose
     */
    private final InvalidationListener startTimeListener = e -> updateData();

    /**
     * Creates a new {@link SequenceLayoutDataController} for the given {@link CurveGroupLayer}  & {@link TimeLine}
     *
     * @param curveGroupLayer the {@link CurveGroupLayer} which should be controlled
     * @param timeLine        the {@link TimeLine} used to control the {@link CurveGroupLayer}
     */
    public SequenceLayoutDataController(CurveGroupLayer curveGroupLayer, TimeLine timeLine) {
        // The base constructor runs first, so the layer is available before updateData reads it.
        super(curveGroupLayer);
        // Assign the time line before the first updateData, which writes its duration.
        this.timeLine = timeLine;
        // Moving the start time re-runs updateData, so the layout follows scrolling.
        timeLine.startTimeProperty().addListener(startTimeListener);
        updateData();
    }


    /**
     * Updates the {@link CurveGroupLayer} depending on the {@link TimeLine}
     */
    @Override
    public final void updateData() {
        // Dispose nulls the time line, so later updates are rejected here rather than failing
        // midway.
        if (isDisposed()) {
            throw new IllegalStateException("The timeline datacontroller is already disposed!");
        }

        // Setting the property to the same reference is not a change, so that case forces a layout
        // refresh. The cast throws ClassCastException with any other layout type.
        if (getSampleData() == null) {
            getCurveGroup().getCurveLayerLayout().sampleList2DProperty().set(null);
        } else if (getSampleData() == getCurveGroup().getCurveLayerLayout().sampleList2DProperty().get()) {
            // same samplelist reference but something changed
            getCurveGroup().getCurveLayerLayout().sampleList2DProperty().set(getSampleData());
            ((SequenceGridLayerLayout) getCurveGroup().getCurveLayerLayout()).updateData();
        } else {
            getCurveGroup().getCurveLayerLayout().sampleList2DProperty().set(getSampleData());
        }

        updateDataTimeLineDuration();
        updateDisplayedDuration();
        updateMetaDataInfo();

    }

    /**
     * Disposes the {@link SequenceLayoutDataController}.
     */
    @Override
    public void dispose() {
        if (isDisposed()) {
            return;
        }
        // Reset the duration before dropping the reference; the check above makes a second dispose
        // a no-op.
        timeLine.startTimeProperty().removeListener(startTimeListener);
        timeLine.durationProperty().set(0);
        timeLine = null;
        super.dispose();
    }

    /**
     * Updates the duration of the {@link TimeLine} based on the {@link ISampleList2D} of the {@link CurveGroupLayer}
     * and the {@link SamplingFrequency}
     */
    private void updateDataTimeLineDuration() {
        int duration = 0;
        if (getSampleData() != null) {
            // For example, 2500 samples at 500 Hz give 5000 ms. The int cast drops any fraction.
            duration = (int) getSampleData().getMetaData().getSamplingFrequency().getMillisecondsForSamples(getSampleData().getSampleCount());
        }
        timeLine.durationProperty().set(duration);
    }

    /**
     * Updates the displayed duration of the {@link TimeLine}
     */
    private void updateDisplayedDuration() {
        // The displayed duration comes from the layout, not from the sample data.
        int displayedDuration = getCurveGroup().getCurveLayerLayout().getDisplayedDuration();
        timeLine.displayedDurationProperty().set(displayedDuration);
    }
}
