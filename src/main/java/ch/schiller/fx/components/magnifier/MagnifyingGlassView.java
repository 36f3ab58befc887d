package ch.schiller.fx.components.magnifier;

import ch.schiller.fx.components.canvas.CanvasGraphicsContext;
import ch.schiller.fx.components.canvas.IDrawingLayer;
import ch.schiller.fx.components.canvas.Rect2D;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;

import javafx.application.Platform;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.SnapshotParameters;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;
import javafx.scene.transform.Affine;

/**
 * An ImageView which renders a (possibly zoomed) image of another node based on
 * the coordinates set.
 *
 */
public final class MagnifyingGlassView extends ImageView {

    private WritableImage image;

    private double magnificationFactor = 1.0;
    private double locationX;
    private double locationY;

    private Node nodeToMagnify;
    // "dirty" attribute is used as primitive compare flag between old <-> new component attributes.
    private boolean dirty;
    // Canvas, where the screenshot should be drawn.
    private final Canvas canvas;
    private final int height;
    private final int width;

    public MagnifyingGlassView(int width, int height) {
        this.width = width;
        this.height = height;
        this.canvas = new Canvas(width, height);
    }

    public double getWidth() {
        return this.width;
    }

    public double getHeight() {
        return this.height;
    }

    /**
     * Sets the magnification factor to use for the wave image.
     * 
     * @param magnificationFactor
     */
    public void setMagnificationFactor(double magnificationFactor) {
        this.magnificationFactor = magnificationFactor;
        this.dirty = true;
        // Each setter queues a redraw on the FX thread. The dirty flag means only the first queued
        // run redraws; later runs do nothing until another setter is called.
        Platform.runLater(this::updateImage);
    }

    /**
     * @return the currently used magnification factor
     */
    public double getMagnificationFactor() {
        return this.magnificationFactor;
    }

    /**
     * Sets the X coordinate within the magnified node which should be magnified.
     * 
     * @param x
     */
    public void setLocationX(double x) {
        this.locationX = x;
        this.dirty = true;
        Platform.runLater(this::updateImage);
    }

    /**
     * @return the currently set X location.
     */
    public double getLocationX() {
        return this.locationX;
    }

    /**
     * Sets the Y coordinate within the magnified node which should be magnified.
     * 
     * @param y
     */
    public void setLocationY(double y) {
        this.locationY = y;
        this.dirty = true;
        Platform.runLater(this::updateImage);
    }

    /**
     * @return the currently set Y location.
     */
    public double getLocationY() {
        return this.locationY;
    }

    /**
     * Sets the node which should be used to render the wave image.
     * 
     * @param nodeToMagnify
     */
    public void setNodeToMagnify(Node nodeToMagnify) {
        this.nodeToMagnify = nodeToMagnify;
        this.dirty = true;
        Platform.runLater(this::updateImage);
    }

    /**
     * @return the node currently used for the magnification.
     */
    public Node getNodeToMagnify() {
        return this.nodeToMagnify;
    }

    void updateImage() {
        // With no node, or with the view outside a scene, the cached image is dropped, so the next
        // draw allocates a fresh one.
        if (this.nodeToMagnify == null || this.getScene() == null) {
            this.image = null;
            this.setImage(null);
        } else if (this.dirty) {
            if (this.image == null) {
                // Allocated once and then reused, so each draw overwrites the same pixels.
                this.image = new WritableImage(this.width, this.height);
            }
            // A WaveDataWidget is drawn through its layer tree instead of being snapshotted.
            if (this.nodeToMagnify instanceof WaveDataWidget) {
                createWidgetImage((WaveDataWidget) this.nodeToMagnify);
            } else {
                createSnapshot();
            }
            setImage(this.image);
            // Cleared only after the image has been drawn.
            this.dirty = false;
        }
    }

    private void createSnapshot() {
        final SnapshotParameters snapshotParams = new SnapshotParameters();
        final Affine transform = new Affine();
        transform.appendScale(this.magnificationFactor, this.magnificationFactor);
        snapshotParams.setTransform(transform);
        final double factor = this.magnificationFactor;
        // Example: factor 2, layoutX 10, locationX 40, width 100 gives vpx = 50 * 2 - 50 = 50 and
        // vpw = 50.
        double vpx = (nodeToMagnify.getLayoutX() + this.locationX) * factor - getWidth() / 2;
        double vpy = (nodeToMagnify.getLayoutY() + this.locationY) * factor - getHeight() / 2;
        double vpw = getWidth() / factor;
        double vph = getHeight() / factor;
        snapshotParams.setViewport(new Rectangle2D(vpx, vpy, vpw, vph));
        this.nodeToMagnify.snapshot(snapshotParams, this.image);
    }

    private void createWidgetImage(WaveDataWidget waveDataWidget) {
        // Viewport = kompletter sichtbarer Bereich
        final double factor = this.magnificationFactor;
        // Works in unscaled widget units. Example: factor 2, locationX 40, width 100 gives vpx =
        // 15 and vpw = 50, so units 15..65 are shown.
        double vpx = this.locationX - (getWidth() / 2 / factor);
        double vpy = this.locationY - (getHeight() / 2 / factor);
        double vpw = getWidth() / factor;
        double vph = getHeight() / factor;

        GraphicsContext gfxContext = this.canvas.getGraphicsContext2D();
        // The canvas is shared between calls; restore keeps scale and translate from piling up
        // across draws.
        gfxContext.save();
        try {
            CanvasGraphicsContext context = new CanvasGraphicsContext(gfxContext);
            context.setColor(Color.WHITE);
            // The fill happens before scaling, so it covers the whole canvas in pixels.
            context.fillRect(0, 0, (float) getWidth(), (float) getHeight());
            context.setColor(Color.BLACK);
            context.setStroke(1.0f);
            context.scale((float) factor);
            // Translating after scaling works in unscaled units, so the viewport's corner lands on
            // the canvas origin.
            context.translate((float) -vpx, (float) -vpy);
            // This shift is also scaled, so it moves the drawing by 0.5 × factor pixels.
            context.translate(0.5f, 0.5f);
            final IDrawingLayer rootLayer = waveDataWidget.getLayeredCanvas().getRootLayer();
            rootLayer.draw(context, new Rect2D(vpx, vpy, vpw, vph));
        } finally {
            gfxContext.restore();
        }

        // Taken after restore; it copies only the canvas pixels into the reused image.
        this.canvas.snapshot(new SnapshotParameters(), this.image);
    }
}
