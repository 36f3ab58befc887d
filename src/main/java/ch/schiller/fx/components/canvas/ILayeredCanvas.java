package ch.schiller.fx.components.canvas;

import java.util.Collection;
import java.util.List;

import javafx.scene.layout.Pane;

/**
 * Layered canvas API. getWidth and getHeight match Pane's methods, so FXLayeredCanvas inherits
 * them from Pane.
 */
public interface ILayeredCanvas {

    Pane getCanvas();

    void addLayer(int layerZ, IDrawingLayer layer);

    <T extends IDrawingLayer> List<T> getLayers(Class<T> layerClass, boolean recursive);

    /**
     *
     * @return the root of the drawing layers tree.
     */
    IDrawingLayer getRootLayer();

    /**
     * Remove the specified layer.
     *
     * @param layer The layer to be removed.
     */
    void removeLayer(final IDrawingLayer layer);

    void removeLayers(final Collection<? extends IDrawingLayer> layers);

    void doLayout();

    double getWidth();
    double getHeight();

    /**
     * FXLayeredCanvas queues the region for the next animation pulse instead of painting
     * immediately.
     */
    void repaint(int x, int y, int width, int height);
}
