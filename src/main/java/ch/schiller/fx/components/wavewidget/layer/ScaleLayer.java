/*
 * Draws a calibration pulse: a rectangular step one fifth of a second wide and one Y unit high at
 * the configured mm/s and mm/Y scales, vertically centred in the layer. The pulse rectangle is
 * computed lazily and cached. Listeners on both scales and on the layer bounds drop the cache and
 * request a repaint. Colour changes reset neither the cache nor, from this class, the paint. A
 * static helper formats the matching scale caption.
 */
package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.EScaleUnit;
import ch.schiller.fx.components.canvas.CanvasUtils;
import ch.schiller.fx.components.canvas.IGraphicsContext;
import ch.schiller.fx.components.canvas.Rect2D;

import java.text.NumberFormat;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.paint.Color;

import javax.annotation.Nullable;

/**
 * Layer to display the calibration pulse.
 */
public class ScaleLayer extends AbstractDrawingLayer {
    /**
     * Color of the calibration pulse
     */
    private final ObjectProperty<Color> color = new SimpleObjectProperty<>(Color.BLUE);

    /**
     * Millimeter per second being displayed (normal is 25 mm / s)
     */
    private final DoubleProperty mmPerSecond = new SimpleDoubleProperty(25);

    /**
     * Millimeter per millivolt (normal is 10 mm / mV)
     */
    private final DoubleProperty mmPerY = new SimpleDoubleProperty(10);

    /**
     * Null means the pulse rectangle must be recomputed on the next paint.
     */
    private @Nullable Rect2D bufferedBounds;

    public ScaleLayer() {
        // Clear the buffer when fields change
        mmPerSecond.addListener((obs, oldValue, newValue) -> resetBufferedBounds());
        mmPerY.addListener((obs, oldValue, newValue) -> resetBufferedBounds());
        this.boundsProperty().addListener((obs, oldValue, newValue) -> resetBufferedBounds());
    }

    private void resetBufferedBounds() {
        bufferedBounds = null;
        repaintAll();
    }

    public ObjectProperty<Color> colorProperty() {
        return color;
    }

    public Color getColor() {
        return color.get();
    }

    public void setColor(Color color) {
        this.color.set(color);
    }

    public void setMmPerY(final double mmPerY) {
        this.mmPerY.set(mmPerY);
    }

    public DoubleProperty mmPerYProperty() {
        return mmPerY;
    }

    public void setMmPerSecond(final double mmPerSecond) {
        this.mmPerSecond.set(mmPerSecond);
    }

    public DoubleProperty mmPerSecondProperty() {
        return mmPerSecond;
    }

    @Override
    public void drawLayer(final IGraphicsContext graphics, final Rect2D drawingRect) {
        // Recomputes only after a reset, so repeated paints reuse the same rectangle.
        if (bufferedBounds == null) {
            bufferedBounds = calculateBounds();
        }

        // Skips all drawing when the pulse lies outside the area being repainted.
        if (bufferedBounds.intersects(drawingRect)) {
            graphics.setColor(color.get());

            // y is the bottom edge of the rectangle, which is the pulse base line; the raised part
            // goes up by height.
            float x = (float) bufferedBounds.getX();
            float y = (float) bufferedBounds.getMaxY();
            float width = (float) bufferedBounds.getWidth();
            float height = (float) bufferedBounds.getHeight();

            // From left to right
            graphics.drawLine(x, y, x + width / 4, y); // Horizontal first line
            // The pulse is flat for the first quarter, raised for the middle half and flat for the
            // last quarter; a width of 40 gives segments 0–10, 10–30 and 30–40.
            graphics.drawLine(x + width / 4, y, x + width / 4, y - height); // Vertical upper line
            graphics.drawLine(x + width / 4, y - height, x + width / 4 * 3, y - height); // Horizontal second line
            graphics.drawLine(x + width / 4 * 3, y - height, x + width / 4 * 3, y); // Vertical lower line
            graphics.drawLine(x + width / 4 * 3, y, x + width, y); // Last horizontal line
        }
    }

    private Rect2D calculateBounds() {
        // One second of millimetres is converted to pixels, truncated to int and then divided by 5
        // as integers. For example, 94.5 px becomes 94 and then 18 px.
        int pixelPer200ms = (int) CanvasUtils.millimeterInPixel(mmPerSecond.get(), getDpiX()) / 5;
        int pixelPer1mV = (int) CanvasUtils.millimeterInPixel(mmPerY.get(), this.getDpiY());

        // Calculate the base line
        int y1 = (int) (this.getBounds().getHeight() / 2. + pixelPer1mV / 2.);

        // The rectangle is centred vertically: with a layer height of 200 and 40 px per unit, y1
        // is 120 and the top is 80. Its x is always 0.
        return new Rect2D(0, y1 - pixelPer1mV, pixelPer200ms, pixelPer1mV);
    }

    /**
     * Calculates the text for the scale layer
     */
    public static String getScaleText(
            final boolean displayYAxis,
            final EScaleUnit yAxisScaleUnit,
            final double mmPerSecond,
            final double mmPerY) {

        // The format follows the default locale, with at most two fraction digits; for example,
        // 12.5 prints as 12.5 in an English locale and 25 prints as 25.
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(2);

        StringBuilder text = new StringBuilder(String.format(
                "%s %s",
                numberFormat.format(mmPerSecond),
                I18N.translate(ScaleLayer.class, "ScaleLayer.Speed.Unit.Text")));

        // The unit description is read only when the y axis is displayed, so the caption then
        // reads speed, comma, amplitude.
        if (displayYAxis) {
            text.append(", ");
            text.append(String.format(
                    "%s %s",
                    numberFormat.format(mmPerY),
                    yAxisScaleUnit.getFullDescription()));
        }

        return text.toString();
    }
}
