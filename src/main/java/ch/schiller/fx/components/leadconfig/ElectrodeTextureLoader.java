/*
 * Builds a single 128-pixel electrode texture on demand and returns it as a JavaFX Image. The
 * electrode is resolved through the given lead configuration, and its colours and name follow the
 * coding schema. The drawing repeats the tile layout of the atlas builder: a primary-colour
 * square, a secondary-colour circle, and the name centred in white or black depending on the
 * circle's brightness.
 */
package ch.schiller.fx.components.leadconfig;

import ch.schiller.commons.fx.ImageUtils;
import ch.schiller.ecg.EElectrode;
import ch.schiller.ecg.EElectrodeCodingSchema;
import ch.schiller.ecg.EElectrodePosition;
import ch.schiller.ecg.ELeadConfiguration;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javafx.scene.image.Image;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ElectrodeTextureLoader {

	private static final Logger LOG = LoggerFactory.getLogger(ElectrodeTextureLoader.class);
	private static final int TEXTURE_SIZE = 128;

	@Nonnull
	Image createTexture(
			final EElectrodeCodingSchema codingSchema,
			final ELeadConfiguration leadConfig,
			final EElectrodePosition electrodePosition) {
		LOG.debug("Create texture for {}/{} on the fly", codingSchema, electrodePosition);
		// Both colours and the label depend on this electrode together with the coding schema, not
		// on the position alone.
		final EElectrode electrode = leadConfig.getElectrode(electrodePosition);

		final int primaryColor = electrode.getPrimaryColor(codingSchema);
		final int secondaryColor = electrode.getSecondaryColor(codingSchema);
		final String name = electrode.getName(codingSchema);

		final int size = TEXTURE_SIZE;
		final int outerSize = size / 8;

		final BufferedImage texture = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);

		final Graphics2D g2d = texture.createGraphics();
		try {
			g2d.setColor(new Color(primaryColor));
			// The image is square, so its width and height both equal size.
			g2d.fillRect(0, 0, texture.getWidth(), texture.getHeight());

			final Color innerColor = new Color(secondaryColor);
			g2d.setColor(innerColor);
			g2d.fillOval(outerSize, outerSize, size - 2 * outerSize, size - 2 * outerSize);

			g2d.setFont(g2d.getFont().deriveFont(size * 0.45f).deriveFont(Font.BOLD));

			final FontMetrics fontMetrics = g2d.getFontMetrics();
			final int height = fontMetrics.getAscent() - size / 10;
			final int width = fontMetrics.stringWidth(name);

			final int x = (texture.getWidth() / 2) - (width / 2);
			// For size 128 the baseline sits at 64 plus half of the ascent minus 12.
			final int y = (texture.getHeight() / 2) + (height / 2);

			// This is the same brightness rule as the atlas builder, where red and green count
			// fully, blue counts half, and a sum below 200 selects white.
			final int colorSum =
					(int) ((innerColor.getRed()) + (innerColor.getGreen()) + (innerColor.getBlue() / 2d));
			g2d.setColor(colorSum < 200 ? Color.WHITE : Color.BLACK);
			g2d.drawString(name, x, y);

		} finally {
			g2d.dispose();
		}

		// Conversion happens after dispose, once all drawing on the BufferedImage is finished.
		return ImageUtils.toFXImage(texture, null);
	}
}
