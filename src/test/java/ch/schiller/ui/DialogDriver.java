/*
 * Lets a test thread open a blocking modal dialog and answer it. later queues the call on the FX
 * thread and returns a future at once. await polls every 50 ms, each poll a short Fx.call, until a
 * showing window holds the DialogPane with the given id. press then fires one of its buttons on
 * the FX thread. await and waitUntil must run off the FX thread: there they would block the very
 * thread that has to show the dialog.
 */
package ch.schiller.ui;

import ch.schiller.testutil.Fx;

import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.stage.Window;

/**
 * Drives modal dialogs in tests: starts the blocking call later on the FX thread, waits for the dialog pane with a
 * given id to show and presses one of its buttons.
 */
public final class DialogDriver {

	private DialogDriver() {
	}

	/**
	 * Runs the (usually blocking) call later on the FX thread; the future completes with its result.
	 */
	public static <T> CompletableFuture<T> later(final Callable<T> call) {
		// Platform.runLater requires the toolkit to be started.
		Fx.start();
		final CompletableFuture<T> result = new CompletableFuture<>();
		// Uses runLater rather than Fx.call: a call blocking until the dialog is answered would
		// otherwise hold the caller.
		Platform.runLater(() -> {
			try {
				result.complete(call.call());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		return result;
	}

	/**
	 * Waits until a showing window holds the dialog pane with this id and returns the pane.
	 */
	public static DialogPane await(final String dialogId) {
		final DialogPane[] pane = new DialogPane[1];
		// The array lets the condition keep the pane it found. Each poll searches the windows on
		// the FX thread.
		waitUntil(() -> (pane[0] = Fx.call(() -> find(dialogId).orElse(null))) != null);
		return pane[0];
	}

	/**
	 * Waits for the dialog and fires its button with this id.
	 */
	public static void press(final String dialogId, final String buttonId) {
		final DialogPane pane = await(dialogId);
		Fx.run(() -> ((Button) pane.lookup("#" + buttonId)).fire());
	}

	public static Optional<DialogPane> find(final String dialogId) {
		// Looks through every showing window that has a scene; lookup by id covers the root and
		// all its descendants. The first match wins.
		return Window.getWindows().stream()
				.filter(w -> w.isShowing() && w.getScene() != null)
				.map(w -> w.getScene().getRoot().lookup("#" + dialogId))
				.filter(DialogPane.class::isInstance)
				.map(DialogPane.class::cast)
				.findFirst();
	}

	/**
	 * Polls the condition (off the FX thread) for up to 15 s and fails when it never holds.
	 */
	public static void waitUntil(final BooleanSupplier condition) {
		// A wall-clock deadline 15 s from now.
		final long end = System.currentTimeMillis() + 15_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// Restores the interrupt flag before failing, so the test thread still reports the
				// interrupt.
				Thread.currentThread().interrupt();
				throw new AssertionError(e);
			}
		}
	}
}
