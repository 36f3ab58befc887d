package ch.schiller.ui;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconView;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.services.IShutdown;
import ch.schiller.usermanagement.model.EDeviceAccessMode;

import java.util.Optional;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

/**
 * Shutdowns the application by pressing a keyboard button.
 * <p>
 * This class uses an event filter for this purpose. After installing this to a stage by calling one of the
 * install() methods any key pressed will be analyzed using this event filter. If the shutdown key was pressed, this
 * program logs out the current user or shuts down the application.
 */
public final class ShutdownHandler {

  /**
   * Compared with KeyEvent.getCode() by identity, so only this exact key triggers the handler.
   */
  private final KeyCode shutdownKey;

  /**
   * Stays None unless the three-argument install binds it, and None always leads to the plain
   * shutdown dialog.
   */
  private final ObjectProperty<EDeviceAccessMode> accessMode = new SimpleObjectProperty<>(EDeviceAccessMode.None);
  private final ObjectProperty<Boolean> deviceLoginActive = new SimpleObjectProperty<>(Boolean.FALSE);

  /**
   * Recreated by every showLogoutDialog call; showShutdownDialog() matches the result against it
   * by identity.
   */
  private ButtonType shutdownButton;

  /**
   * True while a dialog from showShutdownDialog() is open, so another shutdown key press reaching
   * the stage filter shuts down at once instead of opening a second dialog.
   */
  private boolean shutdownDialogShown;
  private Stage owner;

  /**
   * Creates a new shutdown handler.
   * 
   * @param shutdownKey
   *          the key to shutdown the device.
   */
  public ShutdownHandler(KeyCode shutdownKey) {
    this.shutdownKey = shutdownKey;
  }

  /**
   * Installs the shutdown filter into the specified stage.
   * 
   * @param stage
   *          the stage.
   */
  public void install(Stage stage) {
    stage.addEventFilter(KeyEvent.KEY_PRESSED, this::keyPressed);
    // Parent for the shutdown confirmation dialog; while null, that dialog is shown without an
    // owner.
    owner = stage;
  }

  /**
   * Installs the filter into the specified stage.
   * 
   * @param stage
   *          the stage to install.
   * @param accessMode
   *          the access mode of the device.
   * @param deviceLoginActive
   *          flag whether device login is active (and therefore the login button of the application status bar is
   *          enabled).
   */
  public void install(Stage stage, ReadOnlyObjectProperty<EDeviceAccessMode> accessMode, ReadOnlyObjectProperty<Boolean> deviceLoginActive) {
    stage.addEventFilter(KeyEvent.KEY_PRESSED, this::keyPressed);
    // Bound, so later changes of the given properties are seen at the next key press; binding
    // again replaces the previous binding.
    this.accessMode.bind(accessMode);
    this.deviceLoginActive.bind(deviceLoginActive);
  }

  private void keyPressed(KeyEvent event) {
    if (event.getCode() == shutdownKey) {
      if (!shutdownDialogShown) {
        showShutdownDialog();
      } else {
        shutdown();
      }
      // Consumed in both branches so the shutdown key never reaches the focused control.
      event.consume();
    }
  }

  private void showShutdownDialog() {
    try {
      shutdownDialogShown = true;
      // Plain shutdown confirmation when there is no access control, in Basic mode without device
      // login, or when nobody is authenticated; otherwise shutdown or logout is offered. The
      // security subject is looked up only if the first two checks fail.
      if (accessMode.get() == EDeviceAccessMode.None
          || (accessMode.get() == EDeviceAccessMode.Basic && !deviceLoginActive.get())
          || !ServiceLookup.lookup(ISecuritySubject.class).isAuthenticated()) {
        if (showShutdownDialog(shutdownKey)) {
          shutdown();
        }
      } else {
        Optional<ButtonType> result = showLogoutDialog(shutdownKey);
        // Identity check against the button created by the showLogoutDialog call just made.
        if (result.isPresent() && result.get() == shutdownButton) {
          shutdown();
        } else if (result.isPresent() && result.get().getButtonData() == ButtonData.YES) {
          ServiceLookup.lookup(ISecuritySubject.class).logout();
        }
      }
    } finally {
      // Reset in finally so an exception from a dialog or a lookup does not leave later key
      // presses shutting down directly.
      shutdownDialogShown = false;
    }
  }

  /**
   * Shuts down the device.
   */
  public void shutdown() {
    ServiceLookup.lookup(IShutdown.class).shutdown(false);
  }

  /**
   * Shows a dialog for confirming shutdown.
   * 
   * @param shutdownKey
   *          the shutdown key.
   * @return true if the user confirmed the dialog, otherwise false.
   */
  public boolean showShutdownDialog(KeyCode shutdownKey) {
    FTDialog alert = Dialogs.createConfirmationDialog(I18N.translate(ShutdownHandler.class, "shutdown.dialog.header.text"), 
                                                     I18N.translate(ShutdownHandler.class, "shutdown.dialog.content.text"), 
                                                     "ConfirmShutdownDialog");

    // Replaces the dialog content with a label that wraps long text.
    Label lbl = new Label(I18N.translate(ShutdownHandler.class, "shutdown.dialog.content.text"));
    lbl.setWrapText(true);
    lbl.setFocusTraversable(true);
    if (owner != null) {
      alert.initOwner(owner);
    }
    alert.getDialogPane().setContent(lbl);
    // Double.NEGATIVE_INFINITY is Region.USE_PREF_SIZE, so the pane keeps its preferred height and
    // wrapped text is not cut off.
    alert.getDialogPane().setMinHeight(Double.NEGATIVE_INFINITY);
    // Pressing the shutdown key again inside the dialog confirms it, so two presses shut down.
    alert.getDialogPane().addEventFilter(KeyEvent.KEY_PRESSED, event -> {
      if (event.getCode() == shutdownKey) {
        alert.setResult(ButtonType.YES);
        alert.close();
      }
    });
    // A dialog closed without a result counts as NO.
    return alert.showAndWait().map(ButtonType::getButtonData).orElse(ButtonData.NO) == ButtonData.YES;
  }

  /**
   * Shows a dialog for logout or shutdown confirmation.
   * 
   * @param shutdownKey
   *          the shutdown key.
   * @return the button type chosen by the user: the shutdown button, the logout button (button data YES) or the cancel
   *         button; empty if the dialog was closed without a result.
   */
  public Optional<ButtonType> showLogoutDialog(KeyCode shutdownKey) {
    FTDialog dialog = new FTDialog(I18N.translate(ShutdownHandler.class, "logout.dialog.header.text"),
                                   I18N.translate(ShutdownHandler.class, "logout.dialog.content.text"),
                                   Alert.AlertType.INFORMATION, "ConfirmLogoutDialog");

    Label lbl = new Label(I18N.translate(ShutdownHandler.class, "shutdown.dialog.content.text"));
    lbl.setWrapText(true);
    lbl.setFocusTraversable(true);

    // Without ButtonData this button gets OTHER, so the caller can tell it apart only by identity,
    // which is why it is kept in a field.
    shutdownButton = new ButtonType(I18N.translate(ShutdownHandler.class, "ShutdownHandler.LogoutDialog.Shutdown"));
    ButtonType logout = new ButtonType(I18N.translate(ShutdownHandler.class, "ShutdownHandler.LogoutDialog.Logout"), ButtonData.YES);
    ButtonType cancel = new ButtonType(I18N.translate(ShutdownHandler.class, "Dialogs.ConfirmDialog.Cancel"), ButtonData.CANCEL_CLOSE);
    dialog.getDialogPane().setContent(lbl);
    dialog.getDialogPane().setMinHeight(Double.NEGATIVE_INFINITY);
    dialog.addButton(shutdownButton, "ShutdownButton");
    dialog.addButton(logout, "LogoutButton");
    dialog.addButton(cancel, "CancelButton");

    // The button must be added before it can be looked up; lookupButton returns the Node created
    // for that ButtonType.
    Button nodeForButton = (Button) dialog.getDialogPane().lookupButton(shutdownButton);
    nodeForButton.setGraphic(new SchillerIconView(ESchillerIcon.POWER_OFF));

    // Pressing the shutdown key inside this dialog selects the shutdown button, not logout.
    dialog.getDialogPane().addEventFilter(KeyEvent.KEY_PRESSED, event -> {
      if (event.getCode() == shutdownKey) {
        dialog.setResult(shutdownButton);
        dialog.close();
      }
    });

    return dialog.showAndWait();
  }
}
