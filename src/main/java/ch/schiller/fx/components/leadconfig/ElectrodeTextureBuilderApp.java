/*
 * Renders one PNG atlas of electrode textures: one 128-pixel column per coding schema and one
 * 128-pixel row per electrode position. It first merges the position-to-electrode mappings of
 * every lead configuration in groups 09 and 12, and stops if two configurations give a position
 * different electrodes. It then draws each mapped position once per schema through drawTexture.
 * Rows of positions absent from those configurations stay black, the initial colour of a
 * TYPE_INT_RGB image.
 */
package ch.schiller.fx.components.leadconfig;

import ch.schiller.ecg.EElectrode;
import ch.schiller.ecg.EElectrodeCodingSchema;
import ch.schiller.ecg.EElectrodePosition;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadGroup;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The electrodes colors are procedurally generated.
 *
 */
public final class ElectrodeTextureBuilderApp {

	private static final int TEXTURE_SIZE = 128;
	private static final Logger LOG = LoggerFactory.getLogger(ElectrodeTextureBuilderApp.class);

	public static void main(final String... args) throws IOException {
		final int size = TEXTURE_SIZE;
		// The height covers every EElectrodePosition value, whether mapped or not, because tiles
		// are placed by ordinal.
		final BufferedImage texture = new BufferedImage(size * EElectrodeCodingSchema.values().length,
				size * EElectrodePosition.values().length,
				BufferedImage.TYPE_INT_RGB);

		/**
		 * Electrode positions are the same for all lead configs 09 and 12, but not necessarily
		 * the same colors or names ...
		 */
		final Map<EElectrodePosition, EElectrode> electrodeMapping = new EnumMap<>(EElectrodePosition.class);
		for (final ELeadConfiguration config : ELeadConfiguration.values()) {
			if (config.getLeadGroup() == ELeadGroup.LeadGroup_09 || config.getLeadGroup() == ELeadGroup.LeadGroup_12) {
				for (final EElectrodePosition position : config.getElectrodePositions()) {
					final EElectrode electrode = config.getElectrode(position);
					final EElectrode mappedElectrode = electrodeMapping.get(position);
					if (mappedElectrode == null) {
						electrodeMapping.put(position, electrode);
					} else if (electrode != mappedElectrode) {
						// Electrodes are compared by identity, so a position listed by several
						// configurations is accepted only when each gives the same constant.
						throw new IllegalStateException("Electrode position '" + position + "' is mapped to different electrodes: "
								+ electrode + " & " + mappedElectrode);
					}
				}
			}
		}

		for (final EElectrodeCodingSchema codingSchema : EElectrodeCodingSchema.values()) {
			for (final Map.Entry<EElectrodePosition, EElectrode> mapping : electrodeMapping.entrySet()) {
				// A fresh Graphics2D per tile keeps translations from adding up, and the finally
				// block disposes it even when drawing throws.
				final Graphics2D g2d = texture.createGraphics();
				try {
					// The tile origin is the ordinal times the tile size, e.g. schema ordinal 1
					// and position ordinal 3 give (128, 384).
					g2d.translate(
							size * codingSchema.ordinal(),
							size * mapping.getKey().ordinal());
					drawTexture(codingSchema, mapping.getValue(), g2d, size);
				} finally {
					g2d.dispose();
				}
			}
		}

		// A write failure surfaces as the IOException declared by main.
		ImageIO.write(texture, "png", new File("/tmp/electrodes.png"));
	}

	/**
	 * Draws at the graphics origin, so the caller must translate to the tile first; the colour and
	 * font of g2d are left changed.
	 */
	public static void drawTexture(final EElectrodeCodingSchema codingSchema, final EElectrode electrode, final Graphics2D g2d, final int size) {
		LOG.info("Create texture for {}/{} on the fly", codingSchema, electrode);

		final int primaryColor = electrode.getPrimaryColor(codingSchema);
		final int secondaryColor = electrode.getSecondaryColor(codingSchema);
		final String name = electrode.getName(codingSchema);

		// For size 128 the border is 16 pixels, leaving a 96-pixel circle centred in the square.
		final int outerSize = size / 8;

		g2d.setColor(new Color(primaryColor));
		g2d.fillRect(0, 0, size, size);

		final Color innerColor = new Color(secondaryColor);
		g2d.setColor(innerColor);
		g2d.fillOval(outerSize, outerSize, size - 2 * outerSize, size - 2 * outerSize);

		g2d.setFont(g2d.getFont().deriveFont(size * 0.45f).deriveFont(Font.BOLD));

		final FontMetrics fontMetrics = g2d.getFontMetrics();
		// The ascent is reduced by size / 10 (12 for 128) before halving, which lowers the
		// baseline by less than half the ascent.
		final int height = fontMetrics.getAscent() - size / 10;
		final int width = fontMetrics.stringWidth(name);

		final int x = (size / 2) - (width / 2);
		final int y = (size / 2) + (height / 2);

		// Blue counts half, and a sum below 200 selects white text: pure blue (0, 0, 255) gives
		// 127 and white, while yellow (255, 255, 0) gives 510 and black.
		final int colorSum =
				(int) ((innerColor.getRed()) + (innerColor.getGreen()) + (innerColor.getBlue() / 2d));
		g2d.setColor(colorSum < 200 ? Color.WHITE : Color.BLACK);
		g2d.drawString(name, x, y);
	}
}
