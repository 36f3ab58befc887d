package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.ecg.data.ISignal;

/**
 * Factory for new instances of {@link IEcgCurveLayer}s.
 *
 * @param <T> the type of the curve layer.
 */
@FunctionalInterface
public interface ICurveLayerFactory<T extends IEcgCurveLayer> {

  /**
   * Builds a new curve layer showing the given signal.
   */
  T createCurveLayer(ISignal signal);

}
