/*
 * Dialog for entering a new systolic/diastolic pair or editing one from an event. Both fields
 * accept whole numbers from 0 to 300 and share one ValidationSupport. OK stays disabled until both
 * validated values are present, systolic exceeds diastolic, and at least one value differs from
 * the event's. For DEVICE_NIBP events the fields are locked at their original values, so OK can
 * never become enabled and only Delete or Cancel remain.
 */
package ch.schiller.fx.components.dialog;

import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.pdms.model.event.NIBPEvent;
import ch.schiller.fx.components.NumberTextField;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.ui.FTDialog;

import java.math.BigDecimal;
import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

import javax.annotation.Nullable;

import org.controlsfx.validation.ValidationSupport;

/**
 * A dialog to input systolic and diastolic blood pressure.
 */
public class BloodPressureDialog extends FTDialog {

  private final NumberTextField systolicBP;
  private final NumberTextField diastolicBP;
  /**
   * Null for a new event, so any valid pair counts as a change in isOkButtonDisabled.
   */
  private final Integer origSystolicBP;
  private final Integer origDiastolicBP;

  /**
   * Creates the dialog.
   *
   * @param editedNIBPEvent edited NIBP event, may be null if a new event is to be created.
   * @param canDelete       true to show a delete button
   */
  public BloodPressureDialog(@Nullable NIBPEvent editedNIBPEvent, boolean canDelete) {
    super(getTitleString(editedNIBPEvent), SchillerIconViewFactory.createGlyph(ESchillerIcon.BLOOD_PRESSURE),
          "BloodPressureDialog");

    ValidationSupport support = new ValidationSupport();

    Label systolicLabel = new Label(I18N.translate(BloodPressureDialog.class, "BloodPressureDialog.Systolic"));
    Label diastolicLabel = new Label(I18N.translate(BloodPressureDialog.class, "BloodPressureDialog.Diastolic"));
    Label systolicUnit = new Label(I18N.translate(BloodPressureDialog.class, "BloodPressureDialog.MMHG"));
    Label diastolicUnit = new Label(I18N.translate(BloodPressureDialog.class, "BloodPressureDialog.MMHG"));

    systolicBP = new NumberTextField(support, true, 3);
    systolicBP.setId("SystolicBPTextField");
    // No fractions are allowed, so the validated text can be read with Integer.valueOf in the
    // getters.
    systolicBP.setMaxFractionsAllowed(0);
    systolicBP.setLowerLimit(BigDecimal.valueOf(0));
    systolicBP.setUpperLimit(BigDecimal.valueOf(300));
    // A null text leaves the field empty when a new event is created.
    systolicBP.setText(editedNIBPEvent == null ? null : String.valueOf(editedNIBPEvent.getSystolic()));
    // Values measured by a device cannot be edited, only viewed or deleted.
    systolicBP.setDisable(editedNIBPEvent != null && editedNIBPEvent.getEventType() == EEventType.DEVICE_NIBP);
    diastolicBP = new NumberTextField(support, true, 3);
    diastolicBP.setId("DiastolicBPTextField");
    diastolicBP.setMaxFractionsAllowed(0);
    diastolicBP.setLowerLimit(BigDecimal.valueOf(0));
    diastolicBP.setUpperLimit(BigDecimal.valueOf(300));
    diastolicBP.setText(editedNIBPEvent == null ? null : String.valueOf(editedNIBPEvent.getDiastolic()));
    diastolicBP.setDisable(editedNIBPEvent != null && editedNIBPEvent.getEventType() == EEventType.DEVICE_NIBP);

    origSystolicBP = editedNIBPEvent == null ? null : editedNIBPEvent.getSystolic();
    origDiastolicBP = editedNIBPEvent == null ? null : editedNIBPEvent.getDiastolic();

    systolicLabel.setLabelFor(systolicBP);
    systolicLabel.getStyleClass().add("input-label");
    diastolicLabel.setLabelFor(diastolicBP);
    diastolicLabel.getStyleClass().add("input-label");
    systolicBP.getStyleClass().add("input-field");
    diastolicBP.getStyleClass().add("input-field");

    GridPane grid = new GridPane();
    grid.getStyleClass().add("gridpane");
    grid.addRow(0, systolicLabel, systolicBP, systolicUnit);
    grid.addRow(1, diastolicLabel, diastolicBP, diastolicUnit);
    getDialogPane().getStyleClass().add("bloodpressure-dialog");
    getDialogPane().setContent(grid);

    if (canDelete) {
      ButtonType delButton = new ButtonType(I18N.translate(BloodPressureDialog.class,
                                                           "BloodPressureDialog.Delete"), ButtonBar.ButtonData.OTHER);
      addButton(delButton, "DeleteButton");
    }

    ButtonType okButton = new ButtonType(I18N.translate(BloodPressureDialog.class, "BloodPressureDialog.Ok"),
                                         ButtonBar.ButtonData.OK_DONE);

    addButton(okButton, "OkButton");
    // The binding is recomputed whenever either validated text changes, and isOkButtonDisabled
    // then re-reads both values.
    getDialogPane().lookupButton(okButton).disableProperty().bind(
        Bindings.createBooleanBinding(() -> isOkButtonDisabled(), diastolicBP.validatedTextProperty(),
                                     systolicBP.validatedTextProperty()));

    ButtonType cancelButton = new ButtonType(I18N.translate(BloodPressureDialog.class, "BloodPressureDialog.Cancel"),
                                             ButtonBar.ButtonData.CANCEL_CLOSE);

    addButton(cancelButton, "CancelButton");
    // Puts the cursor in the systolic field as soon as the dialog is shown.
    setOnShown(e -> systolicBP.requestFocus());

  }

  /**
   * Returns the systolic blood pressure
   *
   * @return the systolic blood pressure
   */
  public Integer getSystolicBP() {
    // Call only after OK: OK is enabled only when this text is non-blank, and blank text would
    // make Integer.valueOf throw NumberFormatException.
    return Integer.valueOf(systolicBP.validatedTextProperty().get());
  }

  /**
   * Returns the diastolic blood pressure
   *
   * @return the diastolic blood pressure
   */
  public Integer getDiastolicBP() {
    // Same precondition as getSystolicBP: read only after the dialog closed with OK.
    return Integer.valueOf(diastolicBP.validatedTextProperty().get());
  }

  /**
   * No event gives the add title, MANUAL_NIBP gives the edit title, and every other type, such as
   * DEVICE_NIBP, gives the delete title.
   */
  private static String getTitleString(@Nullable NIBPEvent editedNIBPEvent) {
    if (editedNIBPEvent == null) {
      return I18N.translate(BloodPressureDialog.class, "BloodPressureDialog.Add.Title");
    } else if (editedNIBPEvent.getEventType() == EEventType.MANUAL_NIBP) {
      return I18N.translate(BloodPressureDialog.class, "BloodPressureDialog.Edit.Title");
    } else {
      return I18N.translate(BloodPressureDialog.class, "BloodPressureDialog.Delete.Title");
    }
  }

  private boolean isOkButtonDisabled() {
    String validatedSystolic = systolicBP.validatedTextProperty().get();
    String validatedDiastolic = diastolicBP.validatedTextProperty().get();

    if (!Strings.isBlank(validatedSystolic) && !Strings.isBlank(validatedDiastolic)) {
      // Systolic must be strictly greater than diastolic: 80 over 120, or 90 over 90, keeps OK
      // disabled.
      if (Integer.parseInt(validatedSystolic) <= Integer.parseInt(validatedDiastolic)) {
        return true;
      } else {
        Integer sys = Integer.valueOf(validatedSystolic);
        Integer dia = Integer.valueOf(validatedDiastolic);

        // Unchanged values keep OK disabled: editing 120/80 and leaving it disables OK, while
        // 125/80 enables it.
        return Objects.equals(sys, origSystolicBP) && Objects.equals(dia, origDiastolicBP);
      }
    } else {
      // Either field blank or not yet valid disables OK.
      return true;
    }
  }
}
