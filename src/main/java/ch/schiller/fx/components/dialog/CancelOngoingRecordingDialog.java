/*
 * Confirmation dialog asking whether to discard an ongoing recording, with translated title, text
 * and two buttons. The discard button carries OK_DONE data and the cancel button carries
 * CANCEL_CLOSE data, so a caller can tell the choice from the result's button data.
 */
package ch.schiller.fx.components.dialog;

import ch.schiller.commons.I18N;
import ch.schiller.ui.FTDialog;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;

/** Dialog to confirm stopping/cancelling of an ongoing ecg recording. */
public final class CancelOngoingRecordingDialog extends FTDialog {

  public CancelOngoingRecordingDialog() {

    super(I18N.translate(CancelOngoingRecordingDialog.class, "CancelOngoingRecordingDialog.Title"),
          I18N.translate(CancelOngoingRecordingDialog.class, "CancelOngoingRecordingDialog.Text"),
          Alert.AlertType.CONFIRMATION, "CancelOngoingRecordingDialog");

    ButtonType discardButton = new ButtonType(
        I18N.translate(CancelOngoingRecordingDialog.class, "CancelOngoingRecordingDialog.Discard"),
        ButtonBar.ButtonData.OK_DONE);
    ButtonType cancelButton = new ButtonType(
        I18N.translate(CancelOngoingRecordingDialog.class, "CancelOngoingRecordingDialog.Cancel"),
        ButtonBar.ButtonData.CANCEL_CLOSE);

    addButton(discardButton, "DiscardButton");
    addButton(cancelButton, "CancelButton");
  }
}
