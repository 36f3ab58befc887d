/*
 * Top of a drawing-layer tree that hands repaint requests to the layered canvas, reports fixed DPI
 * values and draws nothing itself. Setting a parent always throws an exception, so this layer
 * cannot be nested under another.
 */
package ch.schiller.fx.components.canvas;

import ch.schiller.fx.components.wavewidget.layer.AbstractDrawingLayer;

public class RootLayer extends AbstractDrawingLayer {

    private final ILayeredCanvas    layeredCanvas;
    private final int               dpiX;
    private final int               dpiY;    
    
    public RootLayer(ILayeredCanvas layeredCanvas, int dpiX, int dpiY) {
        this.layeredCanvas  = layeredCanvas;
        this.dpiX           = dpiX;
        this.dpiY           = dpiY;
        
    }

    @Override
    public void repaint(double x, double y, double width, double height) {
        // Origin values are truncated while sizes are rounded up. For example, x 10.7 and width
        // 5.2 become x 10 and width 6, which covers 10 to 16.
        layeredCanvas.repaint((int) x, (int) y, (int) Math.ceil(width), (int) Math.ceil(height));
    }

    @Override
    public int getDpiX() {
        return dpiX;
    }

    @Override
    public int getDpiY() {
        return dpiY;
    }
    
    @Override
    public void setParent(IDrawingLayer parent) {
        throw new UnsupportedOperationException("Cannot set parent of root layer");
    }

    @Override
    protected void drawLayer(IGraphicsContext graphics, Rect2D drawingRect) { }

    public ILayeredCanvas getLayeredCanvas() {
        return layeredCanvas;
    }
    
}
