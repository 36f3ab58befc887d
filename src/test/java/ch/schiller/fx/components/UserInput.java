/*
 * Test helpers that act like a user: they give controls a scene so that skins and CSS exist, send
 * key events, and answer dialogs by polling on the FX thread until one shows. All methods must run
 * on the FX thread. whenDialogShows must be called before the code that opens the dialog, because
 * that code blocks until the queued answer closes it.
 */
package ch.schiller.fx.components;

import java.util.Optional;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.DialogPane;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Window;

/**
 * Acts as the user does: puts controls into a scene (so their skins exist), types into them and
 * answers dialogs.
 */
public final class UserInput {

	private UserInput() {
	}

	/**
	 * Gives the root a scene, applies CSS and lays it out; call on the FX thread.
	 */
	public static <T extends Parent> T inScene(final T root) {
		// The scene is never stored. Creating it only attaches the root, so that applyCss can
		// resolve styles and controls create their skins.
		new Scene(root, 600, 400);
		root.applyCss();
		root.layout();
		return root;
	}

	/**
	 * Sends one KEY_TYPED event per character to the target; call on the FX thread.
	 */
	public static void type(final Node target, final String text) {
		for (final char c : text.toCharArray()) {
			// Each character goes out as KEY_TYPED with KeyCode.UNDEFINED, the event text controls
			// use to insert text, so each character also passes through any filters or limits.
			Event.fireEvent(target, new KeyEvent(KeyEvent.KEY_TYPED, String.valueOf(c), "", KeyCode.UNDEFINED, false, false, false, false));
		}
	}

	/**
	 * Sends KEY_PRESSED and KEY_RELEASED of the key to the target; call on the FX thread.
	 */
	public static void press(final Node target, final KeyCode code, final boolean shift, final boolean control) {
		// The event pairs carry no typed text, so they reach only key handlers such as focus
		// traversal, Tab insertion or backspace, never text insertion.
		Event.fireEvent(target, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, shift, control, false, false));
		Event.fireEvent(target, new KeyEvent(KeyEvent.KEY_RELEASED, "", "", code, shift, control, false, false));
	}

	/**
	 * Once a dialog shows (a modal one runs its own event loop), hands its pane to the answer, which
	 * typically fills fields and presses a button; call on the FX thread before the dialog is shown.
	 */
	public static void whenDialogShows(final Consumer<DialogPane> answer) {
		// Reposts itself with runLater until a dialog shows; if none ever shows, it keeps polling.
		Platform.runLater(() -> showingDialog().ifPresentOrElse(answer, () -> whenDialogShows(answer)));
	}

	/**
	 * @return the pane of a showing dialog, if there is one (decorations may wrap it in the scene root)
	 */
	public static Optional<DialogPane> showingDialog() {
		// Looks up ".dialog-pane" under each showing window's root, because a dialog pane may be
		// wrapped rather than be the root itself.
		return Window.getWindows().stream().filter(Window::isShowing).map(w -> w.getScene().getRoot().lookup(".dialog-pane"))
				.filter(DialogPane.class::isInstance).map(DialogPane.class::cast).findFirst();
	}
}
