/*
 * Builds a tree of drawing layers in which each layer keeps its child layers grouped by integer
 * z-order and paints them around its own content: negative z first, then drawLayer, then the rest.
 * Coordinates are relative to the parent's bounds origin. Repaint requests therefore travel up the
 * parent chain, shifted by each layer's position, and drawing translates the graphics context down
 * into each child. Bounds changes and child additions rerun the layout and repaint the affected
 * area. addNotify and removeNotify are forwarded through the subtree, and a child added while the
 * tree has a root layer is notified at once.
 */
package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.ecg.utils.AbstractIntMap;
import ch.schiller.ecg.utils.IntMap;
import ch.schiller.fx.components.canvas.CanvasUtils;
import ch.schiller.fx.components.canvas.IDrawingLayer;
import ch.schiller.fx.components.canvas.IGraphicsContext;
import ch.schiller.fx.components.canvas.Rect2D;
import ch.schiller.fx.components.canvas.RootLayer;
import ch.schiller.fx.components.wavewidget.layout.ILayerLayout;
import ch.schiller.fx.components.wavewidget.layout.StackedLayerLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Insets;

import javax.annotation.Nonnull;

/**
 * Base implementation of a layer. Can hold multiple layers with negative z-order under and non-negative z-order above its own content.
 * The layer stores its sub layers in a map keyed by z-order.
 */
public abstract class AbstractDrawingLayer implements IDrawingLayer {
    
    /**
     * Children grouped by z-order; several layers may share one key and keep insertion order,
     * which is also their drawing order within that key. Lists are created on demand and may stay
     * empty after moves or removals.
     */
    private final IntMap<List<IDrawingLayer>> layerMap = new IntMap<>(8);
    
    private final BooleanProperty visible = new SimpleBooleanProperty(true);
    
    private final ObjectProperty<Rect2D> bounds = new SimpleObjectProperty<>();
    
    /**
     * Defaults to zero insets; any change repaints the whole layer.
     */
    private final ObjectProperty<Insets> insets = new SimpleObjectProperty<>(new Insets(0,0,0,0));
    
    private final BooleanProperty clipToBounds = new SimpleBooleanProperty(false);
    
    /**
     * Set by addLayer and cleared by removeLayer; null for a detached or root layer.
     */
    private IDrawingLayer parent;
    
    /**
     * StackedLayerLayout by default; if set to null, this layer skips its own layout but still
     * lays out its children.
     */
    private ILayerLayout layout = new StackedLayerLayout();
    
    public AbstractDrawingLayer() {
        this(new Rect2D());
    }
    
    public AbstractDrawingLayer(Rect2D bounds) {
        this.bounds.set(bounds);
        // The listener is added after the initial set, so the constructor's bounds fire nothing.
        // On a change, children are laid out again and the box around the old and new bounds is
        // repainted, shifted to the new origin: moving from x 10 to x 30 with width 50 repaints
        // from x -20 with width 70.
        this.bounds.addListener((observable, oldValue, newValue) -> {
            layoutLayers();
            Rect2D repaintRect = CanvasUtils.getBoundingBox(oldValue, newValue);
            repaint(repaintRect.getX() - newValue.getX(), repaintRect.getY() - newValue.getY(),
                    repaintRect.getWidth(), repaintRect.getHeight());
        });
        insets.addListener((InvalidationListener) e -> repaintAll());
    }
    
    protected int getDpiX() {
        RootLayer rootLayer = Layers.getRootLayer(this);
        // Uses the root layer's DPI when attached, otherwise the CanvasUtils default.
        return (rootLayer != null) ? rootLayer.getDpiX() : CanvasUtils.getDpiX();
    }
    
    protected int getDpiY() {
        RootLayer rootLayer = Layers.getRootLayer(this);
        return (rootLayer != null) ? rootLayer.getDpiY() : CanvasUtils.getDpiY();
    }
    
    @Override
    public void setLayout(ILayerLayout layout) {
        // Relays out at once; constraints given earlier to the old layout are not passed on to the
        // new one.
        this.layout = layout;
        layoutLayers();
    }
    
    @Override
    public ILayerLayout getLayout() {
        return layout;
    }
    
    @Override
    public void layoutLayers() {
        // The own layout runs before recursing, so children already have their bounds when they
        // lay out their own children.
        if (layout != null) {
            layout.layout(this);
        }
        for (int key : layerMap.getKeys()) {
            for (IDrawingLayer layer : layerMap.get(key)) {
                layer.layoutLayers();
            }
        }
    }
    
    @Override
    public IDrawingLayer getParent() {
        return parent;
    }
    
    @Override
    public void setParent(IDrawingLayer parent) {
        // Setting null always succeeds, and a layer without a parent may take any parent. A second
        // non-null parent is refused, so a layer must be removed from its old parent before being
        // added elsewhere.
        if (this.parent != null && parent != null)
            throw new IllegalStateException("This layer already has a parent");
        this.parent = parent;
    }
    
    @Override
    public void setBounds(Rect2D bounds) {
        this.bounds.set(bounds);
    }
    
    @Override
    public final Rect2D getBounds() {
        return bounds.get();
    }
    
    /**
     * Returns the bounds in relation to the root layer
     *
     * @return bounds including all translations
     */
    public final Rect2D getBoundsInRoot() {
        // Sums the origins of this layer and every ancestor: x 5 inside a parent at 10 inside a
        // root at 3 gives 18. Width and height stay the layer's own.
        double x = bounds.get().getX();
        double y = bounds.get().getY();
        
        IDrawingLayer layer = getParent();
        while (layer != null) {
            Rect2D parentBounds = layer.getBounds();
            x += parentBounds.getX();
            y += parentBounds.getY();
            layer = layer.getParent();
        }
        return new Rect2D(x, y, bounds.get().getWidth(), bounds.get().getHeight());
    }
    
    public ObjectProperty<Rect2D> boundsProperty() {
        return bounds;
    }
    
    @Override
    public Insets getInsets() {
        return insets.get();
    }
    
    public void setInsets(Insets insets) {
        this.insets.set(insets);
    }
    
    public ObjectProperty<Insets> insetsProperty() {
        return insets;
    }
    
    public BooleanProperty clipToBoundsProperty() {
        return clipToBounds;
    }
    
    public void setClipToBounds(boolean clipToBounds) {
        this.clipToBounds.set(clipToBounds);
    }
    
    public boolean isClipToBounds() {
        return clipToBounds.get();
    }
    
    public void repaintAll() {
        // The area is in this layer's own coordinates, so it starts at 0,0 rather than at the
        // bounds' position.
        repaint(0, 0, bounds.get().getWidth(), bounds.get().getHeight());
    }
    
    @Override
    public void repaint(double x, double y, double width, double height) {
        // Translates the area into the parent's coordinates by adding this layer's origin; with no
        // parent the request is dropped.
        if (parent != null) {
            parent.repaint(getBounds().getX() + x, getBounds().getY() + y, width, height);
        }
    }
    
    /**
     * Clips the current drawing layer's area by it's absolute position, taking care of the fractional
     * part to align the clipping rectangle with pixels. It is expected that the graphics context is
     * already translated 0,0 to the position of the current graphics context.
     *
     * @param graphics graphics context whose position has already been translated to the current graphic context
     */
    protected final void clipToIntegerBounds(IGraphicsContext graphics) {
        Rect2D boundsInRoot = getBoundsInRoot();
        // This is the fractional part of the root position. For example, x 10.3 gives 0.3, so the
        // clip starts at -0.8 and a width of 50 becomes (int) 50.3 = 50. The int cast truncates
        // toward zero, so a negative position gives a negative offset.
        float xoffset = (float) (boundsInRoot.getX() - (int) boundsInRoot.getX());
        float yoffset = (float) (boundsInRoot.getY() - (int) boundsInRoot.getY());
        // shift by 0.5 to align the clipping path with the pixel, as else the clipping path would be at the edge of the pixel
        graphics.intersectClip(-0.5f - xoffset, - 0.5f - yoffset, (int) (getBounds().getWidth() + xoffset), (int) (getBounds().getHeight() + yoffset));
    }
    
    @Override
    public final boolean isVisible() {
        return visible.get();
    }
    
    @Override
    public final void setVisible(boolean visible) {
        // Returns early when nothing changes, so no repaint is requested. Hiding also repaints, so
        // the parent redraws the area that was covered.
        if (this.visible.get() == visible)
            return;
        this.visible.set(visible);
        repaintAll();
    }
    
    @Override
    public BooleanProperty visibleProperty() {
        return visible;
    }
    
    @Override
    public List<IDrawingLayer> getLayers(boolean recursive) {
        // Returns an immutable empty list when there are no children.
        if (layerMap.isEmpty())
            return Collections.emptyList();
        List<IDrawingLayer> layerList = new ArrayList<>();
        for (int key : layerMap.getKeys()) {
            List<IDrawingLayer> subLayers = layerMap.get(key);
            for (int layerIdx = 0; layerIdx < subLayers.size(); layerIdx++) {
                IDrawingLayer layer = subLayers.get(layerIdx);
                // Pre-order: when recursive, each child is followed directly by all its
                // descendants.
                layerList.add(layer);
                if (recursive) {
                    layerList.addAll(layer.getLayers(recursive));
                }
            }
        }
        return layerList;
    }
    
    /**
     * Returns all sub layers of the given type
     *
     * @param layerClass class of layers to return
     * @param recursive if recursive, also layers of children, otherwise only direct children
     * @param <T> type of layers to return
     * @return list of layers of given type, empty list if there are no layers
     */
    @Nonnull
    @Override
    public <T extends IDrawingLayer> List<T> getLayers(Class<T> layerClass, boolean recursive) {
        if (layerMap.isEmpty())
            return Collections.emptyList();
        List<T> layerList = new ArrayList<>();
        for (int key : layerMap.getKeys()) {
            List<IDrawingLayer> subLayers = layerMap.get(key);
            for (int layerIdx = 0; layerIdx < subLayers.size(); layerIdx++) {
                IDrawingLayer layer = subLayers.get(layerIdx);
                // When recursive, children that do not match are still searched for matching
                // descendants.
                if (layerClass.isInstance(layer)) {
                    layerList.add((T) layer);
                }
                if (recursive) {
                    layerList.addAll(layer.getLayers(layerClass, recursive));
                }
            }
        }
        return layerList;
    }
    
    /**
     * Moves the given layer to the new z-order.
     *
     * @param layer layer to move
     * @param newLayerZ new z-layer
     */
    @Override
    public void moveLayer(IDrawingLayer layer, int newLayerZ) {
        // Throws NoSuchElementException if the layer is not a direct child. The layer is appended
        // to the end of the target list, so it draws after layers already at that z. No layout or
        // repaint is triggered.
        int currentZOrder = getZOrder(layer);
        if (currentZOrder != newLayerZ) {
            layerMap.get(currentZOrder).remove(layer);
            getLayerSet(newLayerZ).add(layer);
        }
    }
    
    @Override
    public int getZOrder(IDrawingLayer layer) {
        // Returns the first key whose list contains the layer, matched through List.contains and
        // thus equals.
        for (int layerZ : layerMap.getKeys()) {
            if (layerMap.get(layerZ).contains(layer)) {
                return layerZ;
            }
        }
        throw new NoSuchElementException("No such layer: " + layer);
    }
    
    private List<IDrawingLayer> getLayerSet(int layerZ) {
        // Creates and stores the list for a z-order on first use.
        List<IDrawingLayer> layerSet = layerMap.get(layerZ);
        if (layerSet == null) {
            layerSet = new ArrayList<>();
            layerMap.put(layerZ, layerSet);
        }
        return layerSet;
    }
    
    @Override
    public void addLayer(int layerZ, IDrawingLayer layer) {
        addLayer(layerZ, layer, null);
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public void addLayer(int layerZ, IDrawingLayer layer, Object constrains) {
        List<IDrawingLayer> layerSet = getLayerSet(layerZ);
        layerSet.add(layer);
        layer.setParent(this);
        if (layout != null) {
            // Constraints reach the layout before layoutLayers runs, so the child is positioned
            // with them; without a layout they are ignored.
            layout.addLayoutLayer(layer, constrains);
        }
        layoutLayers();
        if (Layers.getRootLayer(this) != null) {
            // Only subtrees reachable from a root layer get addNotify now. A detached subtree is
            // notified when its ancestor is later added under a root, because addNotify forwards
            // to all children.
            layer.addNotify();
        }
        // force repaint of new layer;
        Rect2D rect = layer.getBounds();
        // Bounds are read after layout, so the repaint covers where the layout placed the child,
        // in this layer's coordinates.
        repaint(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
    }
    
    @Override
    public boolean removeLayer(IDrawingLayer layer) {
        boolean removed = false;
        // Every z-order is scanned, so a layer listed under several keys is removed from all of
        // them.
        for (int layerZ : layerMap.getKeys()) {
            List<IDrawingLayer> layerSet = layerMap.get(layerZ);
            if (layerSet != null && layerSet.contains(layer)) {
                if (Layers.getRootLayer(this) != null) {
                    // removeNotify runs while the child still has its parent and before it leaves
                    // the list.
                    layer.removeNotify();
                }
                layer.setParent(null);
                layerSet.remove(layer);
                removed = true;
            }
        }
        // force repaint of area of layer to be removed;
        Rect2D rect = layer.getBounds();
        // The child's area is repainted even when it was not found; the return value tells whether
        // anything was removed.
        repaint(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
        return removed;
    }
    
    @Override
    public final void draw(IGraphicsContext graphics, Rect2D drawingRect) {
        // A hidden layer skips its whole subtree, including all sub layers.
        if (!isVisible()) {
            return;
        }
        // at first draw all negative layers
        if (!layerMap.isEmpty()) {
            drawSubLayers(graphics, drawingRect, layerMap.negativeKeyIterator());
        }
        // then draw layer content
        drawLayer(graphics, drawingRect);
        // eventually draw all non-negative layers (start with 0)
        if (!layerMap.isEmpty()) {
            drawSubLayers(graphics, drawingRect, layerMap.nonNegativeKeyIterator());
        }
    }
    
    protected abstract void drawLayer(IGraphicsContext graphics, Rect2D drawingRect);
    
    protected void drawSubLayers(IGraphicsContext graphics, Rect2D rectangle, AbstractIntMap.KeyIterator layerKeyIterator) {
        // One mutable rectangle, made on first need, is reused for every child in this call. A
        // child's draw must therefore not keep the drawingRect it receives.
        Rect2D.MutableRect2D layerIntersection = null;
        while (layerKeyIterator.hasNext()) {
            List<IDrawingLayer> layerList = layerMap.get(layerKeyIterator.next());
            // Guards against a key with no stored list.
            if (layerList != null) {
                for (int layerIdx = 0; layerIdx < layerList.size(); layerIdx++) {
                    IDrawingLayer drawingLayer = layerList.get(layerIdx);
                    final Rect2D layerBounds = drawingLayer.getBounds();
                    // Skips hidden children and those outside the requested area, which is given
                    // in this layer's coordinates.
                    if (drawingLayer.isVisible() && rectangle.intersects(layerBounds)) {
                        // translate to layer and repaint
                        if (layerIntersection == null)
                            layerIntersection = new Rect2D.MutableRect2D();
                        CanvasUtils.intersect(layerBounds, rectangle, layerIntersection);
                        if (!layerIntersection.isEmpty()) {
                            graphics.translate((float) layerBounds.getX(), (float) layerBounds.getY());
                            // The intersection is shifted by the child's origin so the child
                            // receives its area in its own coordinates, matching the translated
                            // graphics context.
                            CanvasUtils.translate(layerIntersection, layerBounds.getX(), layerBounds.getY(), layerIntersection);
                            drawingLayer.draw(graphics, layerIntersection);
                            // Undoes the translation so the next sibling and the caller see the
                            // original transform.
                            graphics.translate((float) -layerBounds.getX(), (float) -layerBounds.getY());
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public void addNotify() {
        // Forwards to every child, which forwards to its own children, so the whole subtree is
        // notified.
        for (int layerZ : layerMap.getKeys()) {
            List<IDrawingLayer> layerSet = layerMap.get(layerZ);
            if (layerSet != null) {
                for (IDrawingLayer drawingLayer : layerSet) {
                    drawingLayer.addNotify();
                }
            }
        }
    }
    
    @Override
    public void removeNotify() {
        // Uses the same traversal as addNotify, reaching every layer in the subtree.
        for (int layerZ : layerMap.getKeys()) {
            List<IDrawingLayer> layerSet = layerMap.get(layerZ);
            if (layerSet != null) {
                for (IDrawingLayer drawingLayer : layerSet) {
                    drawingLayer.removeNotify();
                }
            }
        }
    }
}
