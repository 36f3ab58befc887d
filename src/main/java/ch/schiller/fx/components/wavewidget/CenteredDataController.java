/*
 * Chooses which slice of the sample data the curve group shows, centering a window as wide as the
 * widest curve layer can display within the full recording.
 */
package ch.schiller.fx.components.wavewidget;

import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.SampleList2DView;
import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;

import java.util.OptionalInt;

/**
 * Controller which positions the samples centered to their visible space. In contrast to the simple controller
 * which would just list the samples from the beginning
 *
 */
public class CenteredDataController extends SimpleDataController
{
  public CenteredDataController(CurveGroupLayer curveGroupLayer)
  {
    super(curveGroupLayer);
  }

  @Override
  protected ISampleList2D createSampleList2DView()
  {
    if (getSampleData() == null || getCurveGroup().getCurveLayerLayout().getEcgCurveLayers().isEmpty()) {
      return null;
    }

    // Per layer, visible samples = width in pixels × sampling rate ÷ pixels per second, truncated
    // to int; e.g. 500 px at 1000 Hz and 100 px/s gives 5000, and the widest layer wins.
    OptionalInt max = getCurveGroup().getCurveLayerLayout().getEcgCurveLayers().stream()
                                     .mapToInt(layer -> (int) (layer.getCurveWidth() * getSampleData().getMetaData()
                                                                                                      .getSamplingFrequency()
                                                                                                      .getHertz() / layer
                                                                 .getPixelPerSecond())).max();

    if (max.isPresent()) {
      int displayedSamples = max.getAsInt();
      // With 8000 samples and a 5000-sample window, start is 1500 and length 5000; with only 3000
      // samples, start clamps to 0 and the length shrinks to 3000, so the view never runs past the
      // end.
      int startIdx = Math.max(0, (getSampleData().getSampleCount() - displayedSamples)/2);
      return new SampleList2DView(getSampleData(), startIdx, Math.min(displayedSamples, getSampleData().getSampleCount() - startIdx));
    } else {
      return null;
    }
  }
}
