/*
 * Tests UnlockDialog and IsUserAdminCheckDialog against a subject that, before each test, has
 * "nurse" signed in and then locked. A second user, "admin", holds the AdjustSystemSettings
 * privilege. The subject and a recording IShutdown stay in ServiceLookup for the length of each
 * test. Dialogs are opened through DialogDriver.later, and their fields and buttons are reached by
 * id or style class.
 */
package ch.schiller.ui.accesscontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.security.simple.SecuritySubjectStandIn;
import ch.schiller.security.simple.data.UsernamePasswordToken;
import ch.schiller.security.simple.manager.MultipleRealmManager;
import ch.schiller.services.IShutdown;
import ch.schiller.testutil.Fx;
import ch.schiller.ui.AppWindow;
import ch.schiller.ui.DialogDriver;
import ch.schiller.usermanagement.model.EPrivilege;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.event.Event;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AccessControlTest {

	private final SecuritySubjectStandIn subject = new SecuritySubjectStandIn();
	private final List<Boolean> shutdowns = new CopyOnWriteArrayList<>();
	private final IShutdown shutdown = shutdowns::add;

	@BeforeEach
	void signIn() throws Exception {
		MultipleRealmManager.addUser("nurse", "secret");
		MultipleRealmManager.addUser("admin", "root", EPrivilege.AdjustSystemSettings.getKeyName());
		ServiceLookup.add(subject);
		ServiceLookup.add(shutdown);
		subject.login(new UsernamePasswordToken("nurse", "secret"));
		// lock keeps the user signed in, which is why the unlock dialog can prefill the username.
		subject.lock();
	}

	@AfterEach
	void unregister() {
		ServiceLookup.remove(subject);
		ServiceLookup.remove(shutdown);
	}

	/** The unlock dialog refuses a wrong password with an error and stays open with it, and closes with the right one. */
	@Test
	void unlockDialogUnlocksWithRightPasswordOnly() {
		final UnlockDialog dialog = Fx.call(() -> new UnlockDialog(true, KeyCode.F12));
		final CompletableFuture<Optional<ButtonType>> result = DialogDriver.later(dialog::showAndWait);
		final DialogPane pane = DialogDriver.await("UnlockDialog");
		// The username field comes prefilled with the locked user's name.
		assertEquals("nurse", Fx.call(() -> ((TextField) pane.lookup("#UsernameTextField")).getText()));

		Fx.run(() -> ((TextField) pane.lookup("#PasswordTextField")).setText("guess"));
		// Firing unlock goes through later because the failure dialog it opens is awaited on the
		// test thread.
		DialogDriver.later(() -> {
			((Button) pane.lookup("#UnlockButton")).fire();
			return null;
		});
		final DialogPane error = DialogDriver.await("UnlockFailedDialog");
		assertEquals("Unlock failed", Fx.call(error::getHeaderText));
		assertEquals("The password is wrong.", Fx.call(error::getContentText));
		Fx.run(() -> ((Button) error.lookup("#OkButton")).fire());
		// After OK on the error, the unlock dialog is still open and still holds the wrong
		// password.
		assertTrue(Fx.call(dialog::isShowing));
		assertEquals("guess", Fx.call(() -> ((TextField) pane.lookup("#PasswordTextField")).getText()));

		Fx.run(() -> {
			((TextField) pane.lookup("#PasswordTextField")).setText("secret");
			((Button) pane.lookup("#UnlockButton")).fire();
		});
		// The right password closes the dialog with ButtonType.CANCEL as its result and leaves no
		// error dialog behind.
		assertEquals(Optional.of(ButtonType.CANCEL), result.join());
		assertFalse(Fx.call(() -> dialog.isShowing() || DialogDriver.find("UnlockFailedDialog").isPresent()));
	}

	/** The unlock dialog's shutdown key and its logout button reach IShutdown and the security subject. */
	@Test
	void unlockDialogShutsDownOrLogsOut() {
		final UnlockDialog dialog = Fx.call(() -> new UnlockDialog(false, KeyCode.F12));
		DialogDriver.later(dialog::showAndWait);
		final DialogPane pane = DialogDriver.await("UnlockDialog");
		// F12 on the unlock pane calls IShutdown with true.
		Fx.run(() -> Event.fireEvent(pane, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F12, false, false, false, false)));
		assertEquals(List.of(true), shutdowns);

		// A new dialog is shown for the logout path.
		final UnlockDialog second = Fx.call(() -> new UnlockDialog(false, KeyCode.F12));
		DialogDriver.later(second::showAndWait);
		Fx.run(() -> ((Button) DialogDriver.await("UnlockDialog").lookup("#LogoutButton")).fire());
		assertFalse(subject.isAuthenticated());
	}

	/** The admin check passes an administrator only; wrong credentials and other users fail. */
	@Test
	void adminCheckTellsAdministratorFromOtherUser() {
		final AppWindow window = Fx.call(AppWindow::new);
		// The window stays registered for all three checks and is removed in finally.
		ServiceLookup.add(window);
		try {
			assertTrue(check("admin", "root"));
			assertFalse(check("admin", "wrong"));
			assertFalse(check("nurse", "secret"));
			Fx.waitForFx();
		} finally {
			ServiceLookup.remove(window);
			Fx.run(window::close);
		}
	}

	/**
	 * Fills the username and password into a new IsUserAdminCheckDialog without showing it, then
	 * returns checkUser. Only admin with its right password gives true.
	 */
	private static boolean check(final String user, final String password) {
		return Fx.call(() -> {
			final IsUserAdminCheckDialog dialog = new IsUserAdminCheckDialog(null);
			((TextField) dialog.getDialogPane().lookup("#UsernameTextField")).setText(user);
			((TextField) dialog.getDialogPane().lookup(".password-field")).setText(password);
			return dialog.checkUser();
		});
	}
}
