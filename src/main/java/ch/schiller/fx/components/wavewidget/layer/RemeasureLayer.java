/*
 * Draws a bracket between two sample positions on the ECG curve that belongs to the observed
 * signal. The bracket has a vertical line from each sample on the curve to a shared level, a
 * horizontal connector, a coloured label and a black duration text. On each paint the layer looks
 * up the matching curve layer in the registered widget and caches it. It then converts the sample
 * indexes to pixels from that layer's time scale, amplitude scale and base line. Listeners on both
 * indexes, the signal and the font size request a repaint. registerTo must be called before the
 * first paint, because the lookup reads the widget without a null check.
 */
package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.calc.TurningPointCalculator;
import ch.schiller.fx.components.canvas.CanvasUtils;
import ch.schiller.fx.components.canvas.FontMetrics;
import ch.schiller.fx.components.canvas.IGraphicsContext;
import ch.schiller.fx.components.canvas.Rect2D;

import java.awt.geom.Line2D;
import java.time.Duration;
import java.util.List;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Layer to mark the range between two sample indexes and display its duration in milliseconds
 */
public final class RemeasureLayer extends AbstractDrawingLayer {

    private static final int LINE_THICKNESS = 1;

    /**
     * Font size in millimetres, converted to pixels with the vertical DPI on each paint; the
     * default is 3 mm.
     */
    private final DoubleProperty fontSize = new SimpleDoubleProperty(3);

    private final IntegerProperty startSampleIdx = new SimpleIntegerProperty(0);

    private final IntegerProperty endSampleIdx = new SimpleIntegerProperty(0);

    private final ReadOnlyObjectProperty<ISignal> signal;

    /**
     * Selects whether the bracket is stacked above (TOP) or below (BOTTOM) the base line; any
     * other value makes drawLayer throw.
     */
    private final EVerticalAlign layerPos;

    private final String layerText;

    private final Color color;

    /**
     * Offset of this layer from the base line of the ECG layer, relative to the ECG layer height
     */
    private final double offsetFactor;

    private @Nullable WaveDataWidget waveDataWidget;

    private @Nullable IEcgCurveLayer ecgLayer;

    /**
     * Null until a paint finds an ECG layer, then replaced on every such paint; endLine follows
     * the same rule.
     */
    private @Nullable Line2D startLine;

    private @Nullable Line2D endLine;

    public RemeasureLayer(
            final ReadOnlyObjectProperty<ISignal> signal,
            final EVerticalAlign layerPos,
            final String layerText,
            final Color color,
            final double offsetFactor) {
        this.signal = signal;
        this.layerPos = layerPos;
        this.layerText = layerText;
        this.color = color;
        this.offsetFactor = offsetFactor;

        startSampleIdx.addListener((obs, oldValue, newValue) -> repaintAll());
        endSampleIdx.addListener((obs, oldValue, newValue) -> repaintAll());
        signal.addListener((obs, oldValue, newValue) -> repaintAll());
        fontSize.addListener((obs, oldValue, newValue) -> repaintAll());
    }

    /**
     * A second registration without unregister in between throws, and unregister clears the widget
     * so the layer can be registered again.
     */
    public void registerTo(final @Nonnull WaveDataWidget waveDataWidget) {
        if (this.waveDataWidget != null) {
            throw new IllegalStateException("This layer already registered to a wave data widget");
        }

        this.waveDataWidget = waveDataWidget;
    }

    public void unregister() {
        this.waveDataWidget = null;
    }

    public IntegerProperty startSampleIdx() {
        return startSampleIdx;
    }

    public IntegerProperty endSampleIdx() {
        return endSampleIdx;
    }

    public DoubleProperty fontSizeProperty() {
        return fontSize;
    }

    public Line2D getStartLine() {
        return startLine;
    }

    public Line2D getEndLine() {
        return endLine;
    }

    public IEcgCurveLayer getEcgLayer() {
        return ecgLayer;
    }

    @Override
    protected void drawLayer(final IGraphicsContext graphics, final Rect2D drawingRect) {

        // The curve layer is resolved again on every paint, so a changed signal picks up its own
        // curve; if no curve matches, nothing is drawn and the previous start and end lines stay
        // as they were.
        this.ecgLayer = findEcgLayer();
        if (this.ecgLayer == null) {
            return;
        }

        // Duration between the start and end sample
        Duration duration = ecgLayer.getSamplingFrequency().getSampleDuration().multipliedBy(endSampleIdx.get() - startSampleIdx.get());
        // For a sample duration of 2 ms with indexes 100 and 500, the duration is 800 ms; if end
        // is before start, the value is negative.
        String deltaText = I18N.translate(RemeasureLayer.class, "RemeasureLayer.ValuePerMs.Text", duration.toMillis());

        // The family of the current graphics font is kept; only the size changes.
        Font font = Font.font(
                graphics.getFont().getFamily(),
                CanvasUtils.millimeterInPixel(fontSize.get(), CanvasUtils.getDpiY()));

        FontMetrics metrics = graphics.getFontMetrics(font);

        // Prepare the y values for the texts and the line
        float bottomTextY, horizontalLineY, topTextY, maxY;
        switch (layerPos) {
            case TOP -> {
                bottomTextY = ecgLayer.getBaseLine() - getOffset();
                horizontalLineY = bottomTextY - metrics.getLineHeight();
                topTextY = horizontalLineY - metrics.getDescent();
                maxY = topTextY - metrics.getLineHeight() + metrics.getDescent();
            }
            case BOTTOM -> {
                bottomTextY = ecgLayer.getBaseLine() + getOffset() + metrics.getLineHeight();
                horizontalLineY = bottomTextY + metrics.getDescent();
                topTextY = horizontalLineY + metrics.getLineHeight();
                maxY = topTextY + metrics.getDescent();
            }
            default -> throw new IllegalStateException("Text position is not supported");
        }

        // Calculate the pixel positions of the start and end sample
        float x1 = getRelativeXCoord(startSampleIdx.get());
        // Both x and y come from the cached ECG layer, so the y values follow the actual curve
        // height at each sample.
        float x2 = getRelativeXCoord(endSampleIdx.get());
        float y1 = getRelativeYCoord(startSampleIdx.get());
        float y2 = getRelativeYCoord(endSampleIdx.get());
        float xMid = (x1 + x2) / 2;

        // The stored lines use exactly the coordinates drawn below, so the getters report the last
        // painted geometry.
        this.startLine = new Line2D.Float(x1, y1, x1, maxY);
        this.endLine = new Line2D.Float(x2, y2, x2, maxY);

        graphics.setColor(color);
        graphics.setStroke(LINE_THICKNESS);
        graphics.drawLine(x1, y1, x1, maxY);
        graphics.drawLine(x2, y2, x2, maxY);
        graphics.drawLine(x1, horizontalLineY, x2, horizontalLineY);
        // Both texts are centred on the midpoint of the two samples by subtracting half of their
        // measured width.
        graphics.drawString(
                layerText,
                font,
                xMid - metrics.computeStringWidth(layerText) / 2,
                bottomTextY);
        // The label uses the layer colour, while the duration text is always drawn in black.
        graphics.setColor(Color.BLACK);
        graphics.drawString(
                deltaText,
                font,
                xMid - metrics.computeStringWidth(deltaText) / 2,
                topTextY);
        // Resets the stroke set above so later layers do not inherit it.
        graphics.clearStroke();
    }

    /**
     * Returns the relative horizontal pixel for the sample at the given idx
     */
    private float getRelativeXCoord(final int sampleIdx) {

        // Without samples the position collapses to 0, and no exception is thrown.
        final var samples = ecgLayer.getSamples();
        if (samples == null) {
            return 0;
        }

        // An index equal to the sample count is accepted as the position just past the last
        // sample, but a larger one throws; negative indexes are not checked.
        if (sampleIdx > samples.getSampleCount()) {
            throw new IllegalArgumentException("Cannot access a sample index bigger than max. samples");
        }

        // The sample duration in nanoseconds is converted to seconds. For example, 100 px/s, a 2
        // ms sample duration and index 250 give 100 × 250 × 2,000,000 / 1e9 = 50 px.
        double sampleIdxInPixel = ecgLayer.getPixelPerSecond()
                * sampleIdx
                * ecgLayer.getSamplingFrequency().getSampleDuration().toNanos()
                / 1_000_000_000.0;

        // Adds the curve layer's x origin and curve start, so the result is in the same coordinate
        // space as that layer.
        return (float) (ecgLayer.getBounds().getX() + ecgLayer.getCurveStart() + sampleIdxInPixel);
    }

    /**
     * Returns the relative vertical pixel for the sample at the given idx
     */
    private float getRelativeYCoord(final int sampleIdx) {
        // Without samples the value 0 is returned, which is the top of the coordinate space rather
        // than the base line.
        final var samples = ecgLayer.getSamples();
        if (samples == null) {
            return 0;
        }

        if (sampleIdx > samples.getSampleCount()) {
            throw new IllegalArgumentException("Cannot access a sample index bigger than max. samples");
        }

        int scaleFactor = samples.getSignalMetaData().getResolution().getFactor();

        // We draw on milli resolution, so we have to shift if the samples are in a different resolution
        int exponentDiff = samples.getSignalMetaData().getResolution().getExponent().orderOfMagnitude() - EResolution.MILLI.orderOfMagnitude();
        // calcFactor is 10 raised to the absolute exponent difference. A difference of 3
        // multiplies the value by 1000, and a difference of -3 divides it by 1000.
        int calcFactor = (int) Math.pow(10., Math.abs(exponentDiff));

        // Uses the compressed value over the samples that share one pixel, so the bracket meets
        // the curve where it is drawn. The window is samplesPerPixel truncated, at least 1 and at
        // most the remaining samples; for example, 4.7 samples per pixel at index 998 of 1000
        // gives min(4, 2) = 2. At an index equal to the count, update is skipped.
        TurningPointCalculator turningPointCalc = new TurningPointCalculator();
        if (sampleIdx < samples.getSampleCount()) {
            turningPointCalc.update(samples, sampleIdx, Math.max(1, Math.min((int) ecgLayer.getSamplesPerPixel(), samples.getSampleCount() - sampleIdx)));
        }

        float valueInPixel;
        if (exponentDiff > 0) {
            valueInPixel = (float) (turningPointCalc.getCompressedSample() * scaleFactor * ecgLayer.getPixelPerY() * calcFactor);
        } else {
            valueInPixel = (float) (turningPointCalc.getCompressedSample() * scaleFactor * ecgLayer.getPixelPerY() / calcFactor);
        }

        // Screen y grows downward, so positive values are subtracted from the base line.
        return ecgLayer.getBaseLine() - valueInPixel;
    }

    /**
     * Matches leads by reference identity and returns the first matching curve layer, or null when
     * none matches.
     */
    private @Nullable IEcgCurveLayer findEcgLayer() {
        final List<IEcgCurveLayer> curveLayers = waveDataWidget.getCurveLayers();
        for (final IEcgCurveLayer layer : curveLayers) {
            if (layer.getLead() == signal.get()) {
                return layer;
            }
        }

        return null;
    }

    /**
     * For example, a factor of 0.1 with a curve layer 300 px high gives a 30 px gap between the
     * base line and the bracket.
     */
    private float getOffset() {
        return (float) (offsetFactor * ecgLayer.getBounds().getHeight());
    }
}
