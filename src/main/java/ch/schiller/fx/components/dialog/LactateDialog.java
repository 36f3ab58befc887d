package ch.schiller.fx.components.dialog;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.pdms.model.event.LactateEvent;
import ch.schiller.fx.components.NumberTextField;
import ch.schiller.fx.components.converter.BigDecimalConverter;
import ch.schiller.fx.components.converter.DurationConverter;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.ui.FTDialog;

import java.math.BigDecimal;
import java.time.Duration;

import javafx.application.Platform;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

import org.controlsfx.validation.ValidationSupport;

/**
 * A dialog to add/edit lactate values
 */
public final class LactateDialog extends FTDialog {

  private final NumberTextField lactateField;
  private final TextField descriptionField;

  /**
   * Used both to prefill the field and to parse it back in getLactate, so showing and reading the
   * value use the same pattern.
   */
  private final BigDecimalConverter bigDecimalConverter = new BigDecimalConverter("#0.#");


  /**
   * Creates the dialog.
   *
   * @param canDelete true to show a delete button
   * @param initValue the {@link LactateEvent} to be edited.
   */
  public LactateDialog(boolean canDelete, LactateEvent initValue) {
    // The title is null and the header text below is used instead. initValue is dereferenced at
    // once, so it must not be null even when a new value is added.
    super(null, ESchillerIcon.BLOOD_DROP.createIconLabel(), "LactateDialog");

    // The event timestamp is read as milliseconds and formatted as a duration for the header.
    setHeaderText(I18N.translate(LactateDialog.class, "LactateDialog.Title", new DurationConverter()
        .toString(Duration.ofMillis(initValue.getTimestamp()))));

    ValidationSupport support = new ValidationSupport();

    lactateField = new NumberTextField(support, true, 4);
    lactateField.setId("LactateNumberTextField");
    lactateField.getStyleClass().add("input-field");
    // One decimal between 0 and 20, e.g. 2.5 is accepted, while 2.55 or 21 is not.
    lactateField.setMaxFractionsAllowed(1);
    lactateField.setLowerLimit(BigDecimal.valueOf(0));
    lactateField.setUpperLimit(BigDecimal.valueOf(20));
    // A null measurement leaves the field empty.
    lactateField.setText(
        initValue.getConvertedLactateMeasurement() == null ? null : bigDecimalConverter.toString(initValue.getConvertedLactateMeasurement()));

    Label lactateLabel = new Label(I18N.translate(LactateDialog.class, "LactateDialog.Lactate.Text"));
    lactateLabel.getStyleClass().add("input-label");
    lactateLabel.setLabelFor(lactateField);
    Label lactateUnit = new Label(I18N.translate(LactateDialog.class, "LactateDialog.Lactate.Unit"));

    descriptionField = new TextField();
    descriptionField.setId("LactateDescriptionTextField");
    descriptionField.getStyleClass().add("input-field");
    descriptionField.setText(initValue.getDescription());

    Label descriptionLabel = new Label(I18N.translate(LactateDialog.class, "LactateDialog.Description.Text"));
    descriptionLabel.getStyleClass().add("input-label");
    descriptionLabel.setLabelFor(descriptionField);

    GridPane grid = new GridPane();
    grid.getStyleClass().add("gridpane");
    grid.addRow(0, lactateLabel, lactateField, lactateUnit);
    grid.addRow(1, descriptionLabel, descriptionField);
    getDialogPane().getStyleClass().add("lactate-dialog");
    getDialogPane().setContent(grid);

    if (canDelete) {
      ButtonType delButton = new ButtonType(I18N.translate(LactateDialog.class,
                                                           "LactateDialog.Delete"), ButtonBar.ButtonData.OTHER);
      addButton(delButton, "DeleteButton");
    }

    ButtonType okButton = new ButtonType(I18N.translate(LactateDialog.class, "LactateDialog.Ok"),
                                         ButtonBar.ButtonData.OK_DONE);

    addButton(okButton, "OkButton");
    // Only OK depends on the validated value; Next, Delete and Cancel stay enabled with an empty
    // field.
    getDialogPane().lookupButton(okButton).disableProperty().bind(lactateField.validatedTextProperty().isEmpty());

    ButtonType nextButton = new ButtonType(I18N.translate(LactateDialog.class, "LactateDialog.Next"),
                                           ButtonBar.ButtonData.NEXT_FORWARD);

    addButton(nextButton, "NextButton");

    ButtonType cancelButton = new ButtonType(I18N.translate(LactateDialog.class, "LactateDialog.Cancel"),
                                             ButtonBar.ButtonData.CANCEL_CLOSE);

    addButton(cancelButton, "CancelButton");
    // The focus request is deferred with runLater instead of being made directly inside the shown
    // handler.
    setOnShown(e -> Platform.runLater(() -> lactateField.requestFocus()));
  }

  /**
   * Returns the lactate value
   *
   * @return the lactate value multiplied by 100, or -1 if no value was entered
   */
  public Short getLactate() {
    // The field can still be empty when the dialog was closed with Next, Delete or Cancel, since
    // only OK is bound to the validated text.
    BigDecimal value = bigDecimalConverter.fromString(lactateField.validatedTextProperty().get());
    if (value == null) {
      // -1 marks a missing lactate value
      return -1;
    }

    // Scales to hundredths, e.g. 2.5 becomes 250 and the upper limit 20 becomes 2000, which fits
    // in a short.
    return value.multiply(BigDecimal.valueOf(100)).shortValue();
  }

  /**
   * Returns the description
   *
   * @return the description
   */
  public String getDescription() {
    // Raw field text, not validated, possibly empty.
    return descriptionField.getText();
  }
}
