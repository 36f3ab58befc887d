/*
 * Writes a captured JavaFX image to a file as PNG on a background worker. Callers set the target
 * path and the image through the two properties, then start or restart the service. createTask
 * copies both current values into a new task, so changing the properties later does not affect a
 * run already under way. The task converts the image pixel by pixel into an AWT image, writes it,
 * flushes the disk cache and returns the path it wrote.
 */
package ch.schiller.ui.tools;

import ch.schiller.commons.I18N;
import ch.schiller.commons.platform.PlatformUtils;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.scene.image.Image;
import javafx.scene.image.PixelReader;
import javafx.scene.image.WritableImage;

import javax.imageio.ImageIO;

public final class SaveScreenshotService extends Service<Path>
{
	public static final String IMAGE_FORMAT = "png";

	private final ObjectProperty<Path> imageFile = new SimpleObjectProperty<>();
	private final ObjectProperty<WritableImage> image = new SimpleObjectProperty<>();

	public ObjectProperty<Path> imageFileProperty()
	{
		return imageFile;
	}

	public ObjectProperty<WritableImage> imageProperty()
	{
		return image;
	}

	@Override
	protected Task<Path> createTask()
	{
		// Both properties must be set before starting, because the task constructor throws
		// NullPointerException on a null path or image.
		return new SaveScreenshotTask(imageFile.get(), image.get());
	}

	private static final class SaveScreenshotTask extends Task<Path>
	{
		private final Path targetFilePath;
		private final WritableImage screenshotImage;

		public SaveScreenshotTask(Path targetFilePath, WritableImage screenshotImage)
		{
			this.targetFilePath = Objects.requireNonNull(targetFilePath);
			this.screenshotImage = Objects.requireNonNull(screenshotImage);
		}

		@Override
		protected Path call() throws Exception
		{
			updateTitle(I18N.translate(SaveScreenshotTask.class, "SaveScreenshotTask.Title"));
			updateMessage(I18N.translate(SaveScreenshotTask.class, "SaveScreenshotTask.PrepareImage"));
			final BufferedImage convertedImage = fromFXImage(screenshotImage);
			updateMessage(I18N.translate(SaveScreenshotTask.class, "SaveScreenshotTask.SaveImage"));

			// newOutputStream with default options creates the file or truncates an existing one,
			// and try-with-resources closes the stream even when writing fails.
			try (OutputStream outputStream = Files.newOutputStream(targetFilePath))
			{
				ImageIO.write(convertedImage, IMAGE_FORMAT, outputStream);

				PlatformUtils.flushDiskCache();
			}

			updateMessage(I18N.translate(SaveScreenshotTask.class, "SaveScreenshotTask.Done"));
			
			return targetFilePath;
		}
		
		public BufferedImage fromFXImage(Image img) 
		{

		    PixelReader pixelReader = img.getPixelReader();

		    // The sizes are truncated to int, so an image 100.7 pixels wide converts to 100
		    // columns.
		    int width = (int) img.getWidth();
		    int height = (int) img.getHeight();

		    BufferedImage bufferedImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

		        for (int x = 0; x < width; x++) {
		            for (int y = 0; y < height; y++) {
		                bufferedImg.setRGB(x, y,  pixelReader.getArgb(x, y));
		            }
		        }

		    return bufferedImg;

		}
	}
}
