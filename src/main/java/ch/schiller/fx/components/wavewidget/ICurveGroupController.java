package ch.schiller.fx.components.wavewidget;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;

import javafx.beans.property.ObjectProperty;

/**
 * Interface definition for a controller for the {@link ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer}.
 * The task of this controller is to feed sample data to the CurveGroup
 *
 */
public interface ICurveGroupController
{
  /**
   * Sets the sample data for the layer
   */
  void setSampleData(IImmutableSampleList2D sampleData);

  /**
   * Current data as a mutable list view, or null when none has been set.
   */
  ISampleList2D getSampleData();

  /**
   * Sample data property
   */
  ObjectProperty<IImmutableSampleList2D> sampleDataProperty();

  /**
   * Updates the data in the layer
   */
  void updateData();

  /**
   * Disposes the object. Afterwards calls to the object will result in an {@link IllegalStateException}
   */
  void dispose();

  /**
   * Returns whether the dataController is already disposed
   */
  boolean isDisposed();
}
