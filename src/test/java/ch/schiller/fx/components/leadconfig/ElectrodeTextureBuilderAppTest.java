/*
 * Checks the electrode texture atlas in two ways: the builder app's main writes a PNG that the
 * first test reads back with ImageIO, and the loader's createTexture builds a single cell as a
 * JavaFX Image on the FX thread. The atlas has one column per coding schema and one row per
 * electrode position, each CELL pixels square, so a cell's top-left corner follows from enum
 * ordinals. Pixels sampled near a corner check the fill colour, and counts of exactly white or
 * black pixels check that the name is drawn in a contrasting colour.
 */
package ch.schiller.fx.components.leadconfig;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.ecg.EElectrodeCodingSchema;
import ch.schiller.ecg.EElectrodePosition;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.testutil.Fx;

import java.awt.image.BufferedImage;
import java.io.File;

import javafx.scene.image.Image;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class ElectrodeTextureBuilderAppTest {

	/**
	 * Side in pixels of one atlas cell and of a loader texture; both tests rely on it matching
	 * what the builder draws.
	 */
	private static final int CELL = 128;

	@Test
	void atlasHasACellPerSchemaAndPositionWithReadableNames() throws Exception {
		ElectrodeTextureBuilderApp.main();
		final BufferedImage atlas = ImageIO.read(new File("/tmp/electrodes.png"));
		// Offsets come from ordinals, e.g. a schema with ordinal 1 starts at x 128; positions give
		// y the same way.
		final int iec = EElectrodeCodingSchema.IEC.ordinal() * CELL;
		final int aha = EElectrodeCodingSchema.AHA.ordinal() * CELL;
		final int f = EElectrodePosition.F.ordinal() * CELL;
		final int c4 = EElectrodePosition.C4.ordinal() * CELL;
		assertAll(
				() -> assertEquals(EElectrodeCodingSchema.values().length * CELL, atlas.getWidth()),
				() -> assertEquals(EElectrodePosition.values().length * CELL, atlas.getHeight()),
				// IEC left leg is green, AHA left leg red; AHA chest electrodes are brown with a colour centre
				() -> assertEquals(0x00A000, atlas.getRGB(iec + 2, f + 2) & 0xFFFFFF),
				() -> assertEquals(0xFF0000, atlas.getRGB(aha + 2, f + 2) & 0xFFFFFF),
				() -> assertEquals(0x8B4513, atlas.getRGB(aha + 2, c4 + 2) & 0xFFFFFF),
				() -> assertEquals(0x0000FF, atlas.getRGB(aha + CELL / 2, c4 + 20) & 0xFFFFFF),
				// a dark centre gets a white name, a light one a black name
				() -> assertTrue(countColor(atlas, iec, f, 0xFFFFFF) > 100, "white F on green"),
				() -> assertTrue(countColor(atlas, aha, f, 0x000000) > 100, "black LL on red"));
	}

	@Test
	void loaderTextureWritesNameInContrastColour() {
		// Brings the FX toolkit up, since this test builds a JavaFX Image through Fx.call.
		Fx.start();
		final Image texture = Fx.call(() -> new ElectrodeTextureLoader().createTexture(EElectrodeCodingSchema.IEC,
				ELeadConfiguration.Standard12, EElectrodePosition.F));
		int white = 0;
		for (int y = 0; y < CELL; y++) {
			for (int x = 0; x < CELL; x++) {
				// The alpha byte is masked off so only the RGB has to be exactly white.
				white += (texture.getPixelReader().getArgb(x, y) & 0xFFFFFF) == 0xFFFFFF ? 1 : 0;
			}
		}
		assertTrue(white > 100, "white F on green");
	}

	/**
	 * Counts pixels of exactly the given RGB in the CELL square whose top-left is (cellX, cellY),
	 * ignoring alpha; callers require more than 100 so the check does not depend on glyph size.
	 */
	private static int countColor(final BufferedImage atlas, final int cellX, final int cellY, final int rgb) {
		int count = 0;
		for (int y = cellY; y < cellY + CELL; y++) {
			for (int x = cellX; x < cellX + CELL; x++) {
				count += (atlas.getRGB(x, y) & 0xFFFFFF) == rgb ? 1 : 0;
			}
		}
		return count;
	}
}
