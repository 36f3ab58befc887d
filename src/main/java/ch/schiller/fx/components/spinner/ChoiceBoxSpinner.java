package ch.schiller.fx.components.spinner;

import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Skin;

/**
 * An opinionated ChoiceBox implementation, which uses a Spinner-Skin.
 *
 * @param <T> the type of objects in the spinner
 */
public final class ChoiceBoxSpinner<T> extends ChoiceBox<T>
{

  /**
   * Replaces the inherited ChoiceBox style classes, so choice-box CSS rules no longer match this
   * control.
   */
  public ChoiceBoxSpinner()
  {
    getStyleClass().setAll("choice-box-spinner");
  }

  @Override
  protected Skin<?> createDefaultSkin()
  {
    return new ChoiceBoxSpinnerSkin<>(this);
  }

}
