/*
 * Converts an AWT BufferedImage into a JavaFX WritableImage through SwingFXUtils.
 */
package ch.schiller.commons.fx;

import java.awt.image.BufferedImage;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.WritableImage;

/**
 * Conversions between AWT and JavaFX images.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Copies an AWT image into a JavaFX image.
     *
     * @param image    the AWT image
     * @param fxImage  an image of the same size to write into, or {@code null} for a new one
     * @return the JavaFX image
     */
    public static WritableImage toFXImage(final BufferedImage image, final WritableImage fxImage) {
        // Passing an existing image lets repeated conversions reuse one target instead of creating
        // a new image each time.
        return SwingFXUtils.toFXImage(image, fxImage);
    }
}
