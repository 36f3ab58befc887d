/*
 * Tests ShutdownHandler installed on a shown stage with F12 as its key. Before each test the
 * security subject and an IShutdown that records each call's argument go into ServiceLookup, and
 * after the test they are taken out again. Key presses go through DialogDriver.later so the test
 * thread can go on and answer the dialog the key opens.
 */
package ch.schiller.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.security.simple.SecuritySubjectStandIn;
import ch.schiller.security.simple.data.UsernamePasswordToken;
import ch.schiller.security.simple.manager.MultipleRealmManager;
import ch.schiller.services.IShutdown;
import ch.schiller.testutil.Fx;
import ch.schiller.usermanagement.model.EDeviceAccessMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.beans.property.SimpleObjectProperty;
import javafx.event.Event;
import javafx.event.EventTarget;
import javafx.scene.Scene;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ShutdownHandlerTest {

	private final SecuritySubjectStandIn subject = new SecuritySubjectStandIn();
	/**
	 * CopyOnWriteArrayList because the list is written by the handler's side and read by the test
	 * thread.
	 */
	private final List<Boolean> shutdowns = new CopyOnWriteArrayList<>();
	private final IShutdown shutdown = shutdowns::add;
	private Stage stage;

	@BeforeEach
	void setUp() {
		ServiceLookup.add(subject);
		ServiceLookup.add(shutdown);
		stage = Fx.call(() -> {
			final Stage s = new Stage();
			s.setScene(new Scene(new StackPane(), 200, 100));
			s.show();
			return s;
		});
	}

	@AfterEach
	void tearDown() {
		ServiceLookup.remove(subject);
		ServiceLookup.remove(shutdown);
		Fx.run(stage::close);
	}

	/** Without access control the shutdown key asks; No keeps running, the key pressed twice shuts down. */
	@Test
	void shutdownKeyAsksThenShutsDown() {
		final ShutdownHandler handler = new ShutdownHandler(KeyCode.F12);
		Fx.run(() -> handler.install(stage));

		// The first press opens the confirmation; No closes it without any IShutdown call.
		pressLater(stage.getScene().getRoot());
		DialogDriver.press("ConfirmShutdownDialog", "NoButton");
		DialogDriver.waitUntil(() -> Fx.call(() -> !DialogDriver.find("ConfirmShutdownDialog").isPresent()));
		assertTrue(shutdowns.isEmpty());

		// A second F12, this time fired at the open confirmation, goes through with the shutdown,
		// which records the argument false.
		pressLater(stage.getScene().getRoot());
		pressLater(DialogDriver.await("ConfirmShutdownDialog"));
		DialogDriver.waitUntil(() -> !shutdowns.isEmpty());
		assertEquals(List.of(false), shutdowns);
	}

	/** With access control and a signed-in user the key offers logout, which signs the user out. */
	@Test
	void shutdownKeyOffersLogoutWhenSignedIn() throws Exception {
		MultipleRealmManager.addUser("nurse", "secret");
		subject.login(new UsernamePasswordToken("nurse", "secret"));
		final ShutdownHandler handler = new ShutdownHandler(KeyCode.F12);
		// With access mode Basic and the second property TRUE, a signed-in user is offered logout
		// instead of shutdown.
		Fx.run(() -> handler.install(stage, new SimpleObjectProperty<>(EDeviceAccessMode.Basic), new SimpleObjectProperty<>(Boolean.TRUE)));

		pressLater(stage.getScene().getRoot());
		DialogDriver.press("ConfirmLogoutDialog", "LogoutButton");
		DialogDriver.waitUntil(() -> !subject.isAuthenticated());
		assertTrue(shutdowns.isEmpty());
		assertFalse(subject.isAuthenticated());
	}

	/**
	 * Fires an F12 KEY_PRESSED at the target through DialogDriver.later and drops the future, so
	 * the caller returns at once.
	 */
	private static void pressLater(final EventTarget target) {
		DialogDriver.later(() -> {
			Event.fireEvent(target, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F12, false, false, false, false));
			return null;
		});
	}
}
