/*
 * Draws a measuring overlay between two points: a translucent blue box with its diagonal and
 * outline, and beside it a white label with the vertical distance in the curve group's y unit, the
 * horizontal distance in seconds, and their ratio per second. Callers give the widget through
 * setCurveField, then set the corners with setMeasureRect, which also sizes the layer bounds to
 * cover box and label. drawLayer paints from the stored corners, and reset sets them all to zero,
 * which hides the overlay.
 */
package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.fx.components.canvas.CanvasUtils;
import ch.schiller.fx.components.canvas.FontMetrics;
import ch.schiller.fx.components.canvas.IGraphicsContext;
import ch.schiller.fx.components.canvas.Rect2D;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;

import javafx.geometry.Dimension2D;
import javafx.geometry.Point2D;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

/**
 * draws a measuring area showing the difference between the position of 2 points in y-axis units,
 * seconds and y-axis units per second
 *
 */
public class MeasureLayer extends AbstractDrawingLayer {
	private static final Color MEASURE_COLOR = Color.BLUE;
	private static final Color MEASURE_RECTANGLE_BACKGROUND = new Color(0, 0, 1, 0.2f);
	private static final Color TEXT_RECTANGLE_BACKGROUND = new Color(1, 1, 1, 0.8f);
	private static final int TEXT_MARGIN = 3;

	private final double fontSizeInMM;
	private Font font;
	private WaveDataWidget waveDataWidget;

	/**
	 * Corners as given to setMeasureRect, in any order; all four zero means nothing is drawn.
	 */
	private float x1;
	private float y1;
	private float x2;
	private float y2;

	public MeasureLayer(final double fontSizeInMM) {
		this.fontSizeInMM = fontSizeInMM;
	}

	/**
	 * Must be set before setMeasureRect or drawing, since label placement and unit conversion read
	 * this widget's width and curve group.
	 */
	public void setCurveField(final WaveDataWidget pWaveDataWidget) {
		this.waveDataWidget = pWaveDataWidget;
	}

	@Override
	public void drawLayer(final IGraphicsContext graphicContext, final Rect2D drawingRect) {
		// Built once, on the first draw, from the context's current font family and the millimeter
		// size at the vertical dpi.
		if (font == null) {
			font = Font.font(graphicContext.getFont().getFamily(), CanvasUtils.millimeterInPixel(fontSizeInMM, getDpiY()));
		}
		// Copies so the zero check and every drawing step use the same four values.
		final float localX1 = x1;
		final float localX2 = x2;
		final float localY1 = y1;
		final float localY2 = y2;
		if ((localX1 != 0) || (localY1 != 0) || (localX2 != 0) || (localY2 != 0)) {
			// Shifting by the negated origin of this layer lets the stored corners be drawn as
			// they are; the finally block undoes the shift even if drawing throws.
			Point2D convertPoint = Layers.toGlobalCoordinateSpace(this, new Point2D(0.0D, 0.0D));
			try {
				graphicContext.translate((int) (-convertPoint.getX()), (int) (-convertPoint.getY()));
				drawMeasureBox(graphicContext, localX1, localY1, localX2, localY2);
			} finally {
				graphicContext.translate((int) convertPoint.getX(), (int) convertPoint.getY());
			}
		}
	}

	private void drawMeasureBox(final IGraphicsContext graphicContext, final float localX1, final float localY1,
			final float localX2, final float localY2) {
		graphicContext.setColor(MEASURE_RECTANGLE_BACKGROUND);
		final Rect2D measureRect = getMeasureRect2D(localX1, localY1, localX2, localY2);
		graphicContext.fillRect((float) measureRect.getX(), (float) measureRect.getY(), (float) measureRect.getWidth(),
				(float) measureRect.getHeight());
		graphicContext.setColor(MEASURE_COLOR);
		graphicContext.drawLine(localX1, localY1, localX2, localY2);
		graphicContext.drawLine(localX1, localY1, localX2, localY1);
		graphicContext.drawLine(localX2, localY1, localX2, localY2);
		graphicContext.drawLine(localX2, localY2, localX1, localY2);
		graphicContext.drawLine(localX1, localY2, localX1, localY1);
		final Rect2D textRect = getTextRect2D();
		graphicContext.setColor(TEXT_RECTANGLE_BACKGROUND);
		graphicContext.fillRect((float) textRect.getX(), (float) textRect.getY(), (float) textRect.getWidth(),
				(float) textRect.getHeight());
		graphicContext.setColor(MEASURE_COLOR);
		final float rx1 = (float) textRect.getX();
		// One pixel comes off the far edges so the border lies on the last filled row and column.
		final float rx2 = (float) (textRect.getX() + textRect.getWidth()) - 1.0f;
		final float ry1 = (float) textRect.getY();
		final float ry2 = (float) (textRect.getY() + textRect.getHeight()) - 1.0f;
		graphicContext.drawLine(rx1, ry1, rx2, ry1);
		graphicContext.drawLine(rx2, ry1, rx2, ry2);
		graphicContext.drawLine(rx2, ry2, rx1, ry2);
		graphicContext.drawLine(rx1, ry2, rx1, ry1);
		final double lineHeight = new FontMetrics(font).getLineHeight();
		// First baseline is one line height below the label top, each further line one more.
		double textY = textRect.getY() + lineHeight;
		for (String token : getMeasureText()) {
			graphicContext.drawString(token, font, (float) textRect.getX() + TEXT_MARGIN, (float) textY);
			textY += lineHeight;
		}

	}

	/**
	 * Normalizes corners in any order, e.g. (50,80) and (20,30) give x 20, y 30, width 30, height
	 * 50.
	 */
	private Rect2D getMeasureRect2D(final float x1, final float y1, final float x2, final float y2) {
		final float x = Math.min(x1, x2);
		final float y = Math.min(y1, y2);
		final float width = Math.max(x1, x2) - x;
		final float height = Math.max(y1, y2) - y;
		return new Rect2D(x, y, width, height);
	}

	private Rect2D getTextRect2D() {
		double textWidth = 0;
		double textHeight = 0;
		for (String token : getMeasureText()) {
			// Before the first draw the font is still null, so the label is measured with the
			// default family at the same size.
			final Font currentFont = font != null ? font : Font.font(CanvasUtils.millimeterInPixel(fontSizeInMM, getDpiY()));
			final Dimension2D textDimension = new FontMetrics(currentFont).getStringBounds(token);
			textWidth = Math.max(textWidth, textDimension.getWidth());
			textHeight += textDimension.getHeight();
		}
		// Set Position
		double x = Math.max(x1, x2) + TEXT_MARGIN;
		// The label goes right of the box; if it would pass the widget width it moves left. E.g.
		// box x 100..200, text width 60, widget width 260: 203+60+6 = 269 > 260, so x = 100-3-60-6
		// = 31 and the 66-wide label ends 3 pixels before the box.
		if (((x + textWidth) + (2 * TEXT_MARGIN)) > waveDataWidget.getWidth()) {
			x = Math.min(x1, x2) - TEXT_MARGIN - textWidth - (2 * TEXT_MARGIN);
		}
		final double y = Math.min(y1, y2);
		return new Rect2D(x, y, textWidth + (2 * TEXT_MARGIN), textHeight + (2 * TEXT_MARGIN));
	}

	private Rect2D getRepaintRect2D(final float x1, final float y1, final float x2, final float y2) {
		final Rect2D repaintRect = CanvasUtils.getBoundingBox(getMeasureRect2D(x1, y1, x2, y2), getTextRect2D());
		// One extra pixel each way keeps lines drawn on the box's right and bottom edges inside
		// the repaint area.
		return new Rect2D(repaintRect.getX(), repaintRect.getY(), repaintRect.getWidth() + 1,
				repaintRect.getHeight() + 1);
	}

	public void setMeasureRect(final double x1, final double y1, final double x2, final double y2) {
		this.x1 = (float) x1;
		this.y1 = (float) y1;
		this.x2 = (float) x2;
		this.y2 = (float) y2;
		// calculate repaint rect2d
		Rect2D repaintRect2D = getRepaintRect2D(this.x1, this.y1, this.x2, this.y2);
		// Subtracting the parent's origin makes the area relative to the parent before it becomes
		// this layer's bounds.
		if (getParent() != null) {
			final Point2D convertPoint = Layers.toGlobalCoordinateSpace(getParent(), new Point2D(0.0D, 0.0D));
			repaintRect2D = new Rect2D(repaintRect2D.getX() - convertPoint.getX(),
					repaintRect2D.getY() - convertPoint.getY(), repaintRect2D.getWidth(), repaintRect2D.getHeight());
		}
		setBounds(repaintRect2D);
	}

	public void reset() {
		setMeasureRect(0, 0, 0, 0);
	}

	public double getX1() {
		return x1;
	}

	public double getX2() {
		return x2;
	}

	public double getY1() {
		return y1;
	}

	public double getY2() {
		return y2;
	}

	private List<String> getMeasureText() {
		// Pixel distances become millimeters through each axis's dpi, then are divided by the
		// curve group's millimeters per unit; e.g. 20 mm at 10 mm per unit gives 2.00, and 50 mm
		// at 25 mm per second gives 2.00 s and 1.00 per second.
		final double yValue = CanvasUtils.pixelInMillimeter(Math.abs(y1 - y2), getDpiY())
				/ waveDataWidget.getCurveGroup().getMmPerY();
		final double second = CanvasUtils.pixelInMillimeter(Math.abs(x1 - x2), getDpiX())
				/ waveDataWidget.getCurveGroup().getMmPerSecond();
		// Always two decimals and at least one integer digit, so 0.5 prints as 0.50.
		final NumberFormat numberformat = new DecimalFormat("##########0.00");
		final String milliVolts = String.format("%s %s", numberformat.format(yValue),
				waveDataWidget.getCurveGroup().getYAxisScaleUnit().getUnit());
		final String seconds = String.format("%s s", numberformat.format(second));
		final String mvPerS;
		// A zero width would divide by zero, so the ratio shows dashes.
		if (second != 0) {
			mvPerS = String.format("%s %s/s", numberformat.format(yValue / second),
					waveDataWidget.getCurveGroup().getYAxisScaleUnit().getUnit());
		} else {
			mvPerS = String.format("-- %s/s", waveDataWidget.getCurveGroup().getYAxisScaleUnit().getUnit());
		}
		return Arrays.asList(milliVolts, seconds, mvPerS);
	}

}
