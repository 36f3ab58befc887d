/*
 * Binds a key combination to every open stage so that pressing it saves a snapshot of that stage's
 * scene into a USB directory. install puts the accelerator on each current stage's scene and
 * watches both scene replacement and the global window list. Any change to that list triggers a
 * full uninstall and reinstall, so new windows also get the accelerator. A keypress picks the
 * first visible subdirectory under the mount point, builds a time-stamped PNG name there and hands
 * the snapshot to one shared save service, whose handlers show the outcome dialogs.
 */
package ch.schiller.ui.tools;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.ui.Dialogs;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.Observable;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.scene.Scene;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ScreenshotTool
{
	public static final KeyCombination DEFAULT_KEY_COMBINATION = new KeyCodeCombination(KeyCode.ESCAPE, KeyCombination.SHIFT_DOWN);

	private static final Logger LOG = LoggerFactory.getLogger(ScreenshotTool.class);

	private final KeyCombination keyCombination;
	private final Path usbMountPoint;
	private final SaveScreenshotService saveService = new SaveScreenshotService();

	/**
	 * Kept in fields so that the same listener instances can later be removed; a fresh method
	 * reference would not match the registered one.
	 */
	@SuppressWarnings("unchecked")
	private final ListChangeListener<? super Window> stageChangeListener = this::stageListChanged;
	private final ChangeListener<Scene> sceneChangedListener = this::sceneChanged;

	public ScreenshotTool(Path usbMountPoint, KeyCombination keyCombination)
	{
		this.usbMountPoint = Objects.requireNonNull(usbMountPoint);
		this.keyCombination = Objects.requireNonNull(keyCombination);

		// Handlers are set once here. They report the saved file's name, or the failure's message,
		// or empty text when the service holds no exception.
		saveService.setOnSucceeded(event -> Dialogs.showInfo(I18N.translate(ScreenshotTool.class, "ScreenshotTool.SaveSuccessDlg.Title"),
		    I18N.translate(ScreenshotTool.class, "ScreenshotTool.SaveSuccessDlg.Text", saveService.getValue().getFileName()), "ScreenshotSavedDialog"));
		saveService.setOnFailed(event -> Dialogs.showError(I18N.translate(ScreenshotTool.class, "ScreenshotTool.SaveFailedDlg.Title"),
		    I18N.translate(ScreenshotTool.class, "ScreenshotTool.SaveFailedDlg.Text", (event.getSource().getException() != null ? event.getSource().getException().getMessage() : "")), "ScreenshotErrorDialog"));
	}

	public void install()
	{
		final List<Stage> stages = getStages();

		for (Stage stage : stages)
		{
			// put replaces any earlier action bound to the same combination, so reinstalling does
			// not stack duplicate accelerators.
			stage.getScene().getAccelerators().put(keyCombination, () -> takeScreenshot(stage.getScene()));
			stage.sceneProperty().addListener(sceneChangedListener);
		}

		Window.getWindows().addListener(stageChangeListener);
	}

	public void uninstall()
	{
		Window.getWindows().removeListener(stageChangeListener);

		final List<Stage> stages = getStages();

		for (Stage stage : stages)
		{
			final Scene scene = stage.getScene();

			if (scene != null)
				scene.getAccelerators().remove(keyCombination);

			stage.sceneProperty().removeListener(sceneChangedListener);
		}
	}

	private static List<Stage> getStages()
	{
		return Window.getWindows().stream().filter(Stage.class::isInstance).map(Stage.class::cast).collect(Collectors.toList());
	}

	private void stageListChanged(ListChangeListener.Change<? extends Window> change)
	{
		// Removing everything before adding again keeps each stage from holding two copies of the
		// scene listener.
		this.uninstall();
		this.install();
	}

	private void sceneChanged(Observable o, Scene oldScene, Scene newScene)
	{
		// Moves the accelerator with the scene, so it keeps working after a stage swaps scenes.
		if (oldScene != null)
			oldScene.getAccelerators().remove(keyCombination);
		if (newScene != null)
			newScene.getAccelerators().put(keyCombination, () -> takeScreenshot(newScene));
	}

	private void takeScreenshot(Scene scene)
	{
		final Path filePath = getTargetFilePath();

		if (filePath == null)
			Dialogs.showError(I18N.translate(ScreenshotTool.class, "ScreenshotTool.NoUSBStickDlg.Title"),
			    I18N.translate(ScreenshotTool.class, "ScreenshotTool.NoUSBStickDlg.Text"), "UsbErrorDialog");
		else
			Platform.runLater(() -> takeScreenshot(filePath, scene));
	}

	private void takeScreenshot(Path filePath, Scene scene) 
	{
		LOG.info("Store screenshot to {}", filePath);

		saveService.imageFileProperty().set(filePath);
		saveService.imageProperty().set(scene.snapshot(null));
		// restart cancels any run still in progress and then starts a new task with the properties
		// just set.
		saveService.restart();

		Dialogs.showProgress(saveService, "SaveScreenShotDlg");
	}

	private Path getTargetFilePath()
	{
		try (final DirectoryStream<Path> stream = Files.newDirectoryStream(usbMountPoint))
		{
			for (Path path : stream)
			{
				// Only the first visible directory the stream yields is used. DirectoryStream
				// defines no order, so with several mounted directories any one of them may be
				// chosen.
				if (Files.isDirectory(path) && !Files.isHidden(path)) 
				{
					// Falls back to "unknown" when the lookup yields no device info.
					final String deviceType = ServiceLookup.lookupOptional(IDeviceInfo.class).map(IDeviceInfo::getDeviceModel).orElse("unknown");
					// The timestamp has second resolution, so two screenshots in the same second
					// get the same name, and the second write replaces the first.
					final String fileName = String.format("%s_screenshot_%s.%s", deviceType, LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss")), SaveScreenshotService.IMAGE_FORMAT);
					
					return path.resolve(fileName);
				}
			}

		} catch (IOException ex)
		{
			LOG.error("Error while looking up screenshot locations", ex);
		}
		
		return null;
	}
}
