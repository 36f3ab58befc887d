/*
 * Drives the Dialogs helpers and several widgets from the test thread. A dialog is opened through
 * DialogDriver.later, found by the id passed to it, and answered by pressing a button id, while
 * the returned future gives the chosen ButtonType. The helpers answer, waitingService, doubleClick
 * and press supply the futures, the blocking service and the synthetic mouse events the tests
 * need. Tests that put an AppWindow into ServiceLookup remove it again in a finally block, so it
 * does not leak into later tests.
 */
package ch.schiller.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.testutil.Fx;
import ch.schiller.ui.tooltip.SemaTooltip;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.PickResult;
import javafx.scene.layout.HBox;
import javafx.stage.PopupWindow;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DialogsTest {

	/** Each Dialogs call shows its dialog and returns the button the user chose. */
	@Test
	void dialogsReturnTheChosenButton() {
		// Each line pairs a dialog id with the button pressed in it. OK gives OK_DONE for the
		// three message dialogs, and NO and CANCEL_CLOSE show that the other buttons map to their
		// own ButtonData.
		assertEquals(ButtonData.OK_DONE, answer(() -> Dialogs.showError("E", "broken", "ErrorDlg"), "ErrorDlg", "OkButton"));
		assertEquals(ButtonData.OK_DONE, answer(() -> Dialogs.showWarning("W", "careful", "WarnDlg"), "WarnDlg", "OkButton"));
		assertEquals(ButtonData.OK_DONE, answer(() -> Dialogs.showInfo("I", "done", "InfoDlg"), "InfoDlg", "OkButton"));
		assertEquals(ButtonData.NO, answer(() -> Dialogs.showConfirmation("C", "sure?", "ConfirmDlg"), "ConfirmDlg", "NoButton"));
		assertEquals(ButtonData.CANCEL_CLOSE, answer(() -> Dialogs.showYesNoCancel("Y", "save?", "YncDlg"), "YncDlg", "CancelButton"));
	}

	/** The progress dialog follows the service: it shows its title while running, closes at the end, and its cancel button cancels the service. */
	@Test
	void progressFollowsRunningService() {
		// The latch holds the task inside call until the test has seen the header, so the dialog
		// cannot close before it is checked.
		final CountDownLatch release = new CountDownLatch(1);
		final Service<Void> finishing = waitingService(release);
		Fx.run(() -> {
			// The dialog is wired to the service in the same runnable, before start, so it is
			// attached before the service leaves READY.
			Dialogs.showProgress(finishing, "CopyProgress");
			finishing.start();
		});
		final DialogPane pane = DialogDriver.await("CopyProgress");
		// The header follows the task title "Copying" set in waitingService, which arrives
		// asynchronously, hence the polling.
		DialogDriver.waitUntil(() -> "Copying".equals(Fx.call(pane::getHeaderText)));
		// Releasing the latch lets call return, so the service succeeds and the dialog has to
		// close on its own.
		release.countDown();
		DialogDriver.waitUntil(() -> Fx.call(() -> !DialogDriver.find("CopyProgress").isPresent()));
		assertEquals(Worker.State.SUCCEEDED, Fx.call(finishing::getState));

		// This latch is never counted down, so the task can only end when the dialog's
		// CancelButton cancels the service.
		final Service<Void> cancelled = waitingService(new CountDownLatch(1));
		Fx.run(() -> {
			Dialogs.showProgress(cancelled, "CancelProgress");
			cancelled.start();
		});
		DialogDriver.press("CancelProgress", "CancelButton");
		DialogDriver.waitUntil(() -> Fx.call(cancelled::getState) == Worker.State.CANCELLED);
	}

	/** With the application window registered, dialogs are owned by it and darken it while showing; balloons pop up over it, also from another thread. */
	@Test
	void dialogsAndBalloonsUseApplicationWindow() {
		final AppWindow window = Fx.call(AppWindow::new);
		ServiceLookup.add(window);
		try {
			// later returns a future for the answer, which leaves the test thread free to inspect
			// and press the dialog while it is open.
			final CompletableFuture<Optional<ButtonType>> result = DialogDriver.later(() -> Dialogs.showInfo("I", "x", "OwnedDlg"));
			final DialogPane pane = DialogDriver.await("OwnedDlg");
			assertEquals(window, Fx.call(() -> ((Stage) pane.getScene().getWindow()).getOwner()));
			// backgrounds counts the darkened layers: 1 while the owned dialog shows, and back to
			// 0 once OK has closed it.
			assertEquals(1, window.backgrounds.get());
			DialogDriver.press("OwnedDlg", "OkButton");
			result.join();
			assertEquals(0, window.backgrounds.get());

			// One balloon comes from the FX thread and one from the test thread; both have to
			// become popups owned by the window, so the count reaches 2.
			Fx.run(() -> Dialogs.showSuccessBalloon("Saved", "Recording saved"));
			Dialogs.showErrorBalloon("Failed", "Printer not ready");
			DialogDriver.waitUntil(() -> Fx.call(() -> Window.getWindows().stream()
					.filter(w -> w instanceof PopupWindow && ((PopupWindow) w).getOwnerWindow() == window).count()) == 2);
		} finally {
			ServiceLookup.remove(window);
			Fx.run(window::close);
		}
	}

	/** TouchFileChooserDialog lists the first folder of the mount point, browses into folders and returns a picked file. */
	@Test
	void touchFileChooserBrowsesAndPicks(@TempDir final Path mount) throws Exception {
		// The tree is mount/stick/ecgs/rec.xml plus mount/stick/notes.txt. The filter admits
		// folders and .xml files, so notes.txt is never listed.
		final Path stick = Files.createDirectories(mount.resolve("stick"));
		final Path ecgs = Files.createDirectories(stick.resolve("ecgs"));
		final Path recording = Files.createFile(ecgs.resolve("rec.xml"));
		Files.createFile(stick.resolve("notes.txt"));

		final TouchFileChooserDialog dialog = Fx.call(() -> new TouchFileChooserDialog("Import", null, mount,
				p -> Files.isDirectory(p) || p.toString().endsWith(".xml"), "ImportDlg"));
		final CompletableFuture<Optional<ButtonType>> result = DialogDriver.later(dialog::showAndWait);
		final DialogPane pane = DialogDriver.await("ImportDlg");
		// The content is read by position: child 0 is an HBox whose second child is the up button,
		// and child 1 is the list. Reordering that layout breaks these casts.
		final List<Node> content = ((javafx.scene.layout.VBox) pane.getContent()).getChildren();
		@SuppressWarnings("unchecked")
		final ListView<Path> list = (ListView<Path>) content.get(1);
		final Button up = (Button) ((HBox) content.get(0)).getChildren().get(1);

		// In the starting folder only ecgs passes the filter, and the up button is disabled there.
		DialogDriver.waitUntil(() -> Fx.call(() -> List.of(ecgs).equals(list.getItems())));
		assertTrue(Fx.call(up::isDisabled), "no way above the root");
		// A double click on a folder enters it and enables up; a double click on the file closes
		// the dialog with OK and keeps the file as the selected one.
		doubleClick(list, ecgs);
		assertEquals(List.of(recording), Fx.call(() -> List.copyOf(list.getItems())));
		assertFalse(Fx.call(up::isDisabled));
		doubleClick(list, recording);

		assertEquals(Optional.of(ButtonType.OK), result.join());
		assertEquals(recording, dialog.getSelectedFile());
	}

	/** SemaTooltip opens on a press on its node, and closes on the next press there or anywhere else. */
	@Test
	void semaTooltipOpensAndClosesOnPress() {
		final Label info = Fx.call(() -> new Label("info"));
		final Button other = Fx.call(() -> new Button("other"));
		final SemaTooltip tooltip = Fx.call(() -> new SemaTooltip("Server reachable", info));
		final Stage stage = Fx.call(() -> {
			final Stage s = new Stage();
			s.setScene(new Scene(new HBox(info, other), 300, 100));
			s.show();
			return s;
		});
		try {
			// A press opens the tooltip and a second press on the same node closes it. It is then
			// opened again and closed by a press on the other node.
			press(info);
			assertTrue(Fx.call(tooltip::isShowing));
			press(info);
			assertFalse(Fx.call(tooltip::isShowing));
			press(info);
			press(other);
			assertFalse(Fx.call(tooltip::isShowing));
		} finally {
			Fx.run(stage::close);
		}
	}

	/** LegendErrorPane shows an error in its title and returns to its own title when the error is gone. */
	@Test
	void legendErrorPaneShowsAndClearsError() {
		Fx.run(() -> {
			final LegendErrorPane<Label> pane = new LegendErrorPane<>(new Label("1234"), "Patient ID");
			final Label title = (Label) pane.lookup("#LegendPaneLabel");
			assertFalse(pane.showsError());
			pane.setErrorMessage("Invalid ID");
			assertTrue(pane.showsError());
			// The title is padded with two spaces on each side, both for the error and for the
			// plain title.
			assertEquals("  Invalid ID  ", title.getText());
			// Only classes starting with "legend" are compared, so the pane's other style classes
			// do not matter. The error swaps legend-pane for legend-error-pane rather than adding
			// one.
			assertEquals(List.of("legend-error-pane"), legendClasses(pane));
			pane.setErrorMessage(null);
			assertFalse(pane.showsError());
			assertEquals("  Patient ID  ", title.getText());
			assertEquals(List.of("legend-pane"), legendClasses(pane));
		});
	}

	private static List<String> legendClasses(final Node node) {
		return node.getStyleClass().stream().filter(c -> c.startsWith("legend")).collect(Collectors.toList());
	}

	/**
	 * Starts show through DialogDriver.later, presses buttonId in the dialog dialogId, then waits
	 * for the result. An empty Optional maps to null, which fails the caller's assertEquals.
	 */
	private static ButtonData answer(final java.util.concurrent.Callable<Optional<ButtonType>> show, final String dialogId, final String buttonId) {
		final CompletableFuture<Optional<ButtonType>> result = DialogDriver.later(show);
		DialogDriver.press(dialogId, buttonId);
		return result.join().map(ButtonType::getButtonData).orElse(null);
	}

	/**
	 * Each start creates a new task that sets the title "Copying" and progress 1 of 4, then blocks
	 * on the latch. A cancel interrupts the running task and ends the await.
	 */
	private static Service<Void> waitingService(final CountDownLatch release) {
		return new Service<Void>() {
			@Override
			protected Task<Void> createTask() {
				return new Task<Void>() {
					@Override
					protected Void call() throws Exception {
						updateTitle("Copying");
						updateProgress(1, 4);
						release.await();
						return null;
					}
				};
			}
		};
	}

	/**
	 * Selects the item, then fires a MOUSE_CLICKED with click count 2 and the primary button down
	 * straight at the list. The event carries no position or pick result, so the prior selection
	 * is what names the item.
	 */
	private static void doubleClick(final ListView<Path> list, final Path item) {
		Fx.run(() -> {
			list.getSelectionModel().select(item);
			Event.fireEvent(list, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
					false, false, false, false, true, false, false, true, false, false, null));
		});
	}

	/**
	 * Fires MOUSE_PRESSED at point 5,5 inside the node, in both scene and screen coordinates, with
	 * a PickResult naming the node. localToScreen needs the node to be in a showing window, which
	 * every caller ensures.
	 */
	private static void press(final Node node) {
		Fx.run(() -> {
			final javafx.geometry.Point2D p = node.localToScene(5, 5);
			final javafx.geometry.Point2D s = node.localToScreen(5, 5);
			Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_PRESSED, p.getX(), p.getY(), s.getX(), s.getY(),
					MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, true, false, false,
					new PickResult(node, p.getX(), p.getY())));
		});
	}
}
