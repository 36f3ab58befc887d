/*
 * Caps the text length of a password field and shows a fixed mask instead of a stored password.
 * Setting the password property puts the mask, or empty text, into the field and marks it as
 * unchanged. Any later edit of the text sets passwordChanged, so callers can tell whether the user
 * typed a new password or left the stored one alone.
 */
package ch.schiller.fx.components;

import ch.schiller.commons.Strings;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.PasswordField;
import javafx.scene.control.Skin;

public class LengthLimitedPasswordField extends PasswordField {

	public static final String PASSWORD_INDICATOR = "●●●●●●●●";
	
	private static final int DEFAULT_LENGTH = 64;

	private final StringProperty password = new SimpleStringProperty();
	private final BooleanProperty passwordChanged = new SimpleBooleanProperty();
	private final int lengthLimit;
	
	public LengthLimitedPasswordField() {
		this(DEFAULT_LENGTH);
	}
	
	public LengthLimitedPasswordField(int lengthLimit) {
		super();
		this.lengthLimit = lengthLimit;
		// Every text change counts as a user change, including text set from code.
		textProperty().addListener((observable, oldValue, newValue) -> passwordChanged.set(true));
		password.addListener((observable, oldValue, newValue) -> {
			setText(Strings.isNotBlank(newValue) ? PASSWORD_INDICATOR : "");
			// This must come after setText, because setText fires the text listener, which has
			// just set the flag to true.
			passwordChanged.set(false);
		});
		focusedProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				Platform.runLater(() -> selectAll());
			}
		});
	}

	@Override
	public void replaceText(int start, int end, String text) {
		int lengthIncrease = text.length() - (end - start);
		// Example: with a limit of 64, a current length of 62 and 5 pasted characters replacing 0,
		// the growth is 5 but only 2 is allowed, so the first 2 characters are inserted.
		final int allowedLengthIncrease = Math.max(0, lengthLimit - lengthProperty().get());
		if (allowedLengthIncrease < lengthIncrease) {
			super.replaceText(start, end, text.substring(0, allowedLengthIncrease + end - start));
		} else {
			super.replaceText(start, end, text);
		}
	}

	@Override
	public void selectRange(int anchor, int caretPosition) {
		// While the mask is shown, every selection is widened to the whole text, so any edit
		// replaces the mask as a whole.
		if (PASSWORD_INDICATOR.equals(getText())) {
			super.selectRange(0, getLength());
		} else {
			super.selectRange(anchor, caretPosition);
		}
	}

	public StringProperty passwordProperty() {
		return password;
	}
	
	public ReadOnlyBooleanProperty passwordChangedProperty() {
		return passwordChanged;
	}

	@Override
	public void clear() {
		super.clear();
		// Clearing with a stored password brings back the mask and the unchanged state instead of
		// leaving the field empty.
		if (Strings.isNotBlank(password.get())) {
			setText(PASSWORD_INDICATOR);
			passwordChanged.set(false);
		}
	}

	@Override
	protected Skin<?> createDefaultSkin() {
		return new PasswordFieldSkin(this);
	}

}
