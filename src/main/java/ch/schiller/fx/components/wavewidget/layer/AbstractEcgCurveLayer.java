package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.commons.wave.ELineWidth;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.ESampleState;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.data.sample.SampleListUtils;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.fx.components.canvas.EDepthOrder;
import ch.schiller.fx.components.canvas.IGraphicsContext;
import ch.schiller.fx.components.canvas.Rect2D;

import java.util.Objects;

import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.paint.Color;

import javax.annotation.Nullable;

/**
 * Defines the abstract ecg curve layer.
 *
 */
public abstract class AbstractEcgCurveLayer extends AbstractAbsoluteDrawingLayer implements IEcgCurveLayer {

	/** The color for the sample state. */
	private static final Color SAMPLE_STATE_COLOR = Color.RED;

	/** The ecg curve to display. */
	private final ObjectProperty<ISignal> waveDataLead = new SimpleObjectProperty<>();

	/** The color of the line. */
	private final ObjectProperty<Color> colorProperty = new SimpleObjectProperty<>(Color.BLACK);

	/** The line width of the curve. */
	private final ObjectProperty<ELineWidth> lineWidthProperty = new SimpleObjectProperty<>(ELineWidth.Normal);

	/** The Y resolution. */
	private final ObjectProperty<EResolution> yResolution = new SimpleObjectProperty<>();

	/** The text layer showing the name of the lead. */
	private final LeadTextLayer leadTextLayer;

	/** Layer which shows the simulation data info, if needed. */
	private final BaselineTextLayer simulationDataLayer;

	/** The sample list. */
	private ISampleList sampleList;

	/** The sampling frequency. */
	private SamplingFrequency samplingFrequency = SamplingFrequency.UNDEFINED;

	/** The baseline. */
	private int baseLine;

	/**
	 * Instantiates a new abstract ecg curve layer.
	 *
	 * @param lead the lead
	 */
	public AbstractEcgCurveLayer(@Nullable final ISignal lead) {
		super();

		// lead text
		leadTextLayer = new LeadTextLayer();

		// simulation data warning
		simulationDataLayer = new BaselineTextLayer();

		this.waveDataLead.set(lead);
		this.waveDataLead.addListener((observable, oldValue, newValue) -> {
			this.leadTextLayer.setText(this.waveDataLead.get() != null ? this.waveDataLead.get().getDisplayName() : "");
			repaintAll();
		});
		// The listener above only fires on later changes, so the name of the lead passed to the
		// constructor is set here; a null lead gives an empty name.
		this.leadTextLayer.setText(this.waveDataLead.get() != null ? this.waveDataLead.get().getDisplayName() : "");
		this.leadTextLayer.setHorizontalAlign(EHorizontalAlign.RIGHT);
		this.leadTextLayer.setVerticalAlign(EVerticalAlign.CENTER);
		// Bound, so the lead name always follows the curve color set through setLeadColor.
		this.leadTextLayer.colorProperty().bind(colorProperty);

		this.simulationDataLayer.setColor(SAMPLE_STATE_COLOR);
		this.simulationDataLayer.setHorizontalAlign(EHorizontalAlign.CENTER);
		this.simulationDataLayer.setVerticalAlign(EVerticalAlign.CENTER);
		// The simulation or state text follows the lead name font size and cannot be sized on its
		// own.
		this.simulationDataLayer.fontSizeProperty().bind(this.leadTextLayer.fontSizeProperty());

		addLayer(EDepthOrder.CURVE.getLayerZ(), this.leadTextLayer);
		addLayer(EDepthOrder.CURVE.getLayerZ(), this.simulationDataLayer);

		colorProperty.addListener((observable, oldValue, newValue) -> repaintAll());
		lineWidthProperty.addListener((observable, oldValue, newValue) -> repaintAll());
		this.yResolution.addListener((observable, oldValue, newValue) -> repaintAll());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setBounds(final Rect2D bounds, final int baseLine) {
		// Stored before the bounds are applied so the baseline is already current while
		// super.setBounds runs.
		this.baseLine = baseLine;
		super.setBounds(bounds);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getBaseLine() {
		return baseLine;
	}

	@Override
	public void drawLayer(final IGraphicsContext graphics, final Rect2D drawingRect) {
		// Read once so the check and both paint calls work on the same list.
		final ISampleList localSampleList = sampleList;
		// A null or empty list paints nothing, and the simulation/state text is not updated then,
		// so it keeps its last value.
		if (localSampleList != null && localSampleList.getSampleCount() > 0) {
			paintText(graphics, drawingRect, localSampleList);
			paintCurve(graphics, drawingRect, localSampleList);
		}
	}

	/**
	 * Paint the actual curve.
	 *
	 * @param graphics the graphics context
	 * @param drawingRect the drawing rect
	 * @param sampleList the samples to paint
	 */
	protected abstract void paintCurve(final IGraphicsContext graphics, final Rect2D drawingRect,
			final ISampleList sampleList);

	protected final void paintText(final IGraphicsContext graphics, final Rect2D drawingRect, final ISampleList localSampleList) {
		// Only the first sample decides the text: the simulation flag wins over the sample state,
		// and a state of 0 clears the text.
		if (isSimulationFlagSet(localSampleList, 0)) {
			// draw simulation data string
			updateSimuDataInfo();
		} else if (getWaveDataStateFromSamples(localSampleList, 0) != 0) {
			updateSampleStateInfo(localSampleList);
		} else {
			simulationDataLayer.setText(null);
		}
	}

	@Override
	public int getCurveWidth() {
		// Clamped at 0 so a narrow layer never reports a negative width; e.g. width 500, name 40
		// and insets 10 + 10 give 440.
		return Math.max(0, (int)(getBounds().getWidth() - getNameWidth() - this.getInsets().getLeft() - this.getInsets().getRight()));
	}

	@Override
	public double getCurveStart() {
		return getInsets().getLeft() + getNameWidth();
	}

	/**
	 * Gets the x position where the curve is drawn.
	 *
	 * @param drawingRect the drawing rect
	 * @return the start of the drawn curve
	 */
	public abstract int getDrawnCurveStart(Rect2D drawingRect);

	public abstract int getDrawnCurveWidth(ISampleList sampleList, Rect2D drawingRect);

	@Override
	public double getSamplesPerPixel() {
		// E.g. 500 Hz drawn at 250 pixels per second gives 2 samples per pixel.
		return getSamplingFrequency().getHertz() / getPixelPerSecond();
	}

	@Override
	public SamplingFrequency getSamplingFrequency() {
		return samplingFrequency;
	}

	@Override
	public void setSamplingFrequency(final SamplingFrequency frequency) {
		// While samples are set, the frequency must equal the sample list's own and any other
		// value throws IllegalArgumentException; without samples any value is accepted.
		final ISampleList samples = getSamples();
		if (samples != null) {
			SamplingFrequency sampleListFrequency = samples.getSignalMetaData().getSamplingFrequency();
			if (!Objects.equals(frequency, sampleListFrequency)) {
				throw new IllegalArgumentException(
						String.format("The given frequency [%s] does not match with the one from the sample list [%s]!",
								frequency, sampleListFrequency));
			}
		}
		this.samplingFrequency = frequency;
	}

	@Override
	public void setSamples(final ISampleList sampleList) {
		// Throws when called off the FX application thread.
		if (!Platform.isFxApplicationThread()) {
			throw new IllegalStateException("Samples must be set in FX thread");
		}
		// The field is assigned first, so the frequency check compares the new list with its own
		// frequency; a null list resets the frequency to UNDEFINED.
		this.sampleList = sampleList;
		setSamplingFrequency(sampleList != null ? sampleList.getSignalMetaData().getSamplingFrequency()
				: SamplingFrequency.UNDEFINED);
		repaintAll();
	}

	@Override
	public ISampleList getSamples() {
		return sampleList;
	}

	/**
	 * Checks if is simulation flag set.
	 *
	 * @param sampleList the sample list
	 * @param index the index
	 * @return true, if is simulation flag set
	 */
	protected boolean isSimulationFlagSet(final ISampleList sampleList, final int index) {
		return SampleListUtils.isSimulationFlagSet(sampleList, index);
	}

	/**
	 * Get the wave data state at the specified position.
	 *
	 * @param sampleList the sample list, can be null
	 * @param index the sample index
	 * @return the state at the specified position, or 0
	 */
	protected int getWaveDataStateFromSamples(final ISampleList sampleList, final int index) {
		// Null list or an index past the last sample gives 0; the mask keeps the low six bits,
		// e.g. a state of 0x41 yields 0x01.
		return sampleList != null && sampleList.getSampleCount() > index ? sampleList.getState(index) & 0x3F : 0;
	}

	/**
	 * Request repaint of samples (absolute).
	 *
	 * @param offset the offset of the sample
	 * @param size the size
	 */
	protected void repaintSamples(final int offset, final int size) {

		// repaint the pixel range covering the samples, with one extra pixel on each side
		final double samplesPerPixel = getSamplesPerPixel();
		// E.g. offset 100 and size 10 at 2 samples per pixel give start 49 and width 7; the start
		// is clamped to 0 at the left edge.
		final double startPixel = Math.max(0, Math.floor(offset / samplesPerPixel) - 1);
		final double widthPixel = Math.ceil(size / samplesPerPixel) + 2;

		Rect2D bounds = getBounds();
		// The pixel range is shifted right by the lead name and left inset, where the curve
		// starts; y and height are replaced by the repaint override.
		repaint(startPixel + getNameWidth() + getInsets().getLeft(), 0, widthPixel, bounds.getHeight());
	}

	@Override
	public void setLead(@Nullable final ISignal lead) {
		waveDataLead.set(lead);
	}

	@Override
	public ISignal getLead() {
		return waveDataLead.get();
	}

	public ObjectProperty<ISignal> leadProperty() {
		return waveDataLead;
	}

	public DoubleProperty fontSizeProperty() {
		return leadTextLayer.fontSizeProperty();
	}

	public double getFontSize() {
		return fontSizeProperty().get();
	}

	public void setFontSize(final double fontSizeInMm) {
		fontSizeProperty().set(fontSizeInMm);
	}

	/**
	 * Sets the y resolution.
	 *
	 * @param resolution the new y resolution
	 */
	@Override
	public void setYResolution(final EResolution resolution) {
		yResolution.set(resolution);
	}

	public EResolution getYResolution() {
		return yResolution.get();
	}

	@Override
	public void setShowLeadName(final boolean showLeadName) {
		leadTextLayer.setVisible(showLeadName);
		repaintAll();
	}

	public ObjectProperty<Color> leadColorProperty() {
		return colorProperty;
	}

	public Color getLeadColor() {
		return colorProperty.get();
	}

	@Override
	public void setLeadColor(final Color leadColor) {
		colorProperty.set(leadColor);
	}

	@Override
	public void setTitleVAlign(EVerticalAlign verticalAlignment) {
		leadTextLayer.setVerticalAlign(verticalAlignment);
		repaintAll();
	}

	public void setTitleHAlign(EHorizontalAlign horizontalAlign) {
		leadTextLayer.setHorizontalAlign(horizontalAlign);
		repaintAll();
	}

	public ObjectProperty<ELineWidth> lineWidthProperty() {
		return lineWidthProperty;
	}

	/**
	 * Gets the line width.
	 *
	 * @return the line width
	 */
	public ELineWidth getLineWidth() {
		return lineWidthProperty.get();
	}

	/**
	 * Sets the line width.
	 *
	 * @param lineWidth the new line width
	 */
	public void setLineWidth(final ELineWidth lineWidth) {
		lineWidthProperty.set(lineWidth);
	}

	/**
	 * Returns the name width. If the lead name is visible and positioned at the center (on the left side), the return value is the width of the
	 * lead name. Otherwise the return value is 0.
	 *
	 * @return the width of the lead name, or 0
	 */
	@Override
	public int getNameWidth() {
		// only handle center position
		if (leadTextLayer.isVisible() && leadTextLayer.getVerticalAlign() == EVerticalAlign.CENTER) {
			// The text width is truncated to whole pixels.
			return (int)leadTextLayer.getTextWidth();
		}
		return 0;
	}

	/**
	 * Repaints the given horizontal range over a very large vertical range, ignoring the given y and height.
	 *
	 * @see ch.schiller.fx.components.wavewidget.layer.AbstractDrawingLayer#repaint()
	 */
	@Override
	public void repaint(final double x, final double y, final double width, final double height) {
		// Covers roughly from -1.07e9 to +1.07e9 vertically, so curve parts drawn above or below
		// the layer are repainted too; halving the start keeps y plus height inside the int range.
		super.repaint(x, (double)Integer.MIN_VALUE / 2, width, (double)Integer.MAX_VALUE);
	}

	/**
	 * Update the simulation data information.
	 */
	private void updateSimuDataInfo() {
		simulationDataLayer.setText(I18N.translate(AbstractEcgCurveLayer.class, "AbstractEcgCurveLayer.SimulationData"));
	}

	/**
	 * Update the sample state information.
	 *
	 * @param sampleList the samples
	 */
	private void updateSampleStateInfo(final ISampleList sampleList) {
		// Uses the same first-sample state that selected this branch in paintText.
		final ESampleState state = ESampleState.fromStateId(getWaveDataStateFromSamples(sampleList, 0));
		simulationDataLayer.setText(EnumTranslator.translate(state));
	}
}
