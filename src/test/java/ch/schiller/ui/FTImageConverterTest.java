/*
 * Writes a 3x2 ARGB PNG to a temporary folder, runs the converter's main on it to get the
 * two-bytes-per-pixel file beside it, then calls convertToRawFBFormatBGRA directly for the
 * four-bytes-per-pixel form.
 */
package ch.schiller.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The converter program writes the raw framebuffer bytes of an image in both formats.
 */
class FTImageConverterTest {

	@Test
	void writesRawFramebufferBytesIn553AndBgra(@TempDir final Path dir) throws Exception {
		// Only two pixels are set; the other four stay fully transparent zero.
		final BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, 0xFF808080);
		image.setRGB(1, 1, 0x80FF0000);
		final Path input = dir.resolve("logo.png");
		ImageIO.write(image, "png", input.toFile());

		// launch returns once the program has ended the platform; one launch per JVM, so both formats in one run
		FTImageConverter.main(new String[] { "--input=" + input });
		final byte[] screen = Files.readAllBytes(dir.resolve("logo.png.bin"));
		// 3 × 2 pixels at 2 bytes each gives 12 bytes; only the bytes of pixel (0,0) are compared.
		assertEquals(3 * 2 * 2, screen.length);
		assertArrayEquals(new byte[] { (byte) 0xF0, (byte) 0x84 }, Arrays.copyOfRange(screen, 0, 2));

		final javafx.scene.image.Image fxImage = new javafx.scene.image.Image(input.toUri().toString());
		// Offset 4 * 4 is pixel index 4, which is row 1, column 1 in a 3-wide image, the pixel set
		// to 0x80FF0000. In BGRA order that is blue 0, green 0, red 0xFF and alpha 0x80.
		final byte[] bgra = new FTImageConverter().convertToRawFBFormatBGRA(fxImage);
		assertEquals(3 * 2 * 4, bgra.length);
		assertArrayEquals(new byte[] { 0, 0, (byte) 0xFF, (byte) 0x80 }, Arrays.copyOfRange(bgra, 4 * 4, 4 * 4 + 4));
	}
}
