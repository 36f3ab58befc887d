package ch.schiller.fx.components.wavewidget;

import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;

/**
 * Simple implementation of a {@link CurveGroupController}.
 * <p/>
 * Returns the provided {@link ISampleList2D} without any modification
 */
public class SimpleDataController extends CurveGroupController{

    /**
     * Constructor
     *
     * @param curveGroupLayer the {@link CurveGroupLayer} this
     *                        {@link SimpleDataController} controls.
     */
    public SimpleDataController(CurveGroupLayer curveGroupLayer) {
        super(curveGroupLayer);
        // Fill the layout right away. No listener re-runs this, so later changes need an explicit
        // updateData call.
        updateData();
    }


    /**
     * Updates the provided {@link CurveGroupLayer} without any modifications of the data
     */
    @Override
    public final void updateData() {
        if (isDisposed()) {
            throw new IllegalStateException("The timeline datacontroller is already disposed!");
        }
        getCurveGroup().getCurveLayerLayout().sampleList2DProperty().set(createSampleList2DView());
        updateMetaDataInfo();
    }

    /**
     * Returns the unmodified {@link ISampleList2D}, or <code>null</code> if there are no ECG curve layers.
     *
     * @return a {@link ISampleList2D}
     */
    protected ISampleList2D createSampleList2DView() {
        // With no ECG curve layers the layout gets null instead of the data.
        if (getCurveGroup().getCurveLayerLayout().getEcgCurveLayers().isEmpty()) {
            return null;
        } else {
            return getSampleData();
        }

    }
}
