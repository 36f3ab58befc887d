/*
 * Builds a confirmation dialog with username and password fields and an optional on-screen
 * keyboard below them. After the user has typed credentials, the caller runs checkUser, which uses
 * the same realm manager for authentication and for the privilege lookup. It reports the outcome
 * both as a balloon and as its boolean result.
 */
package ch.schiller.ui.accesscontrol;

import ch.schiller.commons.I18N;
import ch.schiller.security.simple.data.UsernamePasswordToken;
import ch.schiller.security.simple.exception.AuthenticationException;
import ch.schiller.security.simple.manager.IRealmManager;
import ch.schiller.security.simple.manager.MultipleRealmManager;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.FTDialog;
import ch.schiller.usermanagement.model.EPrivilege;

import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;

/**
 * A confirmation dialog which prompts for the credentials of
 * an administrator. {@link #checkUser()} authenticates the entered
 * credentials and additionally checks that the user has the
 * AdjustSystemSettings privilege; only then the check succeeds.
 */
public class IsUserAdminCheckDialog extends FTDialog {

    /**
     * One manager per dialog, used for both steps of checkUser.
     */
    private final IRealmManager realmManager = new MultipleRealmManager();
    private final TextField user;
    private final PasswordField password;

    public IsUserAdminCheckDialog(Node onScreenKeyboard) {
        super(I18N.translate(IsUserAdminCheckDialog.class, "IsUserAdminCheckDialog.AdminLogin"), null, Alert.AlertType.CONFIRMATION, "AskAdminAccountDialog");

        this.user = new TextField();
        this.user.setId("UsernameTextField");
        this.user.getProperties().put("Text", true);

        this.password = new PasswordField();
        this.password.getProperties().put("Text", true);

        final Label userLabel = new Label(I18N.translate(IsUserAdminCheckDialog.class, "IsUserAdminCheckDialog.User"));
        userLabel.getStyleClass().add("username-label");
        userLabel.setLabelFor(user);
        final Label passwordLabel = new Label(I18N.translate(IsUserAdminCheckDialog.class, "IsUserAdminCheckDialog.Password"));
        passwordLabel.setLabelFor(password);

        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        // A column span of Integer.MAX_VALUE stretches the prompt across every column, so it sits
        // above both the labels and the fields; the keyboard in row 3 is placed the same way.
        grid.add(new Label(I18N.translate(IsUserAdminCheckDialog.class, "IsUserAdminCheckDialog.EnterAdminPassword")), 0, 0, Integer.MAX_VALUE, 1);
        grid.addRow(1, userLabel, user);
        grid.addRow(2, passwordLabel, password);

        if (onScreenKeyboard != null) {
            grid.add(onScreenKeyboard, 0, 3, Integer.MAX_VALUE, 1);
        }

        addButton(ButtonType.OK, "OkButton");
        addButton(ButtonType.CANCEL, "CancelButton");

        getDialogPane().setContent(new StackPane(grid));

        // As a binding, OK is enabled as soon as both fields hold text and disabled again if
        // either one is cleared.
        getDialogPane().lookupButton(ButtonType.OK).disableProperty().bind(
                user.textProperty().isEmpty().or(password.textProperty().isEmpty())
        );
        
        // Focus is requested once the dialog is shown, when the field belongs to a showing window
        // and can take it.
        setOnShown(event -> user.requestFocus());
    }

    /**
     * Reads the current text of the fields. An AuthenticationException means the credentials were
     * rejected: an error balloon is shown and false is returned without any privilege lookup.
     */
    public boolean checkUser() {
        try {
            this.realmManager.getAuthenticationInfo(new UsernamePasswordToken(this.user.getText(), this.password.getText()));
        } catch (AuthenticationException ex) {
            Dialogs.showErrorBalloon(I18N.translate(IsUserAdminCheckDialog.class, "IsUserAdminCheckDialog.LoginFailed"), I18N.translate(IsUserAdminCheckDialog.class, "IsUserAdminCheckDialog.WrongCredentials"));
            return false;
        }
        // Privileges are fetched for the typed username and matched by the privilege's key name
        // against the permission strings. Valid credentials without that privilege still give
        // false, with a different message.
        boolean canAdjustSystem = this.realmManager.getAuthorizationInfo(user.getText()).getPermissions().contains(EPrivilege.AdjustSystemSettings.getKeyName());
        if (canAdjustSystem) {
            Dialogs.showSuccessBalloon(I18N.translate(IsUserAdminCheckDialog.class, "IsUserAdminCheckDialog.LoginSucceeded"), I18N.translate(IsUserAdminCheckDialog.class, "IsUserAdminCheckDialog.AccessControlActivated"));
            return true;
        } else {
            Dialogs.showErrorBalloon(I18N.translate(IsUserAdminCheckDialog.class, "IsUserAdminCheckDialog.LoginFailed"), I18N.translate(IsUserAdminCheckDialog.class, "IsUserAdminCheckDialog.NoAdministratorAccount"));
            return false;
        }
    }

}
