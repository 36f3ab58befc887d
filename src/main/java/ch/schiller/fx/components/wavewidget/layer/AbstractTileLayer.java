package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.fx.components.canvas.IGraphicsContext;
import ch.schiller.fx.components.canvas.Rect2D;

import javafx.geometry.Insets;
import javafx.scene.image.Image;

/**
 * Defines a layer, which paints a tile
 *
 */
public abstract class AbstractTileLayer extends AbstractDrawingLayer {

	/** The tile. */
	private Image tile;

	/**
	 * Sets the insets of the layer.
	 *
	 * @param insets the new insets
	 *
	 * @see ch.schiller.fx.components.wavewidget.layer.ILayer#setInsets(javafx.geometry.Insets)
	 */
	@Override
	public void setInsets(final Insets insets) {
		super.setInsets(insets);
		// The tile depends on the insets, so it is dropped and rebuilt on the next draw.
		updateTile();
	}

	/**
	 * Draws the tile. The tile will be created, if it does not exist.
	 *
	 * @param context the graphics context
	 * @param drawingRect the drawing rectangle. Cannot be null.
	 */
	@Override
	public void drawLayer(final IGraphicsContext context, final Rect2D drawingRect) {
		// Created lazily, also after updateTile has dropped it.
		if (tile == null) {
			tile = createTile();
		}
		final Insets insets = getInsets();
		final Rect2D bounds = getBounds();
		// Coordinates relative to the area inside the insets, clamped at 0.
		final int x = (int)Math.max(0, drawingRect.getX() - insets.getLeft());
		final int y = (int)Math.max(0, drawingRect.getY() - insets.getTop());
		final int width = (int)Math.min(bounds.getWidth() - insets.getLeft() - insets.getRight(), drawingRect.getMaxX() - insets.getLeft() - x);
		final int height = (int)Math.min(bounds.getHeight() - insets.getTop() - insets.getBottom(), drawingRect.getMaxY() - insets.getTop() - y);
		final int tw = (int)tile.getWidth();
		final int th = (int)tile.getHeight();
		// Tiles start on a fixed grid of tile size, e.g. x 45 with a 20 pixel tile starts at 40,
		// so partial repaints line up; createTile must return an image at least one pixel wide and
		// high.
		final int tmpX = x / tw;
		final int tmpY = y / th;
		for (int xCoord = tmpX * tw; xCoord < x + width; xCoord += tw) {
			for (int yCoord = tmpY * th; yCoord < y + height; yCoord += th) {
				int xDraw = (int)(xCoord + insets.getLeft());
				int yDraw = (int)(yCoord + insets.getTop());
				context.drawImage(tile, xDraw, yDraw, xDraw + tw, yDraw + th, 0, 0, tw, th);
			}
		}
	}

	/**
	 * Forces the regeneration of the tile and repaints the layer.
	 *
	 */
	public void updateTile() {
		if (tile != null) {
			tile = null; // force the regeneration of the tile
		}
		repaintAll();
	}

	/**
	 * Creates the tile.
	 *
	 * @return the image
	 */
	protected abstract Image createTile();

}
