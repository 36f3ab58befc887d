package ch.schiller.fx.components.wavewidget.layout;

import ch.schiller.fx.components.canvas.IDrawingLayer;

import javafx.geometry.Insets;

/**
 * Abstract implementation of the {@link ILayerLayout} interface where the internal layout <em>gap</em> between the
 * individual charts is set to 10 pixels. The default outer {@link #getPadding() padding} of the group layer, measured
 * in pixels, is specified with a margin of 5 pixels.
 * 
 */
public abstract class AbstractLayerLayout implements ILayerLayout {
    /**
     * Gap in pixels between adjacent rows or columns; n columns or rows add n - 1 gaps to the
     * layout.
     */
    private int gap = 10;

    private Insets padding = new Insets(5d, 5d, 5d, 5d);

    @Override
    public void setPadding(final Insets padding) {
        // No null check is made; the interface requires a non-null value, and width and layout
        // code read its sides directly.
        this.padding = padding;
    }

    @Override
    public Insets getPadding() {
        return padding;
    }

    @Override
    public void setGap(final int gap) {
        this.gap = gap;
    }

    @Override
    public int getGap() {
        return gap;
    }

    /**
     * The default ignores constraints; subclasses that place layers by constraint must override
     * this.
     */
    @Override
    public void addLayoutLayer(final IDrawingLayer layer, final Object constraints) {
        // default implementation empty
    }
}
