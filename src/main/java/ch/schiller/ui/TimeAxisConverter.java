package ch.schiller.ui;

import ch.schiller.ecg.pdms.model.ETimeScaleFormat;

import javafx.scene.chart.NumberAxis;
import javafx.util.StringConverter;

/**
 * Formats the time axis by showing the resolution based on the upper bound of the axis.
 * 
 * @see ETimeScaleFormat
 */
public class TimeAxisConverter extends StringConverter<Number> {

  private final NumberAxis axis;

  /**
   * Instantiates a new time converter for the specified time axis.
   * 
   * @param axis
   *          the time axis.
   */
  public TimeAxisConverter(NumberAxis axis) {
    this.axis = axis;
  }

  @Override
  public Number fromString(String string) {
    // Only used to turn axis values into labels; parsing is never needed.
    throw new UnsupportedOperationException("Not used.");
  }

  @Override
  public String toString(Number time) {
    // The value is truncated to int; the upper bound lets the format pick its resolution from the
    // visible range of the axis.
    return ETimeScaleFormat.formatDuration(time.intValue(), (long) axis.getUpperBound());
  }

}
