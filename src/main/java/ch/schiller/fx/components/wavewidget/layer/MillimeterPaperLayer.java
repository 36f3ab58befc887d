/*
 * Paints millimeter paper from one centimeter-square tile sized by the dpi and repeated by the
 * tile base class. The tile is filled with the background color, then gets thin lines at each
 * millimeter and stronger lines at the 0 and 5 millimeter marks, both in HSL colors. Grid color
 * and lightness choices feed the hue, saturation and lightness properties; changes to these, to
 * the background, to the inversion flag or to the dpi call updateTile so the tile is rebuilt.
 */
package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.commons.wave.EGridColor;
import ch.schiller.commons.wave.EGridColorLightness;
import ch.schiller.commons.wave.HSLColor;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.IntegerBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.image.Image;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;

/**
 * Draws a millimeter paper grid as a repeated one centimeter tile, sized from the given dpi.
 *
 */
public class MillimeterPaperLayer extends AbstractTileLayer {
	/**
	 * determine how many is the step difference between main grid color to sub grid color
	 */
	private static final int GRID_LIGHTNESS_DELTA = 20;

	private int dpiX;
	private int dpiY;
	private final ObjectProperty<EGridColorLightness> gridColorLightness = new SimpleObjectProperty<>(
			EGridColorLightness.Normal);
	private final ObjectProperty<EGridColor> gridColor = new SimpleObjectProperty<>(EGridColor.Grey);
	private final ObjectProperty<Color> backgroundColor = new SimpleObjectProperty<>(Color.WHITE);
	private final IntegerProperty hue = new SimpleIntegerProperty(gridColor.get().getHue());
	private final IntegerProperty saturation = new SimpleIntegerProperty(gridColor.get().getSaturation());
	private final IntegerProperty lightness = new SimpleIntegerProperty(gridColorLightness.get().getLightness());
	private final BooleanProperty invertLightness = new SimpleBooleanProperty();
	/**
	 * Lightness of the millimeter lines: the main lightness plus 20, or minus 20 when inverted;
	 * e.g. 50 gives 70, or 30 inverted.
	 */
	private final IntegerBinding lightnessDelta;

	public MillimeterPaperLayer(final int dpiX, final int dpiY) {
		super();
		this.dpiX = dpiX;
		this.dpiY = dpiY;
		// Maps the chosen level to a number, inverted or not by the current flag.
		gridColorLightness.addListener((ChangeListener<EGridColorLightness>) (observable, oldValue, newValue) -> lightness
				.set(invertLightness.get() ? newValue.getInvertedLightness() : newValue.getLightness()));
		gridColor.addListener((ChangeListener<EGridColor>) (observable, oldValue, newValue) -> {
			// A null grid color sets hue and saturation to -1, which fails the range check in
			// createTile, so the tile shows only the background.
			if (newValue == null) {
				hue.set(-1);
				saturation.set(-1);
			} else {
				hue.set(newValue.getHue());
				saturation.set(newValue.getSaturation());
			}
		});
		hue.addListener((ChangeListener<Number>) (observable, oldValue, newValue) -> updateTile());
		saturation.addListener((ChangeListener<Number>) (observable, oldValue, newValue) -> updateTile());
		lightness.addListener((ChangeListener<Number>) (observable, oldValue, newValue) -> updateTile());
		backgroundColor.addListener((ChangeListener<Color>) (observable, oldValue, newValue) -> updateTile());
		// Reapplies the current level with the new inversion; updateTile is called here too since
		// the lightness number may not change.
		invertLightness.addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
			lightness
					.set(invertLightness.get() ? gridColorLightness.get().getInvertedLightness() : gridColorLightness
							.get().getLightness());
			updateTile();
		});
		lightnessDelta = Bindings.createIntegerBinding(
				() -> lightness.get() + (invertLightness.get() ? -GRID_LIGHTNESS_DELTA : GRID_LIGHTNESS_DELTA),
				invertLightness, lightness);
		lightnessDelta.addListener((ChangeListener<Number>) (observable, oldValue, newValue) -> updateTile());
	}

	/**
	 * Tile size depends on the dpi, so the tile is rebuilt.
	 */
	public void setDPI(final int dpiX, final int dpiY) {
		this.dpiX = dpiX;
		this.dpiY = dpiY;
		updateTile();
	}

	public ObjectProperty<EGridColorLightness> gridColorLightnessProperty() {
		return gridColorLightness;
	}

	public EGridColorLightness getGridColorLightness() {
		return gridColorLightness.get();
	}

	public void setGridColorLightness(final EGridColorLightness gridType) {
		this.gridColorLightness.set(gridType);
	}

	public ObjectProperty<EGridColor> gridColorProperty() {
		return gridColor;
	}

	public EGridColor getGridColor() {
		return gridColor.get();
	}

	public void setGridColor(final EGridColor color) {
		this.gridColor.set(color);
	}

	public ObjectProperty<Color> backgroundColorProperty() {
		return backgroundColor;
	}

	public Color getBackgroundColor() {
		return backgroundColor.get();
	}

	public void setBackgroundColor(final Color backgroundColor) {
		this.backgroundColor.set(backgroundColor);
	}

	public BooleanProperty invertLightnessProperty() {
		return invertLightness;
	}

	public boolean invertLightness() {
		return invertLightness.get();
	}

	public void setInvertLightness(final boolean invertLightnessDelta) {
		this.invertLightness.set(invertLightnessDelta);
	}

	/**
	 * Direct values stay until the grid color or level next changes, whose listeners overwrite
	 * them.
	 */
	public void setHue(final int hue) {
		this.hue.set(hue);
	}

	public void setSaturation(final int saturation) {
		this.saturation.set(saturation);
	}

	public void setLightness(final int lightness) {
		this.lightness.set(lightness);
	}

	@Override
	protected Image createTile() {
		// Pixels per centimeter rounded up: 96 dpi gives 96/2.54 ≈ 37.8, so a 38 by 38 tile.
		final int pixelPerCentimeterX = (int) Math.ceil(dpiX / 2.54);
		final int pixelPerCentimeterY = (int) Math.ceil(dpiY / 2.54);
		final WritableImage tileImage = new WritableImage(pixelPerCentimeterX, pixelPerCentimeterY);
		fill(tileImage);
		// Lines are drawn only when hue is 0..360 and saturation and lightness are 0..100;
		// otherwise the tile is background only.
		if (valueBetween(hue.get(), 0, 360) && valueBetween(saturation.get(), 0, 100)
				&& valueBetween(lightness.get(), 0, 100)) {
			drawTileWithLines(tileImage, pixelPerCentimeterX, pixelPerCentimeterY);
		}
		return tileImage;
	}

	private boolean valueBetween(final int value, final int lower, final int higher) {
		return (value >= lower) && (value <= higher);
	}

	private void drawTileWithLines(final WritableImage image, final int pixelPerCentimeterX,
			final int pixelPerCentimeterY) {
		// Millimeter lines go first so the half centimeter lines drawn after them win at crossing
		// pixels.
		drawMillimeterScale(image, pixelPerCentimeterX, pixelPerCentimeterY);
		drawHalfCentimeterScale(image, pixelPerCentimeterX, pixelPerCentimeterY);
	}

	private void drawMillimeterScale(final WritableImage image, final int pixelPerCentimeterX,
			final int pixelPerCentimeterY) {
		// Spacing uses one pixel less than the tile size, so a 38 pixel tile has 3.7 pixels per
		// millimeter and lines at 4, 7, 11, 15, 22, 26, 30 and 33; marks 0 and 5 are left to the
		// stronger lines.
		final double pixelPerMmX = (pixelPerCentimeterX - 1) / 10.0;
		final double pixelPerMmY = (pixelPerCentimeterY - 1) / 10.0;
		// Uses the shifted lightness, so millimeter lines differ from the half centimeter lines.
		final Color color = Color.web(HSLColor.convertHSLtoHEX(hue.get(), saturation.get(), lightnessDelta.get()));
		for (int currentMMx = 0; currentMMx < 10; currentMMx++) {
			if ((currentMMx % 5) != 0) {
				int xCoord = (int) Math.round(pixelPerMmX * currentMMx);
				drawVerticalLine(image, color, xCoord, 0, pixelPerCentimeterY);
			}
		}
		for (int currentMMy = 0; currentMMy < 10; currentMMy++) {
			if ((currentMMy % 5) != 0) {
				int yCoord = (int) Math.round(pixelPerMmY * currentMMy);
				drawHorizontalLine(image, color, 0, pixelPerCentimeterX, yCoord);
			}
		}
	}

	private void drawHalfCentimeterScale(final WritableImage image, final int pixelPerCentimeterX,
			final int pixelPerCentimeterY) {
		final double pixelPerMmX = (pixelPerCentimeterX - 1) / 10.0;
		final double pixelPerMmY = (pixelPerCentimeterY - 1) / 10.0;
		final Color color = Color.web(HSLColor.convertHSLtoHEX(hue.get(), saturation.get(), lightness.get()));
		drawVerticalLine(image, color, (int) Math.round(pixelPerMmX * 0), 0, pixelPerCentimeterY);
		// For a 38 pixel tile round(3.7*5) = round(18.5) = 19; the line at 0 becomes the
		// centimeter line once tiles repeat.
		drawVerticalLine(image, color, (int) Math.round(pixelPerMmX * 5), 0, pixelPerCentimeterY);
		drawHorizontalLine(image, color, 0, pixelPerCentimeterX, (int) Math.round(pixelPerMmY * 0));
		drawHorizontalLine(image, color, 0, pixelPerCentimeterX, (int) Math.round(pixelPerMmY * 5));
	}

	/**
	 * Every pixel gets the background color before any line is drawn.
	 */
	private void fill(final WritableImage image) {
		final PixelWriter pixWriter = image.getPixelWriter();
		int maxX = (int) image.getWidth();
		for (int x = 0; x < maxX; x++) {
			int maxY = (int) image.getHeight();
			for (int y = 0; y < maxY; y++) {
				pixWriter.setColor(x, y, backgroundColor.get());
			}
		}
	}

	/**
	 * Runs from the smaller x up to but not including the larger; callers pass the tile width, so
	 * the last column is reached.
	 */
	private void drawHorizontalLine(final WritableImage image, final Color color, final int x1, final int x2,
			final int y) {
		final PixelWriter pixWriter = image.getPixelWriter();
		int x = Math.min(x1, x2);
		int maxX = Math.max(x1, x2);
		while (x < maxX) {
			pixWriter.setColor(x, y, color);
			x++;
		}
	}

	/**
	 * Same end-exclusive range as drawHorizontalLine, along y.
	 */
	private void drawVerticalLine(final WritableImage image, final Color color, final int x, final int y1,
			final int y2) {
		final PixelWriter pixWriter = image.getPixelWriter();
		int y = Math.min(y1, y2);
		int maxY = Math.max(y1, y2);
		while (y < (maxY)) {
			pixWriter.setColor(x, y, color);
			y++;
		}
	}
}
