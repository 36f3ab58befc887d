package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.fx.components.canvas.IDrawingLayer;

import javafx.scene.paint.Color;

/**
 * Interface for all layers which are capable of drawing an ECG curve.
 *
 *
 */
public interface IEcgCurveLayer extends IDrawingLayer, ILayerWithBaseLine {

  /**
   * Sets the vertical scale used when drawing the samples.
   */
  void setYResolution(EResolution yResolution);

  void setMmPerY(double mmPerY);

  void setMmPerSecond(double mmPerSecond);

  /**
   * Returns the signal which contains channel definition.
   *
   * @return the signal containing channel definitions.
   */
  ISignal getLead();

  /**
   * Sets the signal.
   *
   * @param lead the signal.
   */
  void setLead(ISignal lead);

  /**
   * Returns the samples holder.
   *
   * @return the samples.
   */
  ISampleList getSamples();

  /**
   * Sets the list containing all samples relating to the {@link ISignal} of
   * this layer.
   *
   * @param samples the samples.
   */
  void setSamples(ISampleList samples);

  /**
   * Returns the x position on the canvas to start with the curve start.
   *
   * @return the x position on the canvas to start with the curve start.
   */
  double getCurveStart();

  /**
   * Returns the width of the curve area.
   *
   * @return the width of the curve area.
   */
  int getCurveWidth();

  /**
   * Returns the width of the name along with the relation to the
   * ledChannelName.
   *
   * @return the width of the name along with the relation to the
   * ledChannelName.
   */
  int getNameWidth();

  /**
   * Horizontal scale: how many pixels one second of signal covers.
   */
  double getPixelPerSecond();

  double getPixelPerY();

  void setSamplingFrequency(SamplingFrequency frequency);

  SamplingFrequency getSamplingFrequency();

  /**
   * Used as the step between a pixel position and a sample index.
   */
  double getSamplesPerPixel();

  void setShowLeadName(boolean show);

  void setLeadColor(Color leadColor);

  /**
   * Converts a horizontal width in pixels into a duration in milliseconds.
   */
  double getPixelInMilliseconds(double pixel);

  void setTitleVAlign(EVerticalAlign vAlign);

}
