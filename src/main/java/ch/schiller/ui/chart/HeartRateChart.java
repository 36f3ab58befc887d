/*
 * Shows a heart-rate trend as a single black HR layer over a seconds-based x axis and a 0–140 y
 * axis. Setting hrTrendProperty fires a listener that calls setHrData. setHrData resets both axes,
 * passes the samples to the base chart, and then widens the axes to fit the data. Passing null
 * clears the chart and leaves the default axes.
 */
package ch.schiller.ui.chart;

import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.pdms.model.ETimeScaleFormat;

import java.time.Duration;
import java.util.Arrays;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.paint.Color;
import javafx.util.StringConverter;

/**
 * Shows HR data.
 *
 */
public class HeartRateChart extends SampleListChart {

  private static final int MIN_HR = 0;
  private static final int MAX_HR = 140;
  private static final int HR_TICK = 20;

  private final ObjectProperty<IImmutableSampleList2D> hrTrend = new SimpleObjectProperty<>();

  /**
   * Creates an HR-Chart.
   */
  public HeartRateChart() {
    setId("HeartRateChart");
    setAnimated(false);
    getStyleClass().add("heartratechart");
    getXAxis().setAutoRanging(false);
    getXAxis().setTickLabelFormatter(new StringConverter<Number>() {
      @Override
      public Number fromString(String string) {
        throw new UnsupportedOperationException();
      }

      @Override
      public String toString(Number time) {
        // Axis values are seconds, so they are passed in milliseconds. The upper bound is cut to
        // whole seconds before it is scaled to milliseconds.
        return ETimeScaleFormat.formatDuration((long) (time.doubleValue() * 1000),
            (long) getXAxis().getUpperBound() * 1000);
      }
    });
    initXAxis();
    getYAxis().setAutoRanging(false);
    initYAxis();
    setLayerInfos(Arrays.asList(
        new LayerInfo(ENumericSignal.HR.getDisplayName(), ENumericSignal.HR, Color.BLACK)));
    hrTrend.addListener((ObservableValue<? extends IImmutableSampleList2D> observable,
                         IImmutableSampleList2D oldValue, IImmutableSampleList2D newValue) ->
      setHrData(newValue));
  }

  private void initXAxis() {
    getXAxis().setLowerBound(0);
    getXAxis().setUpperBound(10);
    // With the default 10 s range this gives ticks about 1.67 s apart.
    getXAxis().setTickUnit(getXAxis().getUpperBound() / 6d);
  }

  private void initYAxis() {
    getYAxis().setUpperBound(MAX_HR);
    getYAxis().setLowerBound(MIN_HR);
    getYAxis().setTickUnit(HR_TICK);
  }

  /**
   * Acts only when the data outruns the current bound. Coarser steps are chosen for longer spans,
   * and the bound is rounded up to the next multiple of the step. For example, 700 s picks step
   * 120, giving 700 - 100 + 120 = 820.
   */
  private void increaseXAxisBound(final Number xValue) {
    if (xValue.intValue() > getXAxis().getUpperBound()) {
      double oldStep = getXAxis().getTickUnit();
      int step = 2;
      if (xValue.intValue() >= 60 * 60) {
        step = 10 * 60;
      } else if (xValue.intValue() >= 40 * 60) {
        step = 8 * 60;
      } else if (xValue.intValue() >= 20 * 60) {
        step = 4 * 60;
      } else if (xValue.intValue() >= 10 * 60) {
        step = 2 * 60;
      } else if (xValue.intValue() >= 5 * 60) {
        step = 60;
      } else if (xValue.intValue() >= 2 * 60) {
        step = 30;
      } else if (xValue.intValue() >= 30) {
        step = 10;
      } else if (xValue.intValue() >= 10) {
        step = 5;
      }
      // The tick unit is set only when it actually changes.
      if (Math.abs(step - oldStep) > 0.001) {
        getXAxis().setTickUnit(step);
      }
      getXAxis().setUpperBound(xValue.intValue() - xValue.intValue() % step + step);
    }
  }

  private void increaseYAxisBound(final Number yValue) {
    if (yValue.intValue() > getYAxis().getUpperBound()) {
      // Rounds up to the next ten: 147 becomes 150. A value of exactly 140 stays at 140. A NaN
      // maximum becomes 0 and changes nothing.
      getYAxis().setUpperBound(yValue.intValue() - yValue.intValue() % 10 + 10);
    }
  }

  /**
   * The heart rate trend shown in this chart.
   *
   * @return the {@link ObjectProperty}.
   */
  public ObjectProperty<IImmutableSampleList2D> hrTrendProperty() {
    return hrTrend;
  }
  
  private void setHrData(final IImmutableSampleList2D hrSamples) {
    // Starts from the defaults so bounds widened for a previous trend do not carry over.
    initXAxis(); // Because of ticks
    initYAxis();
    setSampleData(hrSamples);
    if (hrSamples == null) {
      return;
    }
    Duration durationForSamples = hrSamples.getMetaData().getSamplingFrequency()
        .getDurationForSamples(hrSamples.getSampleCount());
    // getSeconds drops the fractional second.
    increaseXAxisBound(durationForSamples.getSeconds());
    // Layer 0 is the only HR layer. Its maximum is known only after setSampleData has drawn it.
    increaseYAxisBound(this.getLayers().get(0).getMaxValue());
  }

}
