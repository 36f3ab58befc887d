package ch.schiller.fx.components.wavewidget.layout.curvelayout;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.fx.components.canvas.Rect2D;
import ch.schiller.fx.components.wavewidget.layer.IEcgCurveLayer;

import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.collections.ObservableList;
import javafx.geometry.Point2D;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Optimize and manage the number and the layout of curves inside a pageLayout.
 */
public interface ICurveLayerLayout
{

    /**
     * Reported by layouts that draw each signal as exactly one curve.
     */
    int SINGLE_LINE_COUNT = 1;

    /**
     * In milliseconds, like getDisplayedDuration. Layouts return 0 when no signal is set.
     */
    int getDisplayableDuration();

    /**
     * Get the duration of the visible signals inside the layout.
     * 
     * @return number of milliseconds on all components
     */
    int getDisplayedDuration();

    /**
     * The sample data that layouts split up and hand to their curve layers.
     */
    ObjectProperty<ISampleList2D> sampleList2DProperty();

    /**
     * Followed by createLayers, which builds the layers from this list.
     */
    void setSignalList(List<? extends ISignal> signals);
    
    List<ISignal> getSignalList();

    /**
     * Set the data model into layout components. The mapping and layout is done automatically.
     */
    void createLayers();

    /**
     * Get all layers that belong to a lead.
     * 
     * @param signal
     * @return
     */
    List<IEcgCurveLayer> getLayersBySignal(@Nullable ISignal signal);

    /**
     * One layer per curve line. A signal can own several, see getLineCountPerSignal.
     */
    ObservableList<IEcgCurveLayer> getEcgCurveLayers();

    /**
     * Calculated bounds of a layer by the LayoutManager. The returned bounds are not the same like under {@link IDrawingLayer#getBounds()}. If the Layout manager makes no
     * adjustments of the layer bounds then null is returned. In this case the bound of the ILayer should used instead.
     * 
     * @param layer
     * @return the layout location and size for the layer
     */
    Rect2D getLayoutBounds(IEcgCurveLayer layer);

    /**
     * Calculated bounds of the layer of a lead that shows the given time.
     * 
     * @param timeInMs
     *            the time shown by the layer
     * @param signal
     * @return
     */
    Rect2D getLayoutBounds(int timeInMs, ISignal signal);

    /**
     * Calculated width of the curve in pixel
     * 
     * @return
     */
    double getLayoutWidth();

    /**
     * Get the number of curves for one signal.
     * 
     * @return number of curve lines
     */
    int getLineCountPerSignal();

    Integer getTimeForCoordinate(Point2D coord);

    /**
     * The layout of this object is responsible to calculate the canvas pixel for a given start time of a curve and signal. It can happen, that the layout is not made yet. In
     * this case the method may returns null.
     * 
     * @param time
     * @param signal
     * @return A point for this time or null if the time is out of the layout
     */
    @Nullable
    Point2D getCoordinateForTime(@Nonnegative int time, @Nonnull ISignal signal);

    /**
     * Calculate the time where the sample list starts, so that the sample list is centered under the Layout (e.g. curve group layer).
     * 
     * @param sampleIdx
     * @return
     */
    long calcStartTimeToCenterSample(int sampleIdx);
}
