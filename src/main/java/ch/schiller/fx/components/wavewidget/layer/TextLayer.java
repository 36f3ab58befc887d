/*
 * Draws one line of text in a layer. The setters store the text, alignment, color and font size
 * and request a full repaint. drawLayer builds a font from the millimeter size and the vertical
 * dpi, measures the text, and places its baseline inside the bounds less the insets. Color and
 * font size are properties whose invalidation listeners repaint, so binding them repaints too,
 * while text and alignment are repainted only from their setters.
 */
package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.fx.components.canvas.CanvasUtils;
import ch.schiller.fx.components.canvas.FontMetrics;
import ch.schiller.fx.components.canvas.IGraphicsContext;
import ch.schiller.fx.components.canvas.Rect2D;

import java.util.Objects;

import javafx.beans.InvalidationListener;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Insets;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

/**
 * Layer drawing a single line of text, aligned inside its bounds less the insets. A {@code null}
 * text draws nothing.
 */
public class TextLayer extends AbstractDrawingLayer {

    private String text;

    private final ObjectProperty<Color> color = new SimpleObjectProperty<>(Color.BLACK);

    /**
     * The font size in millimeters.
     */
    private final DoubleProperty fontSize = new SimpleDoubleProperty(3d);

    private EHorizontalAlign horizontalAlign = EHorizontalAlign.LEFT;

    private EVerticalAlign verticalAlign = EVerticalAlign.TOP;

    public TextLayer() {
        this(null);
    }

    public TextLayer(final String text) {
        this.text = text;
        // The cast picks the InvalidationListener overload of addListener, which the lambda alone
        // would leave ambiguous.
        color.addListener((InvalidationListener) e -> repaintAll());
        fontSize.addListener((InvalidationListener) e -> repaintAll());
    }

    /**
     * Sets the text to draw; {@code null} draws nothing.
     */
    public void setText(final String text) {
        // Repaints only when the text really changes, so setting the same string on every update
        // costs nothing.
        if (!Objects.equals(this.text, text)) {
            this.text = text;
            repaintAll();
        }
    }

    public ObjectProperty<Color> colorProperty() {
        return color;
    }

    public void setColor(final Color color) {
        this.color.set(color);
    }

    public DoubleProperty fontSizeProperty() {
        return fontSize;
    }

    public double getFontSize() {
        return fontSize.get();
    }

    public void setHorizontalAlign(final EHorizontalAlign horizontalAlign) {
        // Repaints even when the alignment is unchanged, unlike setText.
        this.horizontalAlign = horizontalAlign;
        repaintAll();
    }

    public EVerticalAlign getVerticalAlign() {
        return verticalAlign;
    }

    public void setVerticalAlign(final EVerticalAlign verticalAlign) {
        this.verticalAlign = verticalAlign;
        repaintAll();
    }

    @Override
    protected void drawLayer(final IGraphicsContext graphics, final Rect2D drawingRect) {
        // The text is read once into a local, so the null check and the drawing use the same
        // string.
        final String currentText = text;
        if (currentText == null) {
            return;
        }
        // Keeps the family of the context's current font and replaces only the size, converted
        // from millimeters to pixels with the layer's vertical dpi.
        final Font font = Font.font(graphics.getFont().getFamily(), CanvasUtils.millimeterInPixel(getFontSize(), getDpiY()));
        final FontMetrics metrics = graphics.getFontMetrics(font);
        final Insets insets = getInsets();
        final double left = insets.getLeft();
        final double top = insets.getTop();
        // The inner width and height go negative when the insets exceed the bounds; the text is
        // then still drawn, placed relative to that inner area.
        final double innerWidth = getBounds().getWidth() - left - insets.getRight();
        final double innerHeight = getBounds().getHeight() - top - insets.getBottom();
        final double textWidth = metrics.computeStringWidth(currentText);

        final double x;
        switch (horizontalAlign) {
            case CENTER:
                // With a left inset of 5, an inner width of 100 and a text width of 40: x = 5 + 30
                // = 35.
                x = left + (innerWidth - textWidth) / 2;
                break;
            case RIGHT:
                // A text wider than the inner area starts left of the left inset when aligned
                // RIGHT or CENTER.
                x = left + innerWidth - textWidth;
                break;
            default:
                x = left;
                break;
        }
        // The y coordinate is the text baseline.
        final double y;
        switch (verticalAlign) {
            case CENTER:
                // Centers the whole line height, then adds the ascent to go from the line's top to
                // its baseline. With top 0, inner height 20, line height 12 and ascent 9: y = 4 +
                // 9 = 13.
                y = top + (innerHeight - metrics.getLineHeight()) / 2 + metrics.getAscent();
                break;
            case BOTTOM:
                // Puts the bottom of the descent on the inner bottom edge.
                y = top + innerHeight - metrics.getDescent();
                break;
            default:
                // Placing the baseline one ascent below the top puts the tallest glyphs at the top
                // inset.
                y = top + metrics.getAscent();
                break;
        }
        graphics.setColor(color.get());
        // x and y are built from the insets alone, without the origin of the bounds, and are
        // narrowed to float for drawString.
        graphics.drawString(currentText, font, (float) x, (float) y);
    }
}
