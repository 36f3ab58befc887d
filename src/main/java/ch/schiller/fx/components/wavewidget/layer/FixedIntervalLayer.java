package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.fx.components.canvas.CanvasUtils;
import ch.schiller.fx.components.canvas.IGraphicsContext;
import ch.schiller.fx.components.canvas.Rect2D;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.ICurveLayerLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Layer to visualize a fixed interval of an ECG.
 *
 *
 */
public class FixedIntervalLayer extends AbstractAbsoluteDrawingLayer {

    /**
     * Blue at 20 % opacity, so the curve stays visible under the interval.
     */
    private final static Color MEASURE_RECT_BACKGROUND = new Color(0, 0, 1, 0.2f);
    private final static double NODE_TO_INTERVAL_LAYER_Y_OFFSET = 2;

 /**
  * One rectangle per display row that the interval spans.
  */
 private final List<Rectangle2D> intervalRectangles = new ArrayList<>();
 private final ListChangeListener<IEcgCurveLayer> curveLayerListener = change -> updateIntervalLayerAttributes();
 private final InvalidationListener horizontalZoomListener = e -> updateIntervalLayerAttributes();
 private final ChangeListener<ICurveLayerLayout> curveLayoutListener;

 private final int intervalLength;

 private Region control;
 private SamplingFrequency samplingFrequency = SamplingFrequency.UNDEFINED;
 private WaveDataWidget waveDataWidget;
 private ICurveLayerLayout curveLayerLayout;
 private int startSample, sampleCount;
 private double leftMargin, rightMargin;

 /**
  * Creates a new layer.
  *
  * @param intervalLength the length of the interval in milliseconds.
  */
 public FixedIntervalLayer(@Nonnegative int intervalLength) {
  this.intervalLength = intervalLength;
  // When the layout is replaced, the curve-list listener moves from the old layout's list to the
  // new one's.
  curveLayoutListener = (observable, oldValue, newValue) -> {
   updateIntervalLayerAttributes();
   if (oldValue != null) {
    oldValue.getEcgCurveLayers().removeListener(curveLayerListener);
   }
   if (newValue != null) {
    newValue.getEcgCurveLayers().addListener(curveLayerListener);
   }
  };
 }

 /**
  * Sets the controller for this interval layer.
  *
  * @param control the controller.
  */
 public void setControl(Region control) {
  if (control != null) {
   control.visibleProperty().unbind();
   control.visibleProperty().bind(visibleProperty());
  }
  this.control = control;
  if (waveDataWidget != null && control != null) {
   // Remove before add, so the control is present once and ends up as the last, topmost child.
   waveDataWidget.getLayeredCanvas().getCanvas().getChildren().remove(control);
   waveDataWidget.getLayeredCanvas().getCanvas().getChildren().add(control);
  }

 }

 @Override
 public void setMmPerSecond(double mmPerSecond) {
  super.setMmPerSecond(mmPerSecond);
  // The horizontal scale changes pixels per sample, so the start is clamped again and the
  // rectangles are rebuilt.
  setStartSample(startSample);
 }

 @Override
 public void setBounds(Rect2D bounds) {
  super.setBounds(bounds);
  // Margins must be current before the rectangles are computed from them.
  calcMargins();
  setStartSample(startSample);
 }

 /**
  * Registers this layer to a widget.
  *
  * @param waveDataWidget the widget.
  */
 public void registerTo(@Nonnull WaveDataWidget waveDataWidget) {
  // A second call throws, even for the same widget.
  if (this.waveDataWidget != null) {
   throw new IllegalStateException("This layer already registered to a wave data widget");
  }
  this.waveDataWidget = waveDataWidget;
  waveDataWidget.getCurveGroup().curveLayerLayoutProperty().addListener(curveLayoutListener);
  if (waveDataWidget.getCurveGroup().curveLayerLayoutProperty().get() != null) {
   // The property listener only fires on later changes, so the current layout's list is hooked up
   // directly here.
   waveDataWidget.getCurveGroup().curveLayerLayoutProperty().get().getEcgCurveLayers().addListener(curveLayerListener);
  }
  waveDataWidget.getCurveGroup().mmPerSecondProperty().addListener(horizontalZoomListener);

  if (control != null) {
   waveDataWidget.getLayeredCanvas().getCanvas().getChildren().remove(control);
   waveDataWidget.getLayeredCanvas().getCanvas().getChildren().add(control);
  }
  updateIntervalLayerAttributes();
 }

 /**
  * Unregisters this layer from its widget.
  */
 public void unregister() {
  // Requires a prior registerTo; waveDataWidget is dereferenced without a check.
  waveDataWidget.getCurveGroup().curveLayerLayoutProperty().removeListener(curveLayoutListener);
  if (waveDataWidget.getCurveGroup().curveLayerLayoutProperty().get() != null) {
   waveDataWidget.getCurveGroup().curveLayerLayoutProperty().get().getEcgCurveLayers().removeListener(curveLayerListener);
  }
  waveDataWidget.getCurveGroup().mmPerSecondProperty().removeListener(horizontalZoomListener);

  if (control != null) {
   waveDataWidget.getLayeredCanvas().getCanvas().getChildren().remove(control);
  }
  waveDataWidget = null;
 }

 /**
  * Calculates margins based on a single ECG curve layer. It is assumed that all ECG curve layers have the same margin.
  *
  */
 private void calcMargins() {
  // When no curve layer exists, the previous margins are kept.
  if (getParent() != null && !getParent().getLayers(AbstractEcgCurveLayer.class, true).isEmpty()) {
   AbstractEcgCurveLayer ecgCurveLayer = getParent().getLayers(AbstractEcgCurveLayer.class, true).get(0);
   Point2D topLeftPoint = Layers.toLocalCoordinateSpace(ecgCurveLayer, new Point2D(0, 0));
   Point2D bottomRightPoint = Layers.toLocalCoordinateSpace(ecgCurveLayer, new Point2D(ecgCurveLayer.getBounds().getMaxX(), ecgCurveLayer.getBounds().getMaxY()));
   leftMargin = Math.abs(topLeftPoint.getX()) + ecgCurveLayer.getNameWidth();
   rightMargin = Math.abs((int) ecgCurveLayer.getBounds().getMaxX() - bottomRightPoint.getX());
  }
 }

 @Override
 protected void drawLayer(IGraphicsContext graphics, Rect2D drawingRect) {
  graphics.setColor(MEASURE_RECT_BACKGROUND);
  for (Rectangle2D rect : new ArrayList<>(intervalRectangles)) {
   graphics.fillRect((int) Math.round(rect.getMinX()), (int) Math.round(rect.getMinY()), (int) Math.round(rect.getWidth()),
           (int) Math.round(rect.getHeight()));
  }
 }

 /**
  * Notify about a mouse move to ensure updating the offset.
  *
  * @param fromPoint the point where the mouse event was located.
  * @param toPoint the new point of the mouse.
  */
 public boolean move(Point2D fromPoint, Point2D toPoint) {
  // Moves outside the layer are ignored and report false without changing the start.
  if (!CanvasUtils.rectContainsPoint(getBounds(), toPoint)) {
   return false;
  }
  int newStartSample = startSample;
  double availablePixelPerRow = getAvailablePixelsPerRow();
  double samplesPerPixel = getSamplesPerPixel();
  double fromWaveForMouse = Math.floor(getRowForYCoordinate(fromPoint.getY()));
  double toWaveForMouse = Math.floor(getRowForYCoordinate(toPoint.getY()));
  // -1 from getRowForYCoordinate means the pointer is outside all rows.
  if (toWaveForMouse < 0) {
   return false;
  }

  // moving up or down
  if (toWaveForMouse > fromWaveForMouse) {
   newStartSample += availablePixelPerRow * samplesPerPixel;
  } else if (toWaveForMouse < fromWaveForMouse) {
   newStartSample -= availablePixelPerRow * samplesPerPixel;
  }
  // The compound assignment narrows the double result to int, truncating any fraction of a sample.
  newStartSample += (toPoint.getX() - fromPoint.getX()) * samplesPerPixel;

  setStartSample(newStartSample);
  return true;
 }

 private void recalculateIntervalRectangles() {
  intervalRectangles.clear();

  // we need values to be set
  if (curveLayerLayout == null || curveLayerLayout.getSignalList().isEmpty() || sampleCount <= 0 || getBounds().isEmpty()) {
   return;
  }

  // For example, start sample 1000 at 0.5 samples per pixel is 2000 px. With 800 px rows that is
  // row 2, at offset 400 + leftMargin.
  double pixelCount = startSample / getSamplesPerPixel();
  // get offset in available px in this line
  double startPoint = pixelCount % getAvailablePixelsPerRow() + leftMargin;
  double pixelsToDraw = getMillisecondsInPixel(intervalLength);
  int row = getRowOfSample(startSample);
  double availablePixelsInLine;
  double rightBorder = getBounds().getMaxX() - rightMargin;
  // Splits the interval at the right border. Each following row starts again at leftMargin.
  while (pixelsToDraw > 0) {
   availablePixelsInLine = Math.min(pixelsToDraw, rightBorder - startPoint);
   Rectangle2D rect = new Rectangle2D(startPoint, getHeightPerWave() * row, availablePixelsInLine, getHeightPerWave());
   pixelsToDraw -= availablePixelsInLine;
   startPoint = leftMargin;
   intervalRectangles.add(rect);
   row++;
  }
  layoutAction();
  repaintAll();
 }

 /**
  * Returns the real row of a given sample.
  *
  * @param sampleIdx the index of the sample.
  * @return the row of the sample.
  */
 private int getRowOfSample(int sampleIdx) {
  double samplesPerPixel = getSamplesPerPixel();
  double availablePixelPerRow = getAvailablePixelsPerRow();
  double pixelCount = sampleIdx / samplesPerPixel;
  // Whole rows only; a sample at the last pixel of a row still belongs to that row.
  return (int) Math.floor(pixelCount / availablePixelPerRow);
 }

 private double getRowForYCoordinate(double y) {
  double row = y / getHeightPerWave();
  // out of range?
  return (row < 0 || curveLayerLayout == null || row >= curveLayerLayout.getLineCountPerSignal()) ? -1.0 : row;
 }

 private int getHeightPerWave() {
  if (curveLayerLayout == null) {
   return 0;
  }
  // Rounded up to whole pixels. For example, maxY 600 with 4 lines gives 150.
  return (int) Math.ceil(getBounds().getMaxY() / curveLayerLayout.getLineCountPerSignal());
 }

 private double getSamplesPerPixel() {
  // For example, 500 Hz at 250 px per second gives 2 samples per pixel.
  return getSamplingFrequency().getHertz() / getPixelPerSecond();
 }

 private double getAvailablePixelsPerRow() {
  return getBounds().getWidth() - leftMargin - rightMargin;
 }

 /**
  * Checks if there are enough samples to visualize the interval.
  *
  * @return true if there are enough samples.
  */
 public boolean hasEnoughSamples() {
  return getSamplingFrequency().getMillisecondsForSamples(sampleCount) >= intervalLength;
 }

 /**
  * @return the duration of the interval.
  */
 public int getIntervalLength() {
  return intervalLength;
 }

 @Nullable
 public ICurveLayerLayout getCurveLayerLayout() {
  return curveLayerLayout;
 }

 public int getSampleCount() {
  return sampleCount;
 }

 public SamplingFrequency getSamplingFrequency() {
  return samplingFrequency;
 }

 public int getStartTime() {
  return (int) samplingFrequency.getMillisecondsForSamples(startSample);
 }

 /**
  * Each of these setters re-clamps the start and redraws, because the clamp limit depends on all
  * of them.
  */
 public void setCurveLayerLayout(@Nonnull ICurveLayerLayout curveLayerLayout) {
  this.curveLayerLayout = curveLayerLayout;
  setStartSample(startSample);
 }

 public void setSampleCount(@Nonnegative int sampleCount) {
  this.sampleCount = sampleCount;
  setStartSample(startSample);
 }

 public void setSamplingFrequency(SamplingFrequency samplingFrequency) {
  this.samplingFrequency = samplingFrequency;
  setStartSample(startSample);
 }

 public void setStartSample(@Nonnegative int startSample) {
  // Without a layout, every start is clamped to sample 0.
  int lastSelectableSample = 0;
  if (curveLayerLayout != null) {
   // The latest start still lets the whole interval end within the displayed duration. For
   // example, 10000 ms displayed with a 2000 ms interval gives 8000 ms.
   int lastSampleTime = Math.max(0, curveLayerLayout.getDisplayedDuration() - intervalLength);
   lastSelectableSample = (int) samplingFrequency.getSamplesForMilliseconds(lastSampleTime);
  }
  this.startSample = Math.max(0, startSample > lastSelectableSample ? lastSelectableSample : startSample);
  recalculateIntervalRectangles();
 }

 /**
  * Ensures that the toolbar is not drawn beyond x=0 and y=0 so that it always is drawn visible.
  *
  */
 private void layoutAction() {
  if (control == null) {
   return;
  }
  double xCoord = intervalRectangles.isEmpty() ? 0 : intervalRectangles.get(0).getMinX();
  double yCoord = intervalRectangles.isEmpty() ? 0 : intervalRectangles.get(0).getMinY();
  double width = control.getWidth();

  xCoord = Math.min(xCoord, getBounds().getWidth() - width);
  // move border to top
  yCoord = yCoord - control.getHeight() - NODE_TO_INTERVAL_LAYER_Y_OFFSET;
  // ensure control is visible
  if (yCoord < NODE_TO_INTERVAL_LAYER_Y_OFFSET) {
   yCoord = NODE_TO_INTERVAL_LAYER_Y_OFFSET;
   // go under interval
   for (Rectangle2D rect : new ArrayList<>(intervalRectangles)) {
    yCoord += rect.getHeight();
   }
  }
  control.layoutXProperty().set(xCoord);
  control.layoutYProperty().set(yCoord);
 }

 /**
  * Update the interval quality settings based on the settings a the curve group layer.
  *
  */
 private void updateIntervalLayerAttributes() {
  // Requires registerTo first; waveDataWidget is not checked for null.
  CurveGroupLayer curveGroup = waveDataWidget.getCurveGroup();
  if (curveGroup != null) {
   SamplingFrequency frequency = SamplingFrequency.UNDEFINED;
   ISignal lead = null;
   int count = 0;
   double mmPerSecond = curveGroup.getMmPerSecond();

   if (curveGroup.getCurveLayerLayout() == null) {
    return;
   }
   ObservableList<IEcgCurveLayer> curveLayers = curveGroup.getCurveLayerLayout().getEcgCurveLayers();
   // With no curve layers, none of the attributes are touched.
   if (curveLayers.size() > 0) {
    for (IEcgCurveLayer ecgCurveLayer : curveLayers) {
     if (ecgCurveLayer.getSamples() == null) {
      continue;
     }
     // The frequency and the lead come from the first layer that has samples; the sample counts
     // of that lead's layers add up, as a lead may continue from row to row.
     if (SamplingFrequency.UNDEFINED.equals(frequency)) {
      frequency = ecgCurveLayer.getSamples().getSignalMetaData().getSamplingFrequency();
      lead = ecgCurveLayer.getLead();
     }
     if (Objects.equals(lead, ecgCurveLayer.getLead())) {
      count += ecgCurveLayer.getSamples().getSampleCount();
     }
    }
    setSamplingFrequency(frequency);
    setCurveLayerLayout(curveGroup.getCurveLayerLayout());
    setMmPerSecond(mmPerSecond);
    setSampleCount(count);
   }
  }
 }

}
