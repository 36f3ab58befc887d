package ch.schiller.ui.chart;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.Sample;
import ch.schiller.ecg.data.sample.SampleListView;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.utils.IntegerList;

import com.sun.javafx.charts.Legend;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Chart which draws sample lists as lines on canvas layers.
 *
 */
public class SampleListChart extends XYChart<Number, Number> {

  /**
   * Sample times are computed in nanoseconds and converted into this resolution for the x
   * position.
   */
  private final ObjectProperty<Resolution> xResolution = new SimpleObjectProperty<>(
      Resolution.ONE);
  /**
   * Copies of the data given to setSampleData; appendSampleData grows these in place.
   */
  private final List<IMutableSampleList2D> sampleLists = new ArrayList<>();
  private final List<SampleListLayer> layers = new ArrayList<>();
  private final Legend legend = new Legend();

  /**
   * Default constructor.
   */
  public SampleListChart() {
    super(new NumberAxis(), new NumberAxis());
    setData(FXCollections.emptyObservableList());
    setLegend(legend);
    getXAxis().setLowerBound(0);
    getXAxis().setUpperBound(10);
    getYAxis().setLowerBound(0);
    getYAxis().setUpperBound(10);
  }

  @Override
  public final NumberAxis getXAxis() {
    return (NumberAxis) super.getXAxis();
  }

  @Override
  public final NumberAxis getYAxis() {
    return (NumberAxis) super.getYAxis();
  }

  @Override
  public final ObservableList<Node> getPlotChildren() {
    return super.getPlotChildren();
  }

  /**
   * Sets the Layers.
   * 
   * @param layerInfos the Info for the {@link SampleListLayer}.
   */
  public final void setLayerInfos(final List<LayerInfo> layerInfos) {
    // Old canvases must leave the plot before the list that tracks them is emptied.
    getPlotChildren().removeAll(layers);
    layers.clear();
    legend.getItems().clear();
    layerInfos.forEach(this::createLayer);
    // Existing data is drawn again into the newly created layers.
    if (!sampleLists.isEmpty()) {
      drawSamples();
    }
  }

  /**
   * Property of the x axis resolution: the calculation of the display position will be converted
   * from nanoseconds resp. one second per unit into this resolution. Changing this property has
   * currently no effect on already drawn samples.
   *
   * @return the {@link ObjectProperty}.
   */
  public final ObjectProperty<Resolution> xResolutionProperty() {
    return xResolution;
  }

  /**
   * Remove all current samples and clears all layers.
   */
  public final void clear() {
    sampleLists.clear();
    // Clearing a layer also resets its min and max to NaN.
    layers.forEach(layer -> layer.clear());
  }

  /**
   * Clear all layers and draw this data in all layers which accept this signal.
   *
   * @param sampleList next sample list
   */
  public final void setSampleData(@Nullable final ISampleList2D sampleList) {
    if (sampleList == null) {
      clear();
    } else {
      setSampleData(Arrays.asList(sampleList));
    }
  }

  /**
   * Clear all layers and draw this data in all layers which accept this signal.
   *
   * @param sampleLists the sample lists to draw; their samples are copied
   */
  public final void setSampleData(final List<? extends ISampleList2D> sampleLists) {
    clear();
    // An empty list leaves the chart cleared with nothing drawn.
    if (sampleLists.isEmpty()) {
      return;
    }
    sampleLists.forEach(this::addSampleList);
    drawSamples();
  }

  /**
   * Appends samples to the displayed data and draws the appended part.
   *
   * @param newSampleList currently displayed data should be followed by this sampling list
   */
  public final void appendSampleData(@Nonnull final ISampleList2D newSampleList) {
    if (sampleLists.isEmpty()) {
      setSampleData(newSampleList);
    } else {
      // Null is only rejected when data exists; with no data it clears the chart through
      // setSampleData.
      if (newSampleList == null) {
        throw new IllegalStateException("No samples present");
      }
      IntegerList startIndices = new IntegerList();
      boolean isNewSampleList = true;
      for (IMutableSampleList2D sampleList : sampleLists) {
        // Recorded before appending, so each entry is the count already drawn for that list.
        startIndices.add(sampleList.getSampleCount());
        // Only the first list with equal metadata takes the new samples; later matches are
        // ignored.
        if (isNewSampleList
            && newSampleList.getMetaData().equals(sampleList.getMetaData())) {
          // data MUST be added to this list!
          sampleList.add(newSampleList);
          isNewSampleList = false;
        }
      }
      if (isNewSampleList) {
        addSampleList(newSampleList);
        // Zero makes the new list draw from the x lower bound.
        startIndices.add(0);
      }
      drawSamples(startIndices);
    }
  }

  private void addSampleList(final ISampleList2D sampleList) {
    // The samples are copied, so later appends never touch the caller's list.
    IMutableSampleList2D samples =
        MutableSampleArray2D.createEmptyArray(sampleList.getMetaData(), sampleList.getSampleCount());
    samples.add(sampleList);
    sampleLists.add(samples);
  }
  
  protected final List<SampleListLayer> getLayers() {
    return Collections.unmodifiableList(layers);
  }

  private void createLayer(final LayerInfo layerInfo) {
    SampleListLayer layer = new SampleListLayer(layerInfo);
    layers.add(layer);
    getPlotChildren().add(layer);
    // Sizes the canvas right away so drawing works before the first layout pass.
    layoutLayer(layer);

    Circle symbol = new Circle(4.0);
    symbol.setStroke(layerInfo.color);
    symbol.setStrokeWidth(2);
    symbol.setFill(Color.WHITE);
    Legend.LegendItem legendItem = new Legend.LegendItem(layerInfo.name);
    legendItem.setSymbol(symbol);
    legend.getItems().add(legendItem);
  }

  private void layoutLayer(final SampleListLayer layer) {
    // use predefined dimensions in the following commands
    // as getWidth() may not be available yet
    layer.setLayoutX(getBoundsInLocal().getMinX());
    layer.setLayoutY(getBoundsInLocal().getMinY());
    layer.setWidth(getXAxis().getWidth());
    layer.setHeight(getYAxis().getHeight());
  }

  private void drawSamples() {
    IntegerList startIndices = new IntegerList();
    // One zero per list means a full redraw of every list.
    sampleLists.forEach(sample -> startIndices.add(0));
    drawSamples(startIndices);
  }
  
  private void drawSamples(IntegerList startIndices) {
    // LayerInfo contains a function which selects an ISampleList. In this way the LayerInfo does
    // not have to know about all sources of sample lists. But this interface has to "translate" the
    // function into a list of LayerInfos

    // a start index of 0 means drawing from the x lower bound
    final List<? extends ISampleList2D> samplesToDraw = Collections
        .unmodifiableList(sampleLists);
    final IntegerList sampleOffsets = new IntegerList();
    for (int idx = 0; idx < samplesToDraw.size(); idx++) {
      ISampleList2D samples = samplesToDraw.get(idx);
      // Zero starts at the sample matching the x lower bound; otherwise drawing starts one sample
      // early so the new part joins the last drawn sample, e.g. 500 old samples give offset 499.
      if (startIndices.get(idx) == 0) {
        sampleOffsets.add((int) samples.getMetaData().getSamplingFrequency()
            .getSamplesForMilliseconds(((long) (getXAxis().getLowerBound()) * 1000)));
      } else {
        sampleOffsets.add(startIndices.get(idx) - 1);
      }
    }
    for (SampleListLayer layer : layers) {
      int dataIdx = layer.info.dataFunction.apply(samplesToDraw);
      // A layer with no matching list keeps whatever it showed before.
      if (dataIdx == -1) {
        continue;
      }
      ISampleList2D samples = samplesToDraw.get(dataIdx);
      int sampleOffset = sampleOffsets.get(dataIdx);
      // draw does not clear, so appended parts are painted over the existing canvas.
      layer.draw(
          new SampleListView(samples, layer.info.signal, sampleOffset,
              samples.getSampleCount() - sampleOffset),
          sampleOffset);
    }
  }

  /**
   * {@inheritDoc}.
   */
  protected void layoutPlotChildren() {
    layers.forEach(this::layoutLayer);
    // redraw once the layout pass has finished
    Platform.runLater(this::clearAndRedraw);
  }

  private void clearAndRedraw() {
    layers.forEach(layer -> layer.clear());
    if (sampleLists.isEmpty()) {
      return;
    }
    drawSamples();
  }

  /**{@inheritDoc}.*/
  protected void dataItemAdded(final Series<Number, Number> series, final int itemIndex,
      final Data<Number, Number> item) {
    // Data is shown only through sample lists; the XYChart series API is unsupported.
    throw new UnsupportedOperationException();
  }

  /**{@inheritDoc}.*/
  protected void dataItemRemoved(final Data<Number, Number> item,
      final Series<Number, Number> series) {
    throw new UnsupportedOperationException();
  }

  /**{@inheritDoc}.*/
  protected void dataItemChanged(final Data<Number, Number> item) {
    throw new UnsupportedOperationException();
  }

  /**{@inheritDoc}.*/
  protected void seriesAdded(final Series<Number, Number> series, final int seriesIndex) {
    throw new UnsupportedOperationException();
  }

  /**{@inheritDoc}.*/
  protected void seriesRemoved(final Series<Number, Number> series) {
    throw new UnsupportedOperationException();
  }

  /**
   * Contains information for a graphical data layer.
   */
  public static final class LayerInfo {
    private static final double DEFAULT_LINE_WIDTH = 1.25;

    private final BooleanProperty visible = new SimpleBooleanProperty(true);
    private final String name;
    private final ISignal signal;
    private final Color color;
    private final Resolution resolution;

    private Function<List<? extends ISampleList2D>, Integer> dataFunction;
    private double lineWidth;
    private double[] lineDashes;

    /**
     * Constructs the info.
     *
     * @param name name of the data
     * @param signal data signal
     * @param color Color to display
     */
    public LayerInfo(final @Nonnull String name, final @Nonnull ISignal signal,
        final @Nonnull Color color) {
      this(name, signal, color, Resolution.ONE);
    }

    /**
     * Constructs the info.
     *
     * @param name name of the data
     * @param signal data signal
     * @param color Color to display
     * @param resolution resolution  to display
     */
    public LayerInfo(final @Nonnull String name, final @Nonnull ISignal signal,
        final @Nonnull Color color, final @Nonnull Resolution resolution) {
      this.name = name;
      this.signal = signal;
      this.color = color;
      this.resolution = resolution;

      this.lineWidth = DEFAULT_LINE_WIDTH;
      this.lineDashes = null;
      this.dataFunction = createDefaultDataFunction(signal);
    }

    /**
     * Determines whether this layer is visible.
     * 
     * @return the {@link BooleanProperty}.
     */
    public BooleanProperty visibleProperty() {
      return visible;
    }

    /**
     * Call this before the info has been used to create a
     * {@link SampleListChart.SampleListLayer}. The function gets all current sample lists and must
     * return the index of the first sample lists with the signal of this LayerInfo.
     *
     * @param dataFunction a function which returns the index from a set of sample lists.
     */
    public void setDataFunction(
        final Function<List<? extends ISampleList2D>, Integer> dataFunction) {
      this.dataFunction = dataFunction;
    }

    /**
     * Changes the default line width {@link LayerInfo#DEFAULT_LINE_WIDTH}.
     *
     * @param lineWidth The line width to be used
     */
    public void setLineWidth(final double lineWidth) {
      this.lineWidth = lineWidth;
    }

    /**
     * Changes the default line dashes which is null.
     *
     * @param lineDashes Array of dashes that specifying the dash-pattern of the stroke
     */
    public void setLineDashes(final double... lineDashes) {
      this.lineDashes = lineDashes;
    }

    private Function<List<? extends ISampleList2D>, Integer> createDefaultDataFunction(
        final ISignal signal) {
      return sampleLists -> {
        for (int idx = 0; idx < sampleLists.size(); idx++) {
          // The first list containing the signal wins; -1 means none does.
          if (sampleLists.get(idx).getMetaData().containsSignal(signal)) {
            return idx;
          }
        }
        return -1;
      };
    }

  }

  /**
   * Draws the data.
   */
  protected final class SampleListLayer extends Canvas {

    private final LayerInfo info;

    private double minValue = Double.NaN;
    private double maxValue = Double.NaN;

    private SampleListLayer(final LayerInfo info) {
      this.info = info;
      // own unbind is not necessary as the layer will be recreated
      this.visibleProperty().bind(this.info.visible);
    }

    private void draw(final ISampleList data, final int sampleOffset) {
      if (data == null) {
        clear();
        return;
      }
      Resolution resolution = data.getSignalMetaData().getResolution();
      Duration sampleDuration = data.getSignalMetaData().getSamplingFrequency()
          .getSampleDuration();

      final GraphicsContext context = getGraphicsContext2D();
      // save and restore keep this layer's stroke settings from leaking into later drawing.
      context.save();
      try {
        updateStroke();
        context.beginPath();
        boolean lastSampleValid = false;
        int max = data.getSampleCount();
        for (int sampleIdx = 0; sampleIdx < max; sampleIdx++) {
          // Samples with a state that is not OK break the line; the next valid sample starts a new
          // subpath.
          if (!Sample.isStateOK(data.getState(sampleIdx))) {
            lastSampleValid = false;
            continue;
          }
          // The index times the nanosecond sample duration is long arithmetic, e.g. sample 500 at
          // 4 ms is 2,000,000,000 ns.
          double time = Resolution.ONE_NANO.convertDoubleToResolution(
              ((sampleOffset + sampleIdx) * sampleDuration.toNanos()), xResolution.get());
          double value = resolution.convertDoubleToResolution(data.getValue(sampleIdx),
              info.resolution);
          
          // NaN marks "nothing drawn yet", so the first value sets both min and max.
          minValue = Double.isFinite(minValue) ? Math.min(minValue, value) : value;
          maxValue = Double.isFinite(maxValue) ? Math.max(maxValue, value) : value;
          
          double x = getXDisplayPosition(time);
          double y = getYAxis().getDisplayPosition(value);
          if (!lastSampleValid) {
            context.moveTo(x, y);
            // Draw at least a dot (we have to wait until we know the state of the next sample)
            context.lineTo(x, y);
            lastSampleValid = true;
          } else {
            context.lineTo(x, y);
          }
        }
        context.stroke();
      } finally {
        context.restore();
      }
    }

    /**
     * @return the lowest value drawn by
     *         {@link ch.schiller.ui.chart.SampleListChart.SampleListLayer#draw(
     *         ISampleList, int)} since the last clear.
     */
    public double getMinValue() {
      return minValue;
    }

    /**
     * @return the highest value drawn by
     *         {@link ch.schiller.ui.chart.SampleListChart.SampleListLayer#draw(
     *         ISampleList, int)} since the last clear.
     */
    public double getMaxValue() {
      return maxValue;
    }

    private double getXDisplayPosition(final double timeInSeconds) {
      // Pixels from the lower bound, e.g. lower bound 0 and scale 50 place 2 s at x = 100.
      return (timeInSeconds - getXAxis().getLowerBound()) * getXAxis().getScale();
    }

    private void updateStroke() {
      final GraphicsContext context = getGraphicsContext2D();
      context.setLineWidth(info.lineWidth);
      context.setStroke(info.color);
      context.setLineDashes(info.lineDashes);
    }

    private void clear() {
      minValue = Double.NaN;
      maxValue = Double.NaN;
      final GraphicsContext context = getGraphicsContext2D();
      // Wipes the whole canvas, not only the part drawn last.
      context.clearRect(0, 0, getWidth(), getHeight());
    }

  }

}
