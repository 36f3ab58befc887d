package ch.schiller.fx.components.canvas;

import ch.schiller.fx.components.wavewidget.layout.ILayerLayout;

import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.geometry.Insets;

/**
 * A node in the drawing-layer tree. Each layer has bounds, insets, visibility, an optional parent
 * and z-ordered child layers arranged by an ILayerLayout. Children with a higher z are painted
 * atop lower ones. When FXLayeredCanvas drives drawing, draw receives a clip rectangle widened to
 * whole pixels. The context is already clipped to it and translated by half a pixel, so a layer
 * only needs to paint what falls inside. repaint takes logical units and queues the region rather
 * than painting at once. addNotify and removeNotify bracket the time a layer holds its drawing
 * resources.
 */
public interface IDrawingLayer {

    /**
     * Returns the parent of this layer. A layer may not have a
     * parent.
     *
     * @return the parent of this layer, or {@code null} if the
     *         layer has no parent
     */
    IDrawingLayer getParent();

    /**
     * Sets the parent of this layer.
     *
     * @param newParent
     *            the new parent layer for this layer.
     */
    void setParent(IDrawingLayer newParent);

    /**
     * Sets the layer bounds.
     *
     * @param bound
     *            the new bounds for this layer
     */
    void setBounds(Rect2D bound);

    /**
     * Returns the layer bounds.
     *
     * @return The bounds of this layer
     */
    Rect2D getBounds();

    /**
     * Get the layer internal empty margin in pixels.
     * @return The number of pixels making up the internal empty
     * space of this layer.
     */
    Insets getInsets();

    /**
     * Is this layer visible ?
     *
     * @return {@code true} if the layer is visible, {@code false} otherwise.
     */
    boolean isVisible();

    /**
     * Show or hide this layer depending on the value of {@code visible}.
     *
     * @param visible
     *            If {@code true}, shows this layer; otherwise, hides this
     *            layer.
     */
    void setVisible(boolean visible);

    /**
     * Observable form of isVisible and setVisible, for binding or listening to visibility changes.
     */
    BooleanProperty visibleProperty();

    /**
     * Draws a layer into a graphics context.<br>
     * This method should be called only after {@link #setBounds} are called.
     *
     * @param bgContext
     *            graphic context to draw this layer into.
     * @param paintingClipRect
     *            rectangle delimiting the clip region.
     */
    void draw(final IGraphicsContext bgContext, final Rect2D paintingClipRect);

    /**
     * Mark a portion of the layer as dirty and queue for repaint.<br>
     * Dirty rectangle coordinate and size are specified in logical units.
     *
     * @param x      Rectangle X position, in logical units
     * @param y      Rectangle Y position, in logical units
     * @param width  Rectangle width, in logical units
     * @param height Rectangle height, in logical units
     */
    void repaint(double x, double y, double width, double height);

    /**
     * Get the layers of this group.
     * @param recursive Specify whether the match is performed on this group of layers only (recursive = false),
     *                  or also on their subgroups (recursive = true). If {@code recursive=true} any matching sub-group
     *                  is also contained in result list.
     * @return The layers of this group.
     */
    List<IDrawingLayer> getLayers(boolean recursive);

    <T extends IDrawingLayer> List<T> getLayers(Class<T> layerClass, boolean recursive);

    /**
     * Set a new z-order for a specified layer belonging to this group.
     *
     * @param moved The layer to be moved to <i>newZOrder</i> position.
     * @param newZOrder  The new z-order for the layer.
     */
    void moveLayer(final IDrawingLayer moved, final int newZOrder);

    /**
     * Add a layer to this group.
     *
     * @param layerZ the z order position to place this layer at (layers with higher value are painted atop layers with
     *               lower value).
     * @param layer the layer to add.
     */
    void addLayer(final int layerZ, final IDrawingLayer layer);

    /**
     * Add a layer to this group.
     *
     * @param layerZ the zorder position to place this layer at.
     * @param layer the layer to add to this group.
     * @param constraints an object expressing layout contraints for this component.
     */
    void addLayer(final int layerZ, final IDrawingLayer layer, final Object constraints);

    /**
     * Get the zOrder value for a specified layer belonging to this group.
     *
     * @param layer The layer whose z-order is needed.
     * @return  The current z-order for the layer.
     */
    int getZOrder(final IDrawingLayer layer);

    /**
     * Remove a specified layer from this group.
     *
     * @param layer The layer to be removed from this group.
     */
    boolean removeLayer(final IDrawingLayer layer);

    /**
     * Set the associated layout.
     *
     * @param layout The associated layout.
     */
    void setLayout(ILayerLayout layout);
    
    /**
     * Gets the layout associated with this container.
     *
     * @return  the layout for the container.
     */
    ILayerLayout getLayout();
    
    /**
     * Causes this container to lay out its components.
     */
    void layoutLayers();

    /**
     * Triggers visibility for this layer.<br>
     * When a layer is notified about it is now visible, all of its data structures supporting drawing (graphic buffers,
     * graphic configuration, etc...) are created and allocated. When a layer is notified about it is not visible
     * anymore, all of its resources are freed.
     * 
     * @see #removeNotify()
     */
    void addNotify();

    /**
     * Triggers invisibility for this layer.<br>
     * When a layer is notified about it is not visible anymore, all of its resources are freed.
     * 
     * @see #addNotify()
     */
    void removeNotify();
}
