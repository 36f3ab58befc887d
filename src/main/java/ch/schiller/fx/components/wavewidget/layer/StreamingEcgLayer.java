package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.commons.I18N;
import ch.schiller.commons.wave.ELineWidth;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.RingBufferSampleList;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData;
import ch.schiller.fx.components.canvas.CanvasUtils;
import ch.schiller.fx.components.canvas.EDepthOrder;
import ch.schiller.fx.components.canvas.IGraphicsContext;
import ch.schiller.fx.components.canvas.Rect2D;

import java.util.Objects;

import javafx.beans.InvalidationListener;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.paint.Color;

import javax.annotation.Nonnull;

/**
 * Draws one lead as a sweeping curve. Every incoming sample is kept in samples, while drawBuffer
 * holds one compressed value per pixel column of the curve width.
 */
public final class StreamingEcgLayer extends AbstractAbsoluteDrawingLayer implements IEcgCurveLayer {
    /** Default color of the drawing lines. */
    private final ObjectProperty<Color> leadColor = new SimpleObjectProperty<>(Color.BLACK);
    /** The width of the lines between two points. */
    private final ObjectProperty<ELineWidth> lineWidth = new SimpleObjectProperty<>(ELineWidth.Normal);
    /**
     * Used to shrink the amplitude of the curve. Allows to draw from
     * resolution.
     */
    private final ObjectProperty<EResolution> yResolution = new SimpleObjectProperty<>();
    /**
     * The font size of the text.
     */
    private final DoubleProperty fontSize = new SimpleDoubleProperty(3.0D);
    /** Baseline is the 0 point on the y coordinate (flat line). */
    private int baseLine;
    /**
     * Defines the name width in the left side of the trackPane where the lead
     * name shall be displayed only when {@link #isShowLeadName()} is set to
     * true.
     * It has a default value, because the trackPane needs a certain width to
     * compute the viewport corners.
     */
    private int nameWidth = 35;
    /** Layer for drawing of the lead name. */
    private final LeadTextLayer leadTextLayer;
    /** Layer displayed when the lead is off. */
    private final BaselineTextLayer leadOffTextLayer;
    /** Layer displayed when the lead is weak. */
    private final BaselineTextLayer leadWeakTextLayer;
    /** Layer displayed when Simulation-data is displayed. */
    private final BaselineTextLayer simulationDataLayer;
    /**
     * List with all incoming samples (uncompressed).
     * It's a big buffer compared with {@link #drawBuffer}
     */
    private final RingBufferSampleList samples;
    /** List with visible samples. Compressed if MM/s is really ecg-like.*/
    private final RingBufferSampleList drawBuffer;
    /** The lead to draw. */
    private final ISignal lead;
    /** The sampling frequency. */
    private SamplingFrequency samplingFrequency = SamplingFrequency.UNDEFINED;
    /** The calculator for the streaming. */
    private final StreamingTurningPointCalc calculator = new StreamingTurningPointCalc();
    /** Defines the width of the moving cursor in pixel. */
    private int cursorWidth = 10;

    /**
     * Creates a layer for the signal of the given meta data and takes over
     * its sampling frequency.
     * 
     * @param metaData
     *            The meta data with the lead signal and the sampling frequency.
     */
    public StreamingEcgLayer(final SignalMetaData metaData) {
        // The sampling frequency is assigned directly instead of through setSamplingFrequency, so
        // no clearData runs here. The buffers get their size at the next clearData, for example
        // when setBounds changes the width.
        this(metaData.getSignal());
        samplingFrequency = metaData.getSamplingFrequency();
    }
    
    public StreamingEcgLayer(final ISignal lead) {
        this.lead = lead;
        SignalMetaData meta = new SignalMetaData(lead,
                SignalBandwidthFactory.UNDEFINED, EPowerlineFilter.OFF,
                Resolution.UNDEFINED, SamplingFrequency.UNDEFINED);
        // Both buffers start with capacity 0; clearData sizes them from the current width and
        // frequency.
        this.samples = new RingBufferSampleList(meta, 0);
        this.drawBuffer = new RingBufferSampleList(meta, 0);
        this.leadTextLayer = new LeadTextLayer();

        leadTextLayer.setText(lead.getDisplayName());
        leadTextLayer.setHorizontalAlign(EHorizontalAlign.RIGHT);
        leadTextLayer.setVerticalAlign(EVerticalAlign.CENTER);
        
        this.leadOffTextLayer = createInfoTextLayer(
                I18N.translate(StreamingEcgLayer.class, "StreamingEcgLayer.LeadOff"));
        this.leadWeakTextLayer = createInfoTextLayer(
                I18N.translate(StreamingEcgLayer.class, "StreamingEcgLayer.LeadWeak"));
        this.simulationDataLayer = createInfoTextLayer(
                I18N.translate(StreamingEcgLayer.class, "StreamingEcgLayer.SimulationData"));
       
        addLayer(EDepthOrder.CURVE.getLayerZ(), leadTextLayer);
        addLayer(EDepthOrder.CURVE.getLayerZ(), leadOffTextLayer);
        addLayer(EDepthOrder.CURVE.getLayerZ(), leadWeakTextLayer);
        addLayer(EDepthOrder.CURVE.getLayerZ(), simulationDataLayer);
        
        leadTextLayer.colorProperty().bind(leadColor);
        leadTextLayer.fontSizeProperty().bind(fontSize);
        leadOffTextLayer.colorProperty().bind(leadColor);
        leadOffTextLayer.fontSizeProperty().bind(fontSize);
        leadWeakTextLayer.colorProperty().bind(leadColor);
        leadWeakTextLayer.fontSizeProperty().bind(fontSize);
        // The simulation text is not bound to leadColor, so it stays red as set in
        // createInfoTextLayer.
        simulationDataLayer.fontSizeProperty().bind(fontSize);
        
        leadColor.addListener((InvalidationListener)obs -> repaintAll());
        lineWidth.addListener((InvalidationListener)obs -> repaintAll());
        // Values in drawBuffer are converted to pixels with the resolution in effect when they
        // were added. A new yResolution therefore only changes the scale of samples added after
        // it.
        yResolution.addListener((InvalidationListener)obs -> repaintAll());
        // A font size change only moves the text boxes; the curve data is kept.
        fontSize.addListener((InvalidationListener)obs -> recalculateLeadTextBounds());
    }

    private BaselineTextLayer createInfoTextLayer(final String text) {
        BaselineTextLayer textLayer = new BaselineTextLayer(text);
        textLayer.setColor(Color.RED);
        textLayer.setHorizontalAlign(EHorizontalAlign.CENTER);
        textLayer.setVerticalAlign(EVerticalAlign.CENTER);
        textLayer.setVisible(false);
        return textLayer;
    }

    @Override
    public void setBounds(final Rect2D bounds, final int baseLinePosition) {
        // The old width must be read before super.setBounds so that a width change can be detected
        // afterwards.
        final double oldWidth = getBounds().getWidth();
        // baseLine must be set before recalculateLeadTextBounds, which positions every text box
        // relative to it.
        this.baseLine = baseLinePosition;
        /* Move the clipping rect at first (not relative to the component bounds). */
        super.setBounds(bounds);
        /* compute and adjust the bounds of the text layers */
        recalculateLeadTextBounds();
        // Only a width change clears the data, because both buffer sizes depend on the curve
        // width. Changes to height or position keep the curve.
        if (oldWidth != getBounds().getWidth()) {
            clearData();
        }
    }
    
    @Override
    public SamplingFrequency getSamplingFrequency() {
        return samplingFrequency;
    }
    
    /**
     * Sets the sampling frequency of the data in this layer.
     * A change clears all underlying sample buffers.
     * @param samplingFrequency The frequency in samples per second.
     */
    @Override
    public void setSamplingFrequency(final SamplingFrequency samplingFrequency) {
        // An unchanged frequency returns early, so the per-chunk call from addSamples does not
        // wipe the buffers.
        if (Objects.equals(this.samplingFrequency, samplingFrequency)) {
            return;
        }
        this.samplingFrequency = samplingFrequency;
        clearData();
    }
    
    @Override
    public void setMmPerSecond(final double mmPerSecond) {
        super.setMmPerSecond(mmPerSecond);
        // The pixels per second change the samples per pixel and the buffer sizes, so all data is
        // dropped.
        clearData();
    }
        
    /**
     * Defined how many millimeters correspond to one mV.
     * @param mmPerMilliVolt A positive number of millimeters.
     */
    @Override
    public void setMmPerY(final double mmPerMilliVolt) {
        super.setMmPerY(mmPerMilliVolt);
        // drawBuffer stores values already scaled with the old pixels per mV, so it cannot be
        // reused.
        clearData();
    }

    public void clearData() {
        // The raw buffer holds one sweep worth of samples (see getWidthInSamples), and drawBuffer
        // holds one slot per curve pixel.
        samples.resize(getWidthInSamples());
        samples.clear();
        // drawLayer and StreamingMarkerLayer read drawBuffer under this same lock.
        synchronized (drawBuffer) {
            drawBuffer.resize(getCurveWidth());
            drawBuffer.clear();
        }
        // setSamplesPerPixel already resets the calculator, so any partly accumulated pixel is
        // dropped.
        calculator.setSamplesPerPixel(getSamplesPerPixel());
        calculator.reset();
        simulationDataLayer.setVisible(false);
        repaintAll();
    }
    
    /**
     * Returns the list with ALL the samples added to this draw-layer.
     * (not reduced by the compression algorithm).
     * @return The sample list. Not null.
     * @see #getDrawBuffer()
     */
    @Override
    public ISampleList getSamples() {
        return samples;
    }
    
    /**
     * Returns the list with the samples to be drawn that may be reduced by
     * the compression algorithm to fit into the {@link #getCurveWidth()}.
     * Note that you have to synchronize this buffer if you access it!
     */
    @Nonnull
    RingBufferSampleList getDrawBuffer() {
        return drawBuffer;
    }
    
    public int getCursorWidth() {
        return cursorWidth;
    }
    
    /**
     * Defines the width of the moving cursor.
     * @param cursorWidth The width of the cursor in pixels [px].
     */
    public void setCursorWidth(final int cursorWidth) {
        this.cursorWidth = cursorWidth;
        repaintAll();
    }

    public int getWidthInSamples() {
        // Example: a curve width of 1000 px at 500 Hz and 100 px/s gives ceil(1000 * 500 / 100) =
        // 5000 samples.
        return Math.max(0, (int)Math.ceil(getCurveWidth() * getSamplingFrequency().getHertz() / getPixelPerSecond()));
    }

    @Override
    public ISignal getLead() {
        return lead;
    }
    
    /**
     * Calculates and sets the bounds of lead name and lead state.
     */
    private void recalculateLeadTextBounds() {
        final double textSizeInPixel = CanvasUtils.millimeterInPixel(getFontSize(), getDpiY());
        final double offsetInPixel = CanvasUtils.millimeterInPixel(5, getDpiY()) + textSizeInPixel;

        // offsetUp is capped at baseLine so the lead name box never starts above y = 0. For
        // example, offsetInPixel 40 with baseLine 25 gives a box from y 0 with height 65.
        double offsetUp = Math.min(offsetInPixel, baseLine);

        final int leadTextWidth = nameWidth - 2;
        leadTextLayer.setBounds(new Rect2D(
                0, baseLine - offsetUp,
                leadTextWidth, offsetUp + offsetInPixel));

        // The lead-off and lead-weak boxes are a fixed 60 px band centred on the baseline,
        // starting at x = 30.
        leadOffTextLayer.setBounds(new Rect2D(
                30, baseLine - 30,
                getBounds().getWidth() - leadTextWidth, 60d));

        leadWeakTextLayer.setBounds(new Rect2D(
                30, baseLine - 30,
                getBounds().getWidth() - leadTextWidth, 60d));
        
        simulationDataLayer.setBounds(new Rect2D(
                30, baseLine - offsetUp,
                getBounds().getWidth() - leadTextWidth, offsetUp + offsetInPixel));
    }

    @Override
    public int getBaseLine() {
        return baseLine;
    }

    @Override
    public void setSamples(final ISampleList sampleList) {
        // Data enters this layer only through addSamples.
        throw new UnsupportedOperationException();
    }
    
    /**
     * Adds samples for plotting.
     * The samples are added to the internal sample list and the draw
     * buffer. While adding the draw buffer is compressed using the turning point
     * algorithm {@link StreamingTurningPointCalc}.
     * @param samples The samples to add. All samples of the current and future 
     * chunks must have the same sample-frequency. When the sampling frequency
     * changes all internal buffers are cleared.
     */
    public void addSamples(final ISampleList2D samples) {
        final int signalIdx = samples.getMetaData().getSignalIdx(lead);
        // A chunk without this lead is ignored completely, and the simulation flag is left as it
        // was.
        if (signalIdx < 0) {
            /* if lead is not contained */
            return;
        }
        if (!Objects.equals(samples.getMetaData().getSamplingFrequency(), samplingFrequency)) {
            // A new frequency clears all buffers before the chunk is added, so samples of
            // different rates never mix.
            setSamplingFrequency(samples.getMetaData().getSamplingFrequency());
        }
        // The whole chunk is written under the lock, so a paint never sees it half added.
        synchronized (drawBuffer) {
            final int oldWriteIndex = drawBuffer.getWriteIndex();
            int sampleValue;
            byte sampleState;
            final int sampleCount = samples.getSampleCount();
            boolean samplesAdded = false;
            for (int sampleIdx = 0; sampleIdx < sampleCount; sampleIdx++) {
                sampleValue = samples.getValue(sampleIdx, signalIdx);
                sampleState = samples.getState(sampleIdx, signalIdx);
                final int markerValue = samples.getMarkerValue(sampleIdx);
                // Every raw sample is stored, but drawBuffer only receives a value when the
                // calculator finishes a pixel. At 5 samples per pixel, that is one draw value per
                // 5 inputs.
                this.samples.add(sampleValue, sampleState, markerValue);
                if (calculator.update(sampleValue, sampleState, markerValue)) {
                    samplesAdded = true;
                    addDrawSample(
                            samples.getMetaData().getResolution(),
                            calculator.readAndResetSampleValue(),
                            calculator.readAndResetLeadOffState(),
                            calculator.readAndResetMarkerValue());
                }
            }
            final int newWriteIndex = drawBuffer.getWriteIndex();
            /* repaint */
            if (samplesAdded) {
                // Example of a wrap: with a 1000-slot buffer and the index going from 990 to 10,
                // columns 990 to 999 and 0 to 9 are repainted. An equal index after a full cycle
                // also takes the else branch and repaints the whole width.
                if (newWriteIndex > oldWriteIndex) {
                    /* continuous write-index. Just repaint the added samples */
                    repaintSamples(oldWriteIndex, newWriteIndex - oldWriteIndex);
                } else {
                    /* the write-index wrapped around to the first array-pos. so 2 repaints are
                     * needed. */
                    repaintSamples(oldWriteIndex, drawBuffer.getSampleCount() - oldWriteIndex);
                    repaintSamples(0, newWriteIndex);
                }
            }
        }
        // The flag is read from the last sample of the chunk in signal column 0, not in this
        // lead's column. Any state bit above the low seven marks simulation data.
        final boolean isSimuData = (samples.getState(
                samples.getSampleCount() - 1, 0) & ~0x7f) != 0;
        simulationDataLayer.setVisible(isSimuData);
    }
    
    /**
     * Adds the sample to the draw buffer. Converts the two's complement
     * value into the millimeter pixel coordinate system.
     * @param sampleValue The integer two's complement value [in resolution units].
     */
    private void addDrawSample(final Resolution resolution, final int sampleValue,
            final byte state, final int markerValue) {
        final int factor = resolution.getFactor();
        // changeFactor is the difference in orders of magnitude between the chunk resolution and
        // yResolution. A difference of +2 multiplies by 100, and -3 divides by 1000. yResolution
        // has no default, so setYResolution must be called before samples arrive.
        final int changeFactor = resolution.getExponent().orderOfMagnitude() - yResolution.get().orderOfMagnitude();
        final int calcFactor = (int)Math.pow(10, Math.abs(changeFactor));
        final int valueInPixel;
        if (changeFactor > 0) {
            // The cast truncates toward zero. The result is a pixel offset above the baseline,
            // which paintCurve subtracts from baseLine.
            valueInPixel = (int)(sampleValue * factor * getPixelPerY() * calcFactor);
        } else {
            valueInPixel = (int)(sampleValue * factor * getPixelPerY() / calcFactor);
        }
        // The state checked here is the OR of all raw samples merged into this pixel.
        updateLeadStateTextVisibility(state);
        drawBuffer.add(valueInPixel, state, markerValue);
    }

    private void updateLeadStateTextVisibility(final byte state) {
        // The low six bits are the lead state: 0 means OK, 4 means weak, and any other non-zero
        // value means off.
        final int stateId = state & 0x3f;
        final boolean weakState = stateId == 4;
        final boolean offState = !weakState && stateId != 0;
        // A full repaint is requested only when a text visibility actually changes, not once per
        // sample.
        if (offState != leadOffTextLayer.isVisible()
                || weakState != leadWeakTextLayer.isVisible()) {
            leadOffTextLayer.setVisible(offState);
            leadWeakTextLayer.setVisible(weakState);
            repaintAll();
        }
    }

    /**
     * Repaints the samples starting at a certain x-coord.
     * @param offset The x-coord of the first sample to repaint [pixel].
     * @param length The number of samples to repaint [pixel].
     */
    private void repaintSamples(final int offset, final int length) {
        /* 1 pixel before the first pixel [px]. */
        final double preRenderPixelCount = 1;
        /* position from the right minus 1 pixel. */
        final double startPixel = offset - preRenderPixelCount;
        /* Width of the area to draw. */
        final double widthPixel = length + cursorWidth + preRenderPixelCount;
        final Rect2D bounds = getBounds();
        // The area starts one pixel early so the segment joining the previous sample is redrawn.
        // It also spans cursorWidth so the gap after the write index is cleared. Example: offset
        // 100, length 5 and cursor 10 give width 16, starting at 99 plus the name width and left
        // inset.
        repaint(startPixel + nameWidth + getInsets().getLeft(),
                0, widthPixel, bounds.getHeight());
    }

    @Override
    public void drawLayer(final IGraphicsContext g2d,
            final Rect2D drawingRect) {
        // This is the same lock that addSamples and StreamingMarkerLayer use.
        synchronized (drawBuffer) {
            if (drawBuffer.getSampleCount() > 0) {
                paintCurve(g2d, drawingRect);
            }
        }
    }

    /**
     * Returns the width in pixels of the curve without name width.
     */
    @Override
    public int getCurveWidth() {
        // drawBuffer has exactly one slot per pixel of this width. The width is clamped at 0 when
        // the name and insets are wider than the bounds.
        return Math.max(0, (int)
                (getBounds().getWidth() - nameWidth
                - getInsets().getLeft() - getInsets().getRight()));
    }

    /**
     * Returns the start offset of the curve.
     * @return Start of the curve in pixel coordinates.
     */
    @Override
    public double getCurveStart() {
        return getInsets().getLeft() + nameWidth;
    }

    /**
     * Gives the factor how many samples can be summarized into one pixel on the
     * screen.
     * @return The factor to reduce the number of samples to a range that fits
     * on the screen.
     */
    @Override
    public double getSamplesPerPixel() {
        // Example: 500 Hz at 100 px/s gives 5.0. Fractions such as 2.5 are carried over by
        // StreamingTurningPointCalc.
        return samplingFrequency.getHertz() / getPixelPerSecond();
    }
    
    public boolean isShowLeadName() {
        return leadTextLayer.isVisible();
    }
    
    @Override
    public void setShowLeadName(final boolean showLeadName) {
        leadTextLayer.setVisible(showLeadName);
        updateTitleWidth();
        repaintAll();
    }

    public ObjectProperty<Color> leadColorProperty() {
        return leadColor;
    }
    
    public Color getLeadColor() {
        return leadColor.get();
    }

    @Override
    public void setLeadColor(final Color curveColor) {
        this.leadColor.set(curveColor);
    }
    
    /** Vertical align the lead name. */
    @Override
    public void setTitleVAlign(final EVerticalAlign vAlignment) {
        leadTextLayer.setVerticalAlign(vAlignment);
        updateTitleWidth();
        repaintAll();
    }
    
    public EVerticalAlign getTitleVAlign() {
        return leadTextLayer.getVerticalAlign();
    }

    public ObjectProperty<ELineWidth> lineWidthProperty() {
        return lineWidth;
    }

    public ELineWidth getLineWidth() {
        return lineWidth.get();
    }

    public void setLineWidth(final ELineWidth lineWidth) {
        this.lineWidth.set(lineWidth);
    }

    public DoubleProperty fontSizeProperty() {
        return fontSize;
    }
        
    public double getFontSize() {
        return fontSize.get();
    }

    public void setFontSize(final double fontSize) {
        this.fontSize.set(fontSize);
    }

    @Override
    public void setYResolution(final EResolution resolution) {
        yResolution.set(resolution);
    }

    @Override
    public int getNameWidth() {
        return nameWidth;
    }

    private void updateTitleWidth() {
        // The 35 px name column is reserved only for a visible, vertically centred name; otherwise
        // the curve starts at the inset.
        final int oldNameWidth = nameWidth;
        nameWidth = isShowLeadName() && getTitleVAlign() == EVerticalAlign.CENTER ? 35 : 0;
        if (oldNameWidth != nameWidth) {
            recalculateLeadTextBounds();
            clearData();
        }
    }

    /**
     * Draws the complete curve without String, but consider the ECG turning
     * point algorithm.
     * 
     * @param graphics
     *            The graphics context to use for drawing.
     * @param redrawRect
     *            The rectangle area in pixels to redraw.
     */
    private void paintCurve(final IGraphicsContext graphics,
            final Rect2D redrawRect) {
        // Redraw x coordinates become drawBuffer columns by subtracting nameWidth. One column is
        // added on each side so the segments crossing the area edges are drawn.
        final int startSample = Math.max(0, (int) Math.floor(redrawRect.getX()) - nameWidth - 1);
        int endSample = Math.min((int) Math.ceil(redrawRect.getMaxX()) - nameWidth + 1, getCurveWidth());
        // Before the ring has filled once, the columns beyond the sample count hold no data.
        if (drawBuffer.getSampleCount() < drawBuffer.getRingBufferSize()) {
            endSample = Math.min(endSample, drawBuffer.getSampleCount());
        }
        /* Configure the color and line-width.*/
        graphics.setColor(leadColor.get());
        graphics.setStroke(lineWidth.get().getValue());
        /* True if the last pixel coord is valid for connecting lines.*/
        boolean lastCoordValid = false;
        /* The pixel coord of the last sample. */
        int lastX = 0, lastY = 0;
        for (int xCoord = startSample; xCoord < endSample; xCoord++) {
            // The cursor gap runs from the write index to write index + cursorWidth, inclusive.
            // The jump plus the loop increment resumes at the next column, and the line is not
            // connected across the gap.
            if (xCoord >= drawBuffer.getWriteIndex()
                    && xCoord <= (drawBuffer.getWriteIndex() + cursorWidth)) {
                lastCoordValid = false;
                xCoord = drawBuffer.getWriteIndex() + cursorWidth;
            } else {
                final byte state = drawBuffer.getState(xCoord);
                /* Draw the pixel only if there is no lead-off or not measured. */
                if ((state & 0x3f) != 0) {
                    lastCoordValid = false;
                } else {
                    // Screen y grows downward, so positive values are drawn above the baseline.
                    final int yCoord = baseLine - drawBuffer.getValue(xCoord);
                    /*
                     * Do not draw a line if the previous sample is not valid.
                     * It would draw a line to a non-visible area.
                     * */
                    if (lastCoordValid) {
                        graphics.drawLine(lastX, lastY, xCoord + nameWidth, yCoord);
                    }
                    lastX = xCoord + nameWidth;
                    lastY = yCoord;
                    lastCoordValid = true;
                }
            }
        }
    }

    @Override
    public void setLead(ISignal lead) {
        // The lead is fixed at construction.
        throw new UnsupportedOperationException();
    }
}
