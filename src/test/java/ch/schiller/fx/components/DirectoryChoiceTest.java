/*
 * Checks that DirectorySelectionComboBox and CycleDirectoriesAction list the visible subfolders of
 * a folder, both starting with the first one listed. They follow folders that are created or
 * deleted later, keep a choice that still exists, and fall back to the first folder once the
 * chosen one is gone. UI work runs on the FX thread through Fx, and waitUntil polls for the
 * updates that arrive later.
 */
package ch.schiller.fx.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.testutil.Fx;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.Callable;

import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.VBox;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DirectoryChoiceTest {

	@Test
	void subfoldersAreListedFollowedAndTheChosenOneHandedOn(@TempDir final Path folder) throws Exception {
		final Path a = Files.createDirectory(folder.resolve("a"));
		final Path b = Files.createDirectory(folder.resolve("b"));
		// A hidden folder and a plain file are both left out, so only a and b are expected.
		Files.createDirectory(folder.resolve(".hidden"));
		Files.createFile(folder.resolve("file.txt"));

		final DirectorySelectionComboBox box = Fx.call(() -> new DirectorySelectionComboBox(folder));
		// The test takes the box's first child to be its combo box.
		@SuppressWarnings("unchecked")
		final ComboBox<Path> combo = (ComboBox<Path>) box.getChildren().get(0);
		final CycleDirectoriesAction action = Fx.call(() -> new CycleDirectoriesAction(folder));
		Fx.run(() -> {
			new Scene(new VBox(box));
			action.onResume();
		});
		// The lists are compared as sets, since the order of the listing is not fixed.
		waitUntil(() -> Set.copyOf(combo.getItems()).equals(Set.of(a, b)) && Set.copyOf(action.getAllowedValues()).equals(Set.of(a, b)));
		Fx.run(() -> {
			assertEquals(combo.getItems().get(0), box.getExportPath(), "the first folder is taken");
			assertEquals(action.getAllowedValues().get(0), action.getValue());
			combo.setValue(b);
			assertEquals(b, box.exportPathProperty().get());
			action.setValue(b);
			// Cycles on from b; which folder it reaches is read later rather than assumed.
			action.cycleToNext();
		});
		final Path c = Files.createDirectory(folder.resolve("c"));
		waitUntil(() -> combo.getItems().contains(c) && action.getAllowedValues().contains(c));
		Fx.run(() -> assertEquals(b, box.getExportPath(), "the choice is kept"));

		// The folder that cycling reached is deleted, which tests the fallback to the first
		// folder.
		final Path cycled = Fx.call(action::getValue);
		Files.delete(cycled);
		waitUntil(() -> !action.getAllowedValues().contains(cycled));
		Fx.run(() -> {
			assertEquals(action.getAllowedValues().get(0), action.getValue(), "a deleted choice falls back to the first folder");
			assertTrue(action.getText().endsWith(action.getValue().getFileName().toString()));
			// Pausing the action and replacing the scene root detach both components before the
			// temporary folder is removed.
			action.onPause();
			box.getScene().setRoot(new VBox());
		});
	}

	/**
	 * Polls up to 100 times, 100 ms apart (about ten seconds), then asserts once more, so a
	 * timeout fails with the condition's final result.
	 */
	private static void waitUntil(final Callable<Boolean> condition) throws InterruptedException {
		// Each check runs on the FX thread, where the lists are changed.
		for (int i = 0; i < 100 && !Fx.call(condition); i++) {
			Thread.sleep(100);
		}
		assertTrue(Fx.call(condition));
	}
}
