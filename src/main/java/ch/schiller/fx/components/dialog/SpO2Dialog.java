/*
 * Shows a dialog that asks for one SpO2 value in percent, with an OK and a Cancel button. The
 * value is read back through getSpO2 after the dialog closes. The single input field accepts whole
 * numbers from 0 to 100. The OK button is enabled only while that field holds a validated value,
 * and getSpO2 parses the same validated text.
 */
package ch.schiller.fx.components.dialog;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.NumberTextField;
import ch.schiller.ui.FTDialog;

import java.math.BigDecimal;

import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

import org.controlsfx.validation.ValidationSupport;

public final class SpO2Dialog extends FTDialog {

  private final NumberTextField spo2Field;

  //---------------------------------------------------------------------------------------------------

  public SpO2Dialog() {
    super(I18N.translate(SpO2Dialog.class, "SpO2Dialog.Title"), null, "SpO2Dialog");

    var validationSupport = new ValidationSupport();

    // Spo2 row
    spo2Field = new NumberTextField(validationSupport, true, 3);
    spo2Field.setId("SPO2NumberTextField");
    spo2Field.getStyleClass().add("input-field");
    // No fraction digits plus the limits 0 and 100 restrict the validated value to whole
    // percentages, to the extent NumberTextField enforces them. An entry such as 98.5 or 101
    // should leave validatedTextProperty empty, which keeps OK disabled.
    spo2Field.setMaxFractionsAllowed(0);
    spo2Field.setLowerLimit(BigDecimal.valueOf(0));
    spo2Field.setUpperLimit(BigDecimal.valueOf(100));

    var spo2Label = new Label(I18N.translate(SpO2Dialog.class, "SpO2Dialog.SpO2.Text"));
    spo2Label.getStyleClass().add("input-label");
    spo2Label.setLabelFor(spo2Field);

    var contentArea = new GridPane();
    contentArea.getStyleClass().add("gridpane");
    // One row holds the label, the input field and a fixed "%" unit label, so the unit is never
    // translated.
    contentArea.addRow(0, spo2Label, spo2Field, new Label("%"));

    getDialogPane().getStyleClass().add("spo2-dialog");
    getDialogPane().setContent(contentArea);

    final ButtonType okButtonType =
        new ButtonType(I18N.translate(SpO2Dialog.class, "SpO2Dialog.Ok"), ButtonBar.ButtonData.OK_DONE);
    addButton(okButtonType, "OkButton");

    // disable ok button while no valid value is entered
    getDialogPane().lookupButton(okButtonType).disableProperty().bind(spo2Field.validatedTextProperty().isEmpty());

    addButton(new ButtonType(I18N.translate(SpO2Dialog.class, "SpO2Dialog.Cancel"), ButtonBar.ButtonData.CANCEL_CLOSE), "CancelButton");

    // Focus is requested once the window is shown, so the user can type straight away without
    // clicking the field first.
    setOnShown(event -> spo2Field.requestFocus());
  }

  //---------------------------------------------------------------------------------------------------

  public Integer getSpO2() {
    // This depends on the OK binding above. While the validated text is empty, Integer.valueOf
    // throws NumberFormatException, so call it only after the dialog was confirmed with OK.
    return Integer.valueOf(spo2Field.validatedTextProperty().get());
  }
}
