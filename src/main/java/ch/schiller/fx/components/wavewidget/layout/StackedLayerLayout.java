package ch.schiller.fx.components.wavewidget.layout;

import ch.schiller.fx.components.canvas.IDrawingLayer;
import ch.schiller.fx.components.canvas.Rect2D;
import ch.schiller.fx.components.wavewidget.layer.ILayerWithBaseLine;

/**
 * A layout implementation where the children a layed out on top of each other and use the full width and height. All
 * layers use the same width and height.
 * 
 */
public final class StackedLayerLayout extends AbstractLayerLayout {

    @Override
    public void layout(final IDrawingLayer drawingLayer) {
        final Rect2D parentBounds = drawingLayer.getBounds();
        // Every child gets the same rectangle at origin 0,0 with the parent's size. The parent's
        // x, y and padding are not applied.
        final Rect2D bounds = new Rect2D(0, 0, parentBounds.getWidth(), parentBounds.getHeight());

        Integer baseLine = null;
        if (drawingLayer instanceof ILayerWithBaseLine) {
            baseLine = ((ILayerWithBaseLine) drawingLayer).getBaseLine();
        }

        for (final IDrawingLayer layer : drawingLayer.getLayers(false)) {
            // The parent's baseline is passed on only when both the parent and the child have a
            // baseline. All other children get plain bounds.
            if (baseLine != null && layer instanceof ILayerWithBaseLine) {
                ((ILayerWithBaseLine) layer).setBounds(bounds, baseLine);
            } else {
                layer.setBounds(bounds);
            }
        }
    }

}
