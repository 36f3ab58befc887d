/*
 * Builds the screen that unlocks the session of the user already logged in. It has a logo, an
 * optional read-only username row filled from the ISecuritySubject principal, a password field,
 * and buttons to unlock, log out or shut down. Unlock sends the shown username and the typed
 * password to ISecuritySubject.unlock; a failed attempt shows an error dialog and sets no result.
 * Each action that succeeds sets the result to CANCEL, a successful unlock included, so the result
 * does not tell callers which action was taken.
 */
package ch.schiller.ui.accesscontrol;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.security.simple.data.UsernamePasswordToken;
import ch.schiller.security.simple.exception.AuthenticationException;
import ch.schiller.services.IShutdown;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.FTDialog;

import javafx.beans.binding.Bindings;
import javafx.geometry.HPos;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class UnlockDialog extends FTDialog {

    /**
     * showUsername only controls whether the username row is displayed; the field is filled either
     * way and its text is sent with every unlock request. shutdownKey is the key that triggers
     * shutdown when pressed anywhere in the pane.
     */
    public UnlockDialog(boolean showUsername, KeyCode shutdownKey) {
        super(null, null, "UnlockDialog");

        getDialogPane().getStyleClass().add("unlock-pane");

        final Label usernameLabel = new Label(I18N.translate(UnlockDialog.class, "UnlockPane.Username"));
        usernameLabel.getStyleClass().add("username-label");
        final Label passwordLabel = new Label(I18N.translate(UnlockDialog.class, "UnlockPane.Password"));
        final TextField usernameTextField = new TextField();
        usernameTextField.setId("UsernameTextField");
        // Disabled so the name cannot be edited: only the current principal can unlock.
        usernameTextField.setDisable(true);
        usernameTextField.setText(ServiceLookup.lookup(ISecuritySubject.class).getPrincipal());
        final PasswordField passwordField = new PasswordField();
        passwordField.setId("PasswordTextField");
        final ImageView logo = new ImageView(getClass().getResource("/ch/schiller/ui/accesscontrol/loginlogo.png").toExternalForm());

        final GridPane inputGrid = new GridPane();
        inputGrid.getStyleClass().add("gridpane");
        // Labels sit right-aligned in a first column that does not grow, while the fields take up
        // the remaining width.
        final ColumnConstraints col1 = new ColumnConstraints();
        final ColumnConstraints col2 = new ColumnConstraints();
        col1.setHgrow(Priority.NEVER);
        col1.setHalignment(HPos.RIGHT);
        col2.setHgrow(Priority.ALWAYS);
        col2.setHalignment(HPos.LEFT);
        inputGrid.getColumnConstraints().addAll(col1, col2);
        if (showUsername) {
            inputGrid.addRow(0, usernameLabel, usernameTextField);
            inputGrid.addRow(1, passwordLabel, passwordField);
        } else {
            inputGrid.addRow(0, passwordLabel, passwordField);
        }

        final Button logoutButton = new Button(I18N.translate(UnlockDialog.class, "UnlockPane.LogoutButton"));
        logoutButton.setId("LogoutButton");
        logoutButton.setPrefWidth(Integer.MAX_VALUE);
        logoutButton.setOnAction(event -> {
            setResult(ButtonType.CANCEL);
            ServiceLookup.lookup(ISecuritySubject.class).logout();
        });
        final Button unlockButton = new Button(I18N.translate(UnlockDialog.class, "UnlockPane.UnlockButton"));
        unlockButton.setId("UnlockButton");
        if (showUsername) {
            // With the username shown, Unlock needs both fields to be non-empty; since the
            // username is prefilled and read-only, in practice it waits for the password unless
            // the principal is empty.
            unlockButton.disableProperty().bind(usernameTextField.textProperty().isEmpty().or(passwordField.textProperty().isEmpty()));
        } else {
            unlockButton.disableProperty().bind(passwordField.textProperty().isEmpty());
        }
        unlockButton.setPrefWidth(Integer.MAX_VALUE);
        // As the default button it also fires on Enter, so typing the password and pressing Enter
        // unlocks.
        unlockButton.setDefaultButton(true);
        unlockButton.setOnAction(event -> {
            try {
                ServiceLookup.lookup(ISecuritySubject.class).unlock(new UsernamePasswordToken(usernameTextField.getText(), passwordField.getText()));
                // Reached only when unlock throws nothing; a rejected password jumps to the error
                // dialog and leaves the result unset.
                setResult(ButtonType.CANCEL);
            } catch (AuthenticationException ex) {
                Dialogs.showError(I18N.translate(UnlockDialog.class, "UnlockPane.LoginFailed"),
                        I18N.translate(UnlockDialog.class, "UnlockPane.WrongPassword"), "UnlockFailedDialog");
            }

        });
        final Button exitButton = new Button(I18N.translate(UnlockDialog.class, "UnlockPane.ShutdownButton"));
        exitButton.setId("UnlockPaneExitButton");
        exitButton.setPrefWidth(Integer.MAX_VALUE);
        exitButton.setOnAction(event -> {
            setResult(ButtonType.CANCEL);
            ServiceLookup.lookup(IShutdown.class).shutdown(true);
        });

        final GridPane buttonGrid = new GridPane();
        buttonGrid.getStyleClass().add("gridpane");
        final ColumnConstraints buttonCol1 = new ColumnConstraints();
        final ColumnConstraints buttonCol2 = new ColumnConstraints();
        buttonCol1.setHgrow(Priority.ALWAYS);
        buttonCol2.setHgrow(Priority.ALWAYS);
        buttonGrid.addRow(0, unlockButton, logoutButton, exitButton);
        buttonGrid.getColumnConstraints().addAll(buttonCol1, buttonCol2);
        // Caps the button row at the wider of the two input fields so the buttons line up with the
        // fields above them.
        buttonGrid.maxWidthProperty().bind(Bindings.max(usernameTextField.widthProperty(), passwordField.widthProperty()));

        final BorderPane bottomPane = new BorderPane(null, null, buttonGrid, null, null);
        getDialogPane().setContent(new VBox(logo, inputGrid, bottomPane));

        // An event filter runs before the focused control handles the key, so the shutdown key
        // works even while the password field has focus; the event is not consumed.
        getDialogPane().addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if (event.getCode() == shutdownKey) {
                setResult(ButtonType.CANCEL);
                ServiceLookup.lookup(IShutdown.class).shutdown(true);
            }
        });
    }

}
