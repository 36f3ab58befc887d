/*
 * Converts between millimetres, milliseconds, y-values and pixels for layers whose scale is set in
 * physical units. Two properties hold millimetres per second and millimetres per y-unit. The pixel
 * rates are recomputed from them on each call, using the root layer's DPI or, when no root layer
 * is found, the CanvasUtils default. Any change to either property repaints the whole layer.
 */
package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.fx.components.canvas.CanvasUtils;
import ch.schiller.fx.components.canvas.RootLayer;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An abstract drawing layer which uses setting relative to x and y scale
 */
public abstract class AbstractAbsoluteDrawingLayer extends AbstractDrawingLayer {
    
    private static final Logger LOG = LoggerFactory.getLogger(AbstractAbsoluteDrawingLayer.class);
    
    /**
     * Horizontal scale in millimetres per second; getPixelPerSecond turns it into pixels.
     */
    private final DoubleProperty mmPerSecond = new SimpleDoubleProperty();
    
    /**
     * Vertical scale in millimetres per y-unit; getPixelPerY turns it into pixels.
     */
    private final DoubleProperty mmPerY = new SimpleDoubleProperty();
    
    public AbstractAbsoluteDrawingLayer() {
        // Both listeners repaint the full layer so drawn content follows a new scale at once;
        // setting an equal value fires no change.
        mmPerSecond.addListener((ChangeListener<Number>)(observable, oldValue, newValue) -> repaintAll());
        mmPerY.addListener((ChangeListener<Number>)(observable, oldValue, newValue) -> repaintAll());
    }
    
    public double getPixelPerCentimeterX() {
        // 2.54 centimetres per inch, so 96 dpi gives about 37.8 pixels per centimetre.
        return getDpiX() / 2.54;
    }
    
    public double getPixelPerCentimeterY() {
        return getDpiY() / 2.54;
    }
    
    public double getMmInPixelX(double mm) {
        RootLayer rootLayer = Layers.getRootLayer(this);
        if (rootLayer == null) {
            LOG.warn("FIXTHIS: Rootlayer is null");
            // Without a root layer the CanvasUtils default DPI is used and a warning is logged;
            // getMmInPixelY and both rate getters fall back the same way.
            return CanvasUtils.millimeterInPixel(mm, CanvasUtils.getDpiX());
        }
        return CanvasUtils.millimeterInPixel(mm, rootLayer.getDpiX());
    }
    
    public double getMmInPixelY(double mm) {
        RootLayer rootLayer = Layers.getRootLayer(this);
        if (rootLayer == null) {
            LOG.warn("FIXTHIS: Rootlayer is null");
            return CanvasUtils.millimeterInPixel(mm, CanvasUtils.getDpiY());
        }
        return CanvasUtils.millimeterInPixel(mm, rootLayer.getDpiY());
    }
    
    public double getMillisecondsInPixel(int milliseconds) {
        // Pixels per second times milliseconds over 1000; at 100 pixels per second, 250 ms gives
        // 25 pixels.
        return (getPixelPerSecond() * milliseconds) / 1000d;
    }
    
    public double getPixelInMilliseconds(double pixel) {
        // Inverse of getMillisecondsInPixel; a zero mmPerSecond makes the double division yield
        // infinity or NaN.
        return (pixel * 1000d) / getPixelPerSecond();
    }
    
    public double getYInPixel(int y) {
        // The product is divided by 1000, so at 40 pixels per y-unit, y = 500 gives 20 pixels.
        return (getPixelPerY() * y) / 1000;
    }
    
    public double getPixelInY(int pixel) {
        return (pixel * 1000d) / getPixelPerY();
    }
    
    public double getPixelPerSecond() {
        RootLayer rootLayer = Layers.getRootLayer(this);
        if (rootLayer == null) {
            LOG.warn("FIXTHIS: Rootlayer is null");
            return CanvasUtils.millimeterInPixel(mmPerSecond.get(), CanvasUtils.getDpiX());
        }
        return CanvasUtils.millimeterInPixel(mmPerSecond.get(), rootLayer.getDpiX());
    }
    
    public double getMmPerSecond() {
        return mmPerSecond.get();
    }
    
    public void setMmPerSecond(double mmPerSecond) {
        this.mmPerSecond.set(mmPerSecond);
    }
    
    public DoubleProperty mmPerSecondProperty() {
        return mmPerSecond;
    }
    
    public double getPixelPerY() {
        RootLayer rootLayer = Layers.getRootLayer(this);
        if (rootLayer == null) {
            LOG.warn("FIXTHIS: Rootlayer is null");
            return CanvasUtils.millimeterInPixel(mmPerY.get(), CanvasUtils.getDpiY());
        }
        return CanvasUtils.millimeterInPixel(mmPerY.get(), rootLayer.getDpiY());
    }
    
    public double getMmPerY() {
        return mmPerY.get();
    }
    
    public void setMmPerY(double mmPerY) {
        this.mmPerY.set(mmPerY);
    }
}
