/*
 * Lists electrode positions in a grid, one row per position. Each row has an ElectrodeView in the
 * first column and a wrapping description label in the second. Any change to the observable
 * position list discards all rows and rebuilds them. The coding schema, which defaults to IEC, is
 * bound into every view and label, so a schema change updates the rows without a rebuild. The
 * "empty" pseudo-class follows whether the list is empty, for CSS styling.
 */
package ch.schiller.fx.components.electrode;

import ch.schiller.ecg.EElectrodeCodingSchema;
import ch.schiller.ecg.EElectrodePosition;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.css.PseudoClass;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public final class ElectrodeInfo extends GridPane {

  private final static PseudoClass STYLE_CLASS_EMPTY = PseudoClass.getPseudoClass("empty");

  private final ObservableList<EElectrodePosition> electrodePositions = FXCollections.observableArrayList();
  private final ObjectProperty<EElectrodeCodingSchema> codingSchema = new SimpleObjectProperty<>(EElectrodeCodingSchema.IEC);

  public ElectrodeInfo() {
    getStyleClass().add("electrode-info");
    // The position list starts empty, so the pseudo-class starts set to match it.
    pseudoClassStateChanged(STYLE_CLASS_EMPTY, true);

    electrodePositions.addListener((ListChangeListener<EElectrodePosition>)c -> listChanged());
    // The grid is informational only and ignores mouse events, so clicks reach the nodes beneath
    // it.
    setMouseTransparent(true);
  }

  public ObjectProperty<EElectrodeCodingSchema> codingSchemaProperty() {
    return codingSchema;
  }

  public ObservableList<EElectrodePosition> getElectrodePositions() {
    return electrodePositions;
  }

  /**
   * Rebuilds the whole grid from the current list, whatever kind of change occurred. Row indices
   * follow list order, starting at 0.
   */
  private void listChanged() {
    pseudoClassStateChanged(STYLE_CLASS_EMPTY, electrodePositions.isEmpty());
    getChildren().clear();

    var rowIndex = 0;
    for(var position : electrodePositions) {

      // The current schema is passed to the view and then bound, so the view follows later schema
      // changes as well.
      var electrode = new ElectrodeView(position, codingSchema.get());
      electrode.codingSchemaProperty().bind(codingSchema);
      setHgrow(electrode, Priority.NEVER);
      add(electrode, 0, rowIndex);

      Label positionLabel = new Label();
      // The binding lists codingSchema as a dependency, so the description is recomputed whenever
      // the schema changes.
      positionLabel.textProperty().bind(Bindings.createStringBinding(() -> position.getPositionDescription(codingSchema.get()), codingSchema));
      positionLabel.setWrapText(true);
      // NEGATIVE_INFINITY is Region.USE_PREF_SIZE. It keeps the wrapped label from shrinking below
      // its preferred height, so wrapped lines are not cut off.
      positionLabel.setMinHeight(Double.NEGATIVE_INFINITY);
      // Only the label column takes extra width, so the electrode column stays at the view's own
      // width.
      setHgrow(positionLabel, Priority.ALWAYS);
      add(positionLabel, 1, rowIndex);

      rowIndex++;
    }
  }
}
