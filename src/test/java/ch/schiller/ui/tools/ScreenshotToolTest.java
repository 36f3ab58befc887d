/*
 * Tests the screenshot tool end to end on the FX thread. A tool is built over a temporary mount
 * point and installed, and a stage is shown. A Shift+Escape key press is then fired at the scene
 * root, and DialogDriver dismisses the dialog that the key handler opens. With a "stick" folder
 * under the mount, the test expects exactly one PNG whose name ends in a date and time stamp and
 * whose size matches the scene; without that folder it expects the USB error dialog. Both tests
 * uninstall the tool and close the stage in finally, so a failed assertion leaves no handler or
 * window behind.
 */
package ch.schiller.ui.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.testutil.Fx;
import ch.schiller.ui.DialogDriver;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.event.Event;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScreenshotToolTest {

	/** The key combination on any stage, also one shown after install, writes a PNG of its scene into the stick's folder. */
	@Test
	void keyCombinationWritesPngIntoFolder(@TempDir final Path mount) throws Exception {
		final Path stick = Files.createDirectories(mount.resolve("stick"));
		final ScreenshotTool tool = new ScreenshotTool(mount, ScreenshotTool.DEFAULT_KEY_COMBINATION);
		// The tool is installed before the stage exists, so this test proves that stages shown
		// later are also covered; the other test installs after showing.
		Fx.run(tool::install);
		final Stage stage = showStage();
		try {
			pressShiftEscape(stage);
			DialogDriver.press("ScreenshotSavedDialog", "OkButton");

			final List<Path> files;
			// Files.list must be closed, hence the try-with-resources around collecting its paths.
			try (Stream<Path> list = Files.list(stick)) {
				files = list.collect(Collectors.toList());
			}
			assertEquals(1, files.size());
			// The name must end in eight digits, an underscore, six digits and ".png".
			assertTrue(files.get(0).getFileName().toString().matches("unknown_screenshot_\\d{8}_\\d{6}\\.png"), files.toString());
			final BufferedImage image = ImageIO.read(files.get(0).toFile());
			// 320 by 200 are the scene dimensions given in showStage, so the image has the scene's
			// size.
			assertEquals(320, image.getWidth());
			assertEquals(200, image.getHeight());
		} finally {
			Fx.run(tool::uninstall);
			Fx.run(stage::close);
		}
	}

	/** Without a folder under the mount point (no stick) the key shows an error instead of saving. */
	@Test
	void withoutStickShowsError(@TempDir final Path mount) {
		final ScreenshotTool tool = new ScreenshotTool(mount, ScreenshotTool.DEFAULT_KEY_COMBINATION);
		final Stage stage = showStage();
		Fx.run(tool::install);
		try {
			pressShiftEscape(stage);
			DialogDriver.press("UsbErrorDialog", "OkButton");
		} finally {
			Fx.run(tool::uninstall);
			Fx.run(stage::close);
		}
	}

	/**
	 * Builds and shows the stage on the FX thread through Fx.call and hands it back to the test
	 * thread.
	 */
	private static Stage showStage() {
		return Fx.call(() -> {
			final Stage stage = new Stage();
			stage.setScene(new Scene(new Label("ECG"), 320, 200));
			stage.show();
			return stage;
		});
	}

	private static void pressShiftEscape(final Stage stage) {
		// Later, because the key handler blocks in its dialog.
		DialogDriver.later(() -> {
			// The four booleans are shift, control, alt and meta, so only shift is down. Firing at
			// the root lets the event pass through the scene's dispatch chain.
			Event.fireEvent(stage.getScene().getRoot(), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ESCAPE, true, false, false, false));
			return null;
		});
	}
}
