/*
 * Tests LengthLimitedPasswordField: a stored password shows as a placeholder, typing replaces the
 * whole placeholder, the last typed character shows briefly, holding the eye icon reveals the
 * text, and clearing brings the placeholder back. The first test uses a real shown Stage and
 * separate FX blocks, because focus and the reveal timer need a window and time between steps. The
 * shown() helper reads the skin's rendered Text, which can differ from getText().
 */
package ch.schiller.fx.components;

import static ch.schiller.fx.components.UserInput.inScene;
import static ch.schiller.fx.components.UserInput.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.testutil.Fx;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class PasswordEntryTest {

	@Test
	void storedPasswordShowsPlaceholderTakesANewOneAndRevealsWhileTheEyeIsHeld() throws InterruptedException {
		final LengthLimitedPasswordField field = Fx.call(() -> {
			final LengthLimitedPasswordField f = new LengthLimitedPasswordField();
			final Stage stage = new Stage();
			stage.setScene(new Scene(new VBox(f), 300, 100));
			stage.show();
			// The password is set after the stage shows, so the placeholder is applied to a field
			// that already has a skin.
			f.passwordProperty().set("stored");
			return f;
		});
		Fx.run(() -> {
			assertEquals(LengthLimitedPasswordField.PASSWORD_INDICATOR, field.getText());
			assertFalse(field.passwordChangedProperty().get());
			// The eye icon stays hidden while only the placeholder is shown.
			assertFalse(((PasswordFieldSkin) field.getSkin()).iconPaneVisibleProperty().get(), "no eye for the placeholder");
			// Focus is requested in its own block so that it has settled before the typing in the
			// next block.
			field.requestFocus();
		});
		Fx.run(() -> {
			type(field, "new123");
			assertEquals("new123", field.getText(), "the whole placeholder is replaced");
			assertTrue(field.passwordChangedProperty().get());
			// Six characters are typed: five show as dots and the last one shows in clear for a
			// moment.
			assertEquals("●●●●●3", shown(field), "the last typed character shows briefly");
		});
		Thread.sleep(800);
		// The sleep lets the reveal delay pass, and waitForFx then runs the queued updates so the
		// masked text is current.
		Fx.waitForFx();
		Fx.run(() -> {
			assertEquals("●●●●●●", shown(field));
			eye(field, MouseEvent.MOUSE_PRESSED);
		});
		Fx.run(() -> {
			assertEquals("new123", shown(field));
			eye(field, MouseEvent.MOUSE_RELEASED);
		});
		Fx.run(() -> {
			// Releasing the eye masks the text again.
			assertEquals("●●●●●●", shown(field));
			field.clear();
			assertEquals(LengthLimitedPasswordField.PASSWORD_INDICATOR, field.getText(), "clearing restores the stored password's placeholder");
			assertFalse(field.passwordChangedProperty().get());
			// The stage is hidden so that it does not stay open after the test.
			field.getScene().getWindow().hide();
		});
	}

	@Test
	void aBlankPasswordLeavesTheFieldEmptyAndAPasteTakesTheRoomOfTheSelection() {
		Fx.run(() -> {
			final LengthLimitedPasswordField field = new LengthLimitedPasswordField(5);
			inScene(new VBox(field));
			// An empty and a null stored password both leave the field empty. Setting null after a
			// real password also removes the placeholder, so nothing carries over to the next
			// user.
			field.passwordProperty().set("");
			assertEquals("", field.getText(), "no stored password");
			field.passwordProperty().set("pw-of-user-a");
			field.passwordProperty().set(null);
			assertEquals("", field.getText(), "the next user has no stored password");
			type(field, "aZcde");
			field.selectRange(1, 4);
			field.replaceSelection("WXYZ");
			// The limit is 5 and the selection covers 3 characters, so of "WXYZ" only "WXY" fits,
			// giving "aWXYe".
			assertEquals("aWXYe", field.getText());
		});
	}

	/**
	 * Applies CSS and lays out so the skin's Text nodes are current, then returns the first
	 * non-empty one, or "" if none.
	 */
	private static String shown(final LengthLimitedPasswordField field) {
		field.applyCss();
		field.layout();
		return field.lookupAll(".text").stream().filter(Text.class::isInstance).map(n -> ((Text) n).getText())
				.filter(t -> !t.isEmpty()).findFirst().orElse("");
	}

	private static void eye(final LengthLimitedPasswordField field, final javafx.event.EventType<MouseEvent> type) {
		final Node iconPane = field.lookup(".icon-pane");
		// The true marks the primary button as held, which the press and release handlers of the
		// eye icon can check.
		Event.fireEvent(iconPane, new MouseEvent(type, 0, 0, 0, 0, MouseButton.PRIMARY, 1, false, false, false, false,
				true, false, false, false, false, false, null));
	}
}
