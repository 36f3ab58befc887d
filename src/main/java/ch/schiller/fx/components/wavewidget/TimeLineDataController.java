package ch.schiller.fx.components.wavewidget;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.SampleList2DView;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;
import ch.schiller.fx.components.wavewidget.layer.IEcgCurveLayer;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.ICurveLayerLayout;
import ch.schiller.fx.components.wavewidget.timeline.TimeLine;
import ch.schiller.fx.components.wavewidget.timeline.VerticalTimeLine;

import javafx.beans.InvalidationListener;

/**
 * Controls a {@link TimeLine} depending on the displayed {@link CurveGroupLayer}
 * <p/>
 * Use this class if you only have {@link CurveGroupLayer}s with one layer or with all layers aligned.
 */
public class TimeLineDataController extends CurveGroupController {

    /**
     * The {@link TimeLine} to be controlled
     */
    private TimeLine horizontalTimeLine;

    /**
     * The {@link VerticalTimeLine} (optional) to be controlled
     */
    private VerticalTimeLine verticalTimeLine;

    /**
     * Listener on the start time of the {@link #horizontalTimeLine}
     */
    private final InvalidationListener startTimeListener = e -> updateData();


    /**
     * Constructor of this {@link TimeLineDataController}
     *
     * @param curveGroupLayer    the {@link CurveGroupLayer} this {@link TimeLineDataController}
     *                           should control
     * @param verticalTimeLine   the {@link VerticalTimeLine} this {@link TimeLineDataController}
     *                           should control (can be <code>null</code> if no {@link VerticalTimeLine} should be controlled)
     * @param horizontalTimeLine the {@link TimeLine} this {@link TimeLineDataController} should control
     */
    public TimeLineDataController(CurveGroupLayer curveGroupLayer, TimeLine horizontalTimeLine, VerticalTimeLine verticalTimeLine) {
        super(curveGroupLayer);
        this.horizontalTimeLine = horizontalTimeLine;
        this.verticalTimeLine = verticalTimeLine;
        // Both time lines must be assigned before initialize, because updateData writes to them.
        initialize();
    }

    /**
     * Constructor of this {@link TimeLineDataController}
     *
     * @param curveGroupLayer    the {@link CurveGroupLayer} this {@link TimeLineDataController}
     *                           should control
     * @param horizontalTimeLine the {@link TimeLine} this {@link TimeLineDataController} should control
     */
    public TimeLineDataController(CurveGroupLayer curveGroupLayer, TimeLine horizontalTimeLine) {
        this(curveGroupLayer, horizontalTimeLine, null);
    }

    /**
     * Initializes this {@link TimeLineDataController}
     */
    private void initialize() {
        // Only the horizontal start time is observed. The vertical time line follows through
        // updateStartTime.
        horizontalTimeLine.startTimeProperty().addListener(startTimeListener);
        updateData();
    }

    /**
     * Updates the {@link CurveGroupLayer} and the controlled time lines.
     */
    @Override
    public final void updateData() {
        if (isDisposed()) {
            throw new IllegalStateException("The timeline datacontroller is already disposed!");
        }

        // The view covers the window from the current start time. No data clears the layout.
        if (getCurveGroup() != null) {
            if (getSampleData() == null) {
                getCurveGroup().getCurveLayerLayout().sampleList2DProperty().set(null);
            } else {
                getCurveGroup().getCurveLayerLayout().sampleList2DProperty().set(createSampleList2DView());
            }
        }
        // Run after building the view, since building it may reset the start time to 0 before
        // updateStartTime copies it.
        updateDataTimeLineDuration();
        updateDataTimeLineFrameDuration();
        updateStartTime();
        updateLineCountPerSignal();
        updateMetaDataInfo();
    }

    /**
     * Disposes the {@link TimeLineDataController}.
     */
    @Override
    public void dispose() {
        if (isDisposed()) {
            return;
        }
        // Zero the duration before dropping the references; the check above makes a second dispose
        // a no-op.
        horizontalTimeLine.startTimeProperty().removeListener(startTimeListener);
        horizontalTimeLine.durationProperty().set(0);
        horizontalTimeLine = null;
        verticalTimeLine = null;
        super.dispose();
    }

    /**
     * Ensures that the given sampleIdx is visible. If not, the {@link #horizontalTimeLine} is updated so that the
     * given sampleIdx is in the center.
     *
     * @param sampleIdx the sampleIdx which should be visible.
     */
    public void ensureVisibility(int sampleIdx) {
        if (isDisposed()) {
            throw new IllegalStateException("The timeline datacontroller is already disposed!");
        }
        // A visible sample leaves the start time untouched, so the view does not jump.
        if (isOnScreen(sampleIdx)) {
            return;
        }

        //should be centered:
        int startTime = (int) (getCurveGroup().getCurveLayerLayout().calcStartTimeToCenterSample(sampleIdx));

        //ensure that the startTime is shown on a line:
        if (horizontalTimeLine.lineCountProperty().get() == 1) {
            // With one line, any start time is used as is.
            horizontalTimeLine.startTimeProperty().set(startTime);
        } else {
            // Snap down to a line boundary. For example, start 7300 ms with 2500 ms per line gives
            // 5000 ms.
            horizontalTimeLine.startTimeProperty().set((int) (Math.floor(startTime / horizontalTimeLine.timePerLineBinding().get()) * horizontalTimeLine.timePerLineBinding().get()));
        }
    }

    /**
     * Checks if the given sampleIdx is visible or not.
     *
     * @param sampleIdx the sampleIdx to be checked.
     * @return <code>true</code> if the sampleIdx to be checked is visible; <code>false</code> otherwise.
     */
    private boolean isOnScreen(int sampleIdx) {
        // No data, zero samples or no signals count as not visible, so ensureVisibility then
        // recenters.
        if (getSampleData() == null || getSampleData().getSampleCount() == 0 || getCurveGroup().getCurveLayerLayout().getSignalList().isEmpty()) {
            return false;
        }

        // This is the absolute time of the sample. Subtracting the start time makes it relative to
        // the shown window.
        int timeForSample = (int) getSampleData().getMetaData().getSamplingFrequency().getMillisecondsForSamples(sampleIdx);
        int relativeTimeForSample = timeForSample - horizontalTimeLine.startTimeProperty().get();

        //we use the first signal as reference
        ISignal firstSignal = getCurveGroup().getCurveLayerLayout().getSignalList().get(0);

        // A null coordinate means the time falls outside the drawn area.
        return getCurveGroup().getCurveLayerLayout().getCoordinateForTime(relativeTimeForSample, firstSignal) != null;
    }

    /**
     * Creates a {@link ISampleList2D} view based on the visible {@link IEcgCurveLayer}.
     *
     * @return a {@link ISampleList2D}
     */
    private ISampleList2D createSampleList2DView() {
        SamplingFrequency samplingFrequency = getSampleData().getMetaData().getSamplingFrequency();
        // The start time converted to samples. For example, 2000 ms at 500 Hz gives 1000.
        int sampleOffset = (int) samplingFrequency.getSamplesForMilliseconds(horizontalTimeLine.startTimeProperty().get());
        int sampleCount = 0;

        //number of samples for the first signal =>
        ICurveLayerLayout curveLayerLayout = getCurveGroup().getCurveLayerLayout();
        if (!curveLayerLayout.getSignalList().isEmpty()) {
            for (IEcgCurveLayer layer : curveLayerLayout.getLayersBySignal(curveLayerLayout.getSignalList().get(0))) {
                // For example, 500 px wide at 250 Hz and 125 px per second gives 1000 samples.
                sampleCount += layer.getCurveWidth() * samplingFrequency.getHertz() / layer.getPixelPerSecond();
                // With one line per signal, only the first layer counts. Otherwise the widths of
                // all layers for the signal add up.
                if (curveLayerLayout.getLineCountPerSignal() == ICurveLayerLayout.SINGLE_LINE_COUNT) {
                    break;
                }
            }
        }


        int totalSampleCount = getSampleData().getSampleCount();
        // When all data fits, show it from the beginning and reset the start time.
        if (totalSampleCount <= sampleCount) {
            sampleOffset = 0;
            horizontalTimeLine.startTimeProperty().set(0);
        }

        // For example, total 3000, count 1000 and offset 2500 give count 500 at offset 2500.
        if (sampleOffset + sampleCount > totalSampleCount && sampleCount < totalSampleCount) {
            sampleCount = Math.max(0, totalSampleCount - sampleOffset);
            sampleOffset = Math.min(sampleOffset, totalSampleCount);
        } else {
            // Never read past the end of the data.
            sampleCount = Math.min(totalSampleCount - sampleOffset, sampleCount);
        }
        return new SampleList2DView(getSampleData(), sampleOffset, sampleCount);
    }

    /**
     * Updates the duration of the {@link #horizontalTimeLine} based on the {@link ISampleList2D} of the
     * {@link CurveGroupLayer} and the {@link SamplingFrequency}
     */
    private void updateDataTimeLineDuration() {
        int duration = 0;
        if (getSampleData() != null) {
            duration = (int) getSampleData().getMetaData().getSamplingFrequency().getMillisecondsForSamples(getSampleData().getSampleCount());
        }
        // Both time lines share the total data duration.
        horizontalTimeLine.durationProperty().set(duration);
        if (verticalTimeLine != null) {
            verticalTimeLine.durationProperty().set(duration);
        }
    }

    /**
     * Updates the "duration per frame" of the {@link #horizontalTimeLine}
     */
    private void updateDataTimeLineFrameDuration() {
        int displayedDuration = 0;
        int displayableDuration = 0;
        if (getCurveGroup() != null) {
            displayedDuration = getCurveGroup().getCurveLayerLayout().getDisplayedDuration();
            displayableDuration = getCurveGroup().getCurveLayerLayout().getDisplayableDuration();
        }
        horizontalTimeLine.displayedDurationProperty().set(displayedDuration);
        horizontalTimeLine.displayableDurationProperty().set(displayableDuration);
        if (verticalTimeLine != null) {
            verticalTimeLine.displayedDurationProperty().set(displayedDuration);
            verticalTimeLine.displayableDurationProperty().set(displayableDuration);
        }

    }

    /**
     * Updates the display start time of the {@link TimeLine}
     */
    private void updateStartTime() {
        if (verticalTimeLine != null) {
            verticalTimeLine.startTimeProperty().set(horizontalTimeLine.startTimeProperty().get());
        }
    }

    /**
     * Updates the line count per signal
     */
    private void updateLineCountPerSignal() {
        // Zero when there is no curve group.
        int lineCountPerSignal = 0;
        if (getCurveGroup() != null) {
            lineCountPerSignal = getCurveGroup().getCurveLayerLayout().getLineCountPerSignal();
        }
        horizontalTimeLine.lineCountProperty().set(lineCountPerSignal);
        if (verticalTimeLine != null) {
            verticalTimeLine.lineCountProperty().set(lineCountPerSignal);
        }
    }
}
