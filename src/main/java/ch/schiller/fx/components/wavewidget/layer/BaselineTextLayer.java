package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.fx.components.canvas.CanvasUtils;
import ch.schiller.fx.components.canvas.Rect2D;

/**
 * A text layer with an y-position related to a baseline.
 *
 */
public class BaselineTextLayer extends TextLayer implements ILayerWithBaseLine {

	/** The baseline. */
	private int baseLine = 0;

	/**
	 * Default Constructor.
	 */
	public BaselineTextLayer() {
		super();
	}

	/**
	 * Constructor with a text string.
	 *
	 * @param text The text to be displayed
	 */
	public BaselineTextLayer(final String text) {
		super(text);
	}

	/**
	 * Sets the bounds and baseline.
	 *
	 * @param bounds the bounds
	 * @param baseLine the baseline
	 */
	@Override
	public void setBounds(final Rect2D bounds, final int baseLine) {
		this.baseLine = baseLine;
		// The baseline is stored first because the new bounds are computed from it.
		recalculateLeadTextBounds(bounds);
	}

	/**
	 * Gets the baseline of this layer.
	 *
	 * @return the base line
	 */
	@Override
	public int getBaseLine() {
		return baseLine;
	}

	/**
	 * Recalculates the text bounds.
	 *
	 * @param bounds the new bounds
	 */
	private void recalculateLeadTextBounds(final Rect2D bounds) {
		double textHeightInPixel = CanvasUtils.millimeterInPixel(getFontSize(), getDpiY());
		// Half band height: the text height plus 5 millimeters.
		double offsetInPixel = textHeightInPixel + CanvasUtils.millimeterInPixel(5, getDpiY());

		// A band centered on the baseline, twice the offset high, starting 34 pixels from the
		// left.
		setBounds(new Rect2D(34, baseLine - offsetInPixel, bounds.getWidth() - 34, 2.0 * offsetInPixel));
	}

}
