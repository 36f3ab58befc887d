/*
 * Menu action that runs a subclass's proceed() only after a gate check and, unless skipped, a
 * correct password. A click closes the main menu, then asks executionAllowed(); if that passes,
 * skipPassword() chooses between calling proceed() at once and showing a modal password dialog.
 * The typed text goes to isPasswordValid(), which leads to proceed() on success or to an error
 * dialog on failure, with no second attempt.
 */
package ch.schiller.fx.components;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.FTDialog;
import ch.schiller.ui.mainmenu.MenuAction;

import javafx.application.Platform;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.layout.GridPane;

public abstract class PasswordProtectedAction extends MenuAction
{

	private final ESchillerIcon icon;

	public PasswordProtectedAction(String id, String text, ESchillerIcon icon)
	{
		super(id, text);
		this.icon = icon;
		setGraphic(SchillerIconViewFactory.createGlyph(icon));
		// Every activation of the menu item goes through execute(), so subclasses supply only the
		// hooks declared below.
		setEventHandler(e -> execute());
	}

	private void execute()
	{
		closeMainMenu();
		if (executionAllowed())
		{
			if (skipPassword())
			{
				proceed();
			}
			else
			{
				showPasswordDialog();
			}
		}
	}

	private void showPasswordDialog()
	{
		Label pwLabel = new Label(I18N.translate(PasswordProtectedAction.class, "PasswordProtectedAction.Password"));
		pwLabel.getStyleClass().add("input-label");
		PasswordField pwField = new PasswordField();
		pwField.getStyleClass().add("input-field");
		pwLabel.setLabelFor(pwField);
		GridPane grid = new GridPane();
		grid.getStyleClass().add("gridpane");
		grid.addRow(0, pwLabel, pwField);

		ButtonType cancelButton = new ButtonType(
				I18N.translate(PasswordProtectedAction.class, "PasswordProtectedAction.Dialog.Cancel"), ButtonBar.ButtonData.NO);
		ButtonType unlockButton = new ButtonType(
				I18N.translate(PasswordProtectedAction.class, "PasswordProtectedAction.Dialog.Unlock"), ButtonBar.ButtonData.YES);

		// The dialog asks the factory for its own glyph instead of reusing the menu graphic, since
		// a JavaFX node can have only one parent.
		FTDialog dialog = new FTDialog(I18N.translate(PasswordProtectedAction.class, "PasswordProtectedAction.Dialog.Title"),
				null, SchillerIconViewFactory.createGlyph(icon), "AccessDialog");
		dialog.getDialogPane().getStyleClass().add("password-protection-dialog");
		dialog.getDialogPane().setContent(grid);
		dialog.getDialogPane().getButtonTypes().addAll(cancelButton, unlockButton);
		// Focus is requested through runLater, after the shown handler returns, so the user can
		// type the password right away.
		dialog.setOnShown(e -> Platform.runLater(pwField::requestFocus));

		// Pressing enter in the password field unlocks
		pwField.setOnAction(e -> {
			// Setting the result before closing makes showAndWait report the unlock button, so
			// Enter follows the same path as clicking Unlock.
			dialog.setResult(unlockButton);
			dialog.close();
		});
		// Blocks until the dialog closes; Cancel, closing the window or any other result skips
		// both validation and the error dialog.
		dialog.showAndWait()
				.filter(response -> response == unlockButton)
				.ifPresent(response -> {
					if (isPasswordValid(pwField.getText()))
					{
						proceed();
					}
					else
					{
						Dialogs.showError(
								I18N.translate(PasswordProtectedAction.class, "PasswordProtectedAction.WrongPassword.Title"),
								I18N.translate(PasswordProtectedAction.class, "PasswordProtectedAction.WrongPassword.Text"),
								"PasswordErrorDialog");
					}
				});
	}

	/**
	 * Returns false, so the dialog is shown unless a subclass overrides this.
	 */
	protected boolean skipPassword()
	{
		return false;
	}

	protected abstract boolean executionAllowed();

	protected abstract boolean isPasswordValid(String password);

	protected abstract void proceed();
}
