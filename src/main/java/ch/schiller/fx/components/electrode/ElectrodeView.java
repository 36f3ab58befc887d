/*
 * A control that holds an electrode position and a coding schema as observable properties. It
 * leaves all drawing to ElectrodeSkin, which redraws whenever either property changes. A null
 * position makes the skin draw nothing.
 */
package ch.schiller.fx.components.electrode;

import ch.schiller.ecg.EElectrodeCodingSchema;
import ch.schiller.ecg.EElectrodePosition;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

public class ElectrodeView extends Control {

  private final ObjectProperty<EElectrodeCodingSchema> codingSchema;
  private final ObjectProperty<EElectrodePosition> electrodePosition;

  /**
   * The given values become the initial property values. ElectrodeInfo binds the schema property
   * afterwards, so calling setCodingSchema on a bound view throws.
   */
  public ElectrodeView(EElectrodePosition electrodePosition, EElectrodeCodingSchema codingSchema) {
    this.electrodePosition = new SimpleObjectProperty<>(electrodePosition);
    this.codingSchema = new SimpleObjectProperty<>(codingSchema);

    getStyleClass().add("electrode-view");
  }

  /**
   * The default skin is ElectrodeSkin, which registers its listeners on this control's properties
   * and size.
   */
  @Override
  protected Skin<?> createDefaultSkin() {
    return new ElectrodeSkin(this);
  }

  public EElectrodePosition getElectrodePosition() {
    return electrodePosition.getValue();
  }

  public void setElectrodePosition(EElectrodePosition electrodePosition) {
    this.electrodePosition.setValue(electrodePosition);
  }


  public ObjectProperty<EElectrodePosition> electrodePositionProperty() {
    return electrodePosition;
  }

  public EElectrodeCodingSchema getCodingSchema() {
    return codingSchema.getValue();
  }

  public void setCodingSchema(EElectrodeCodingSchema codingSchema) {
    this.codingSchema.setValue(codingSchema);
  }

  public ObjectProperty<EElectrodeCodingSchema> codingSchemaProperty() {
    return codingSchema;
  }
}
