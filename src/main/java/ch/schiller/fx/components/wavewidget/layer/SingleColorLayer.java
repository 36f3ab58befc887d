/*
 * Fills exactly the requested drawing rectangle with the colour held in an observable property.
 * The default is transparent, and any change to the colour requests a repaint.
 */
package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.fx.components.canvas.IGraphicsContext;
import ch.schiller.fx.components.canvas.Rect2D;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.paint.Color;

/**
 * Layer which colors the background with one single color
 */
public final class SingleColorLayer extends AbstractDrawingLayer {

    /**
     * Transparent as default value, so it is invisible
     */
    private final ObjectProperty<Color> color = new SimpleObjectProperty<>(Color.TRANSPARENT);

    public SingleColorLayer() {
        // This is an invalidation listener, so it fires again only after the value has been read,
        // which drawLayer does on each paint.
        color.addListener(obs -> repaintAll());
    }

    public ObjectProperty<Color> colorProperty() {
        return color;
    }

    public Color getColor() {
        return color.get();
    }

    public void setColor(final Color color) {
        this.color.set(color);
    }

    @Override
    public void drawLayer(final IGraphicsContext graphics, final Rect2D drawingRect) {
        // Only the dirty rectangle is filled, not the whole layer bounds.
        graphics.setColor(color.get());
        graphics.fillRect(
                (float) drawingRect.getX(),
                (float) drawingRect.getY(),
                (float) drawingRect.getWidth(),
                (float) drawingRect.getHeight());
    }
}
