/*
 * Specialises the generic two-scale change tool: scale 1 is the wave amplitude and scale 2 is the
 * wave speed, with defaults of 10 mm/mV and 25 mm/s. The public methods rename the generic scale
 * accessors and step methods. installOn binds the widget curve group's mm-per-Y and mm-per-second
 * properties to the selected amplitude and speed; uninstallFrom releases those bindings.
 */
package ch.schiller.fx.components.wavewidget.tool;

import ch.schiller.fx.components.wavewidget.ChartScaleChangeTool;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.collections.ObservableList;

public class ScaleChangeTool extends ChartScaleChangeTool<EWaveWidgetAmplitude, EWaveWidgetSpeed>
    implements IWaveDataWidgetTool {

  public ScaleChangeTool() {
    super(
        new EWaveWidgetAmplitude.EWaveWidgetAmplitudeComparator(),
        new EWaveWidgetSpeed.EWaveWidgetSpeedComparator());

    // The defaults are set after the superclass constructor, so every new tool starts at 10 mm/mV
    // and 25 mm/s.
    selectedScale1Property().set(EWaveWidgetAmplitude._10_mm_per_mV);
    selectedScale2Property().set(EWaveWidgetSpeed._25_mm_per_s);
  }

  public ObservableList<EWaveWidgetAmplitude> getAmplitudes() {
    return getScale1Values();
  }

  public ObservableList<EWaveWidgetSpeed> getSpeeds() {
    return getScale2Values();
  }

  public ObjectProperty<EWaveWidgetAmplitude> selectedAmplitudeProperty() {
    return selectedScale1Property();
  }

  public ObjectProperty<EWaveWidgetSpeed> selectedSpeedProperty() {
    return selectedScale2Property();
  }

  public void increaseVerticalScale() {
    increaseScale1();
  }

  public void decreaseVerticalScale() {
    decreaseScale1();
  }

  public void increaseHorizontalScale() {
    increaseScale2();
  }

  public void decreaseHorizontalScale() {
    decreaseScale2();
  }

  @Override
  public void installOn(WaveDataWidget waveDataWidget, boolean isDefaultTool) {
    // Installing as the default tool throws. The interface's default installOn is not called.
    if (isDefaultTool) {
      throw new IllegalArgumentException("This tool cannot be default tool");
    }
    // install on curve group
    waveDataWidget
        .getCurveGroup()
        .mmPerYProperty()
        .bind(
            Bindings.createDoubleBinding(
                () -> {
                  // A null amplitude selection makes the curve group's mm-per-Y 0.0.
                  EWaveWidgetAmplitude amplitude = selectedScale1Property().get();
                  return amplitude == null ? 0.0 : amplitude.getAmplitude();
                },
                selectedScale1Property()));
    waveDataWidget
        .getCurveGroup()
        .mmPerSecondProperty()
        .bind(
            Bindings.createDoubleBinding(
                () -> {
                  // A null speed selection makes mm-per-second 0.0.
                  EWaveWidgetSpeed speed = selectedScale2Property().get();
                  return speed == null ? 0.0 : speed.getSpeed();
                },
                selectedScale2Property()));
  }

  @Override
  public void uninstallFrom(WaveDataWidget waveDataWidget) {
    // Unbinding keeps the last bound values on the curve group; they are not reset.
    waveDataWidget.getCurveGroup().mmPerYProperty().unbind();
    waveDataWidget.getCurveGroup().mmPerSecondProperty().unbind();
  }
}
