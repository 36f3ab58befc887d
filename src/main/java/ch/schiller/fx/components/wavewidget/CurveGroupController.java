/*
 * Abstract base that holds the sample data for one CurveGroupLayer and calls the subclass's
 * updateData whenever something that affects the displayed samples changes: the layer's bounds,
 * its mm-per-second scale, its curve layer layout or that layout's curve layers, and the sample
 * data itself. The layout listener moves the curve-layer listener from the old layout to the new
 * one. After dispose, sampleDataProperty, setSampleData, getSampleData and getCurveGroup throw
 * IllegalStateException, and the layer reference is dropped.
 */
package ch.schiller.fx.components.wavewidget;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.ICurveLayerLayout;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;

import javax.annotation.Nonnull;

/**
 * Base class for the data controller of a curvegroup. The controller makes sample data available for the
 * curvegroup.
 *
 */
public abstract class CurveGroupController implements ICurveGroupController
{
  //--------------------------------------------
  // Properties
  //--------------------------------------------
  /**
   * The sample data available for the layer
   */
  private final ObjectProperty<IImmutableSampleList2D> sampleData = new SimpleObjectProperty<>();

  /**
   * The attached curvegroup
   */
  private CurveGroupLayer curveGroupLayer;

  /**
   * Internal store whether the controller is disposed
   */
  private boolean isDisposed = false;

  //--------------------------------------------
  // Listeners
  //--------------------------------------------
  private final InvalidationListener ecgLayersListener = new InvalidationListener()
  {
    @Override
    public void invalidated(Observable observable)
    {
      updateData();
    }
  };

  private final ChangeListener<Object> updateListener = (observable, oldValue, newValue) -> updateData();

  private final ChangeListener<ICurveLayerLayout> layoutListener = (observable, oldValue, newValue) -> {
    // updateData runs before the curve-layer listener is moved, and the layer's property already
    // holds the new layout; afterwards the old layout's list stops triggering updates.
    updateData();

    if (oldValue != null) {
      oldValue.getEcgCurveLayers()
              .removeListener(ecgLayersListener);
    }

    if (newValue != null) {
      newValue.getEcgCurveLayers()
              .addListener(ecgLayersListener);
    }

  };

  //--------------------------------------------
  // Constructor
  //--------------------------------------------
  public CurveGroupController(@Nonnull CurveGroupLayer curveGroupLayer)
  {
    this.curveGroupLayer = curveGroupLayer;

    // Every change that affects which samples fit into the group triggers updateData. A change
    // listener runs after the layer's own, so the curve layers are laid out already.
    curveGroupLayer.boundsProperty().addListener(updateListener);
    curveGroupLayer.mmPerSecondProperty().addListener(updateListener);
    curveGroupLayer.curveLayerLayoutProperty().addListener(layoutListener);

    // The layout present at construction is hooked here because layoutListener only fires on later
    // changes; a null layout at this point would throw.
    curveGroupLayer.getCurveLayerLayout().getEcgCurveLayers().addListener(ecgLayersListener);
    sampleData.addListener((InvalidationListener) e -> updateData());
  }

  //--------------------------------------------
  // Methods
  //--------------------------------------------
  /**
   * {@inheritDoc}
   */
  @Override
  public ObjectProperty<IImmutableSampleList2D> sampleDataProperty()
  {
    verifyNotDisposed();
    return sampleData;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setSampleData(IImmutableSampleList2D sampleData)
  {
    verifyNotDisposed();
    this.sampleData.set(sampleData);
  }

  @Override
  public ISampleList2D getSampleData()
  {
    verifyNotDisposed();
    return sampleData.get();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean isDisposed()
  {
    return isDisposed;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void dispose()
  {
    isDisposed = true;
    if (curveGroupLayer != null) {
      curveGroupLayer.boundsProperty().removeListener(updateListener);
      curveGroupLayer.mmPerSecondProperty().removeListener(updateListener);
      curveGroupLayer.curveLayerLayoutProperty().removeListener(layoutListener);
      // The layout may be null by now, so the curve-layer listener is removed only when a layout
      // is present.
      if (curveGroupLayer.getCurveLayerLayout() != null) {
        curveGroupLayer.getCurveLayerLayout().getEcgCurveLayers().removeListener(ecgLayersListener);
      }
    }
    curveGroupLayer = null;
    // Unbinding comes first because setting a bound JavaFX property throws; clearing the value
    // then releases the sample list.
    sampleData.unbind();
    sampleData.set(null);
  }

  protected final CurveGroupLayer getCurveGroup()
  {
    verifyNotDisposed();
    return curveGroupLayer;
  }

  private void verifyNotDisposed()
  {
    if (isDisposed()) {
      throw new IllegalStateException("The datacontroller is already disposed!");
    }
  }

  protected final void updateMetaDataInfo()
  {
    // Passes the current samples' metadata to the layer, or null when there are no samples.
    curveGroupLayer.setMetaData(getSampleData() != null ? getSampleData().getMetaData() : null);
  }
}
