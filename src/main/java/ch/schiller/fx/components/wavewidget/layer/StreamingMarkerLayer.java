/*
 * Draws short vertical marker lines on the curve of a StreamingEcgLayer, using that layer's
 * compressed draw buffer, name width, curve width, cursor width and baseline. Each redraw maps the
 * repaint rectangle to buffer pixel columns and draws a marker centered on the baseline wherever
 * the sample's marker value matches and its state is valid.
 */
package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.RingBufferSampleList;
import ch.schiller.fx.components.canvas.CanvasUtils;
import ch.schiller.fx.components.canvas.IGraphicsContext;
import ch.schiller.fx.components.canvas.Rect2D;

import java.util.function.IntPredicate;

import javafx.scene.paint.Color;

/**
 * Draws short markers on the buffer samples of a {@link StreamingEcgLayer}.
 */
public final class StreamingMarkerLayer extends AbstractDrawingLayer {
    public static final float DEFAULT_MARKER_WIDTH = 1.0f;
    public static final int DEFAULT_MARKER_HEIGH_MM = 4;

    private final StreamingEcgLayer ecgLayer;

    /**
     * Built once from the constructor's markers and tested against the or-ed marker value stored
     * per pixel column in the draw buffer.
     */
    private final IntPredicate markerMatcher;

    private Color markerColor = Color.RED;
    
    private float markerLineWidth = DEFAULT_MARKER_WIDTH;
    
    private int markerHeightInMM = DEFAULT_MARKER_HEIGH_MM;
    
    public StreamingMarkerLayer(final StreamingEcgLayer ecgLayer,
            final EMarker ...markers) {
        this.ecgLayer = ecgLayer;
        this.markerMatcher = EMarker.matchAnyOf(markers);
    }

    public int getMarkerHeight() {
        return markerHeightInMM;
    }

    /**
     * Total marker length in millimeters, converted to pixels with the vertical DPI at each draw
     * and split evenly above and below the baseline.
     */
    public void setMarkerHeight(int markerHeightInMM) {
        this.markerHeightInMM = markerHeightInMM;
    }

    public Color getMarkerColor() {
        return markerColor;
    }

    public void setMarkerColor(final Color markerColor) {
        this.markerColor = markerColor;
    }

    public float getMarkerLineWidth() {
        return markerLineWidth;
    }
    
    public void setMarkerLineWidth(final float lineWidth) {
        this.markerLineWidth = lineWidth;
    }

    @Override
    protected void drawLayer(final IGraphicsContext g2d, final Rect2D redrawRect) {
        final RingBufferSampleList drawBuffer = ecgLayer.getDrawBuffer();
        // Locks the same buffer that StreamingEcgLayer locks while adding and painting samples, so
        // the write index and values stay consistent during the loop.
        synchronized (drawBuffer) {
            // Maps the x coordinate to a column index with one extra column of margin, e.g. x=100
            // with nameWidth 35 gives column 64.
            final int startSample = Math.max(0, (int) Math.floor(redrawRect.getX()) - ecgLayer.getNameWidth() - 1);
            final int endSample = Math.min((int) Math.ceil(redrawRect.getMaxX()) - ecgLayer.getNameWidth() + 1, ecgLayer.getCurveWidth());
            
            final int markerHeightInPixels = (int) CanvasUtils.millimeterInPixel(markerHeightInMM, getDpiY());
            final double xOffset = getInsets().getLeft() + ecgLayer.getNameWidth();
            final int drawSampleCount;
            // Until the ring buffer has filled once, columns past the sample count hold no data.
            if (drawBuffer.getSampleCount() < drawBuffer.getRingBufferSize()) {
                drawSampleCount = Math.min(endSample, drawBuffer.getSampleCount());
            } else {
                drawSampleCount = endSample;
            }
            for (int xCoord = startSample; xCoord < drawSampleCount; xCoord++) {
                // Skips the cursor gap, e.g. write index 200 and cursor width 10 leave columns 200
                // to 210 empty.
                if ((xCoord < drawBuffer.getWriteIndex()
                        || xCoord > (drawBuffer.getWriteIndex() + ecgLayer.getCursorWidth()))) {
                    final byte state = drawBuffer.getState(xCoord);
                    // Uses the same state mask as the curve, so markers appear only where the
                    // curve itself is drawn.
                    if ((state & 0x3f) == 0 && markerMatcher.test(drawBuffer.getMarkerValue(xCoord))) {
                        final double yCoord = getBounds().getY() + ecgLayer.getBaseLine();
                        g2d.setStroke(markerLineWidth);
                        g2d.setColor(markerColor);
                        g2d.drawLine((float) (xCoord + xOffset), (float) yCoord - markerHeightInPixels / 2.0f, (float) (xCoord + xOffset), (float) yCoord + markerHeightInPixels / 2.0f);
                        g2d.clearStroke();
                    }
                }
            }           
        }
    }
}
