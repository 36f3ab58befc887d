package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.measurement.IMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.measurement.MeasurementUtils;
import ch.schiller.ecg.pdms.model.EJPoint;
import ch.schiller.fx.components.canvas.CanvasUtils;
import ch.schiller.fx.components.canvas.IGraphicsContext;
import ch.schiller.fx.components.canvas.Rect2D;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.AbstractColumnRowLayout;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.AbstractCurveLayerLayout;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

/**
 * Wave layer that shows the amplitude and slope of the JPoint.
 */
public class AmplitudeSlopeLayer extends AbstractDrawingLayer {

    /**
     * The Z-order of this layer.
     */
    public static final int LAYER_Z_COORDINATE = 1000;

    /**
     * The color of the amplitude.
     */
    public static final Color AMPLITUDE_COLOR = Color.web("538FFF");

    public static final Color AMPLITUDE_DISABLED_COLOR = Color.rgb(109, 127, 145);
    /**
     * The color of the slope.
     */
    public static final Color SLOPE_COLOR = Color.web("BE2323");

    public static final Color SLOPE_DISABLED_COLOR = Color.rgb(179, 190, 198);

    /**
     * The backround color for the amplitude and slope layer.
     */
    private static final Color TRANSPARENT_WHITE = new Color(1.0, 1.0, 1.0, 0.7);


    /**
     * Shown in place of a value when the J point, lead or measurement is missing.
     */
    private static final String INVALID_VALUE = "-";

    /**
     * The gap between amplitude and slope text
     */
    private static final int GAP = 4;

    /**
     * The font size
     */
    private final DoubleProperty fontSize = new SimpleDoubleProperty(3.0);


    /**
     * The jpoint for which the data should be displayed
     */
    private final ObjectProperty<EJPoint> jPoint = new SimpleObjectProperty<>(EJPoint.InvalidJPoint);

    /**
     * The measurements
     */
    private final ObjectProperty<IMeasurementSet> measurements = new SimpleObjectProperty<>(MeasurementUtils.EMPTY_SET);

    /**
     * The layer to which this layer is related.
     */
    private final CurveGroupLayer curveGroupLayer;

    /**
     * If true the units are shown after the value, default false
     */
    private final boolean showUnits;

    /**
     * The background color
     */
    private final ObjectProperty<Color> backgroundColor = new SimpleObjectProperty<>(TRANSPARENT_WHITE);

    /**
     * Instantiates a new curve amplitude slope layer.
     *
     * @param curveGroupLayer the associated ecg layer group
     */
    public AmplitudeSlopeLayer(final CurveGroupLayer curveGroupLayer) {
        this(curveGroupLayer, false);
    }

    /**
     * Instantiates a new curve amplitude slope layer.
     *
     * @param curveGroupLayer the associated ecg layer group
     * @param showUnits Indicates if the units of the amplitude and slope should be shown.
     */
    public AmplitudeSlopeLayer(final CurveGroupLayer curveGroupLayer, final boolean showUnits) {
        this.curveGroupLayer = curveGroupLayer;
        this.showUnits = showUnits;

        // Any change of the displayed data, font size or background repaints the whole layer.
        this.measurements.addListener(e -> repaintAll());
        this.jPoint.addListener(e -> repaintAll());
        this.fontSize.addListener(e -> repaintAll());
        this.backgroundColor.addListener(e->repaintAll());
    }

    /**
     * Paints the amplitude and slope text for each ecg layer.
     *
     * @param graphics the graphics context to which to paints. Cannot be null.
     * @param drawingRect the drawing rectangle
     */
    @Override
    protected void drawLayer(final IGraphicsContext graphics, final Rect2D drawingRect) {
        // The group's layout must be an AbstractCurveLayerLayout; only column/row layouts have
        // more than one row.
        final AbstractCurveLayerLayout layout = (AbstractCurveLayerLayout) this.curveGroupLayer.getCurveLayerLayout();
        int rowCount = 1;
        if (layout instanceof AbstractColumnRowLayout) {
            rowCount = ((AbstractColumnRowLayout) layout).getRowCount();
        }
        int counter = 0; // counter used to calculate the position of the text
        // The font size is in millimeters and converted to pixels at the vertical DPI; the same
        // value serves as the text height.
        Font font = Font.font(graphics.getFont().getFamily(), FontWeight.NORMAL, CanvasUtils.millimeterInPixel(this.fontSize.get(), CanvasUtils.getDpiY()));
        graphics.setFont(font);
        double textHeight = CanvasUtils.millimeterInPixel(this.fontSize.get(), CanvasUtils.getDpiY());

        for (AbstractEcgCurveLayer ecgLayer : this.curveGroupLayer.getLayers(AbstractEcgCurveLayer.class, true)) {
            // Skipped layers still advance the counter, so every curve keeps its own slot; layers
            // narrower than 30 pixels get no text.
            if (ecgLayer.getSamples() == null || ecgLayer.getSamples().getSampleCount() == 0 || ecgLayer.getBounds().getWidth() < 30) {
                counter++;
                continue;
            }
            final String amplitudeText = getAmplitudeString(ecgLayer.getLead());
            final double amplitudeWidth = graphics.getStringBounds(amplitudeText).getWidth();
            final String slopeText = getSlopeString(ecgLayer.getLead());
            final double slopeWidth = graphics.getStringBounds(slopeText).getWidth();

            // calculate the position of the text
            final double textWidth = Math.max(amplitudeWidth, slopeWidth);
            final Rect2D bounds = layout.getLayoutBounds(ecgLayer);
            final double maxX = layout.getMaxCurveWidth() - textWidth - this.getInsets().getRight();
            // Column is counter / rowCount and row is counter % rowCount, e.g. 3 rows and counter
            // 4 give column 1, row 1; the text is right aligned in the curve, limited by maxX, and
            // shifted by one gap per column.
            final double x = bounds.getX() + Math.min(bounds.getWidth() - textWidth - layout.getPadding().getLeft(), maxX) + ((counter / rowCount) * layout.getGap());
            // Each row gets an equal share of this layer's height.
            final double y = this.getInsets().getTop() + (counter % rowCount) * (this.getBounds().getHeight() / rowCount);
            final double yAmplitude = textHeight + y;
            // The slope line sits one text height plus GAP below the amplitude line.
            final double ySlope = textHeight + GAP + textHeight + y;
            // Both texts are right aligned to the wider one.
            final double xAmplitude = x + textWidth - amplitudeWidth;
            final double xSlope = x + textWidth - slopeWidth;

            // fill the background rectangle, with a 2 pixel margin around both texts
            graphics.setColor(this.backgroundColor.get());
            // Height is twice (text height + 5), e.g. 12 pixel text gives a 34 pixel box.
            graphics.fillRect((float) x - 2, (float) y - 2, (float) textWidth + 4, (float) (textHeight + 5) * 2);

            // draw the amplitude text and slope text
            graphics.setColor(AMPLITUDE_COLOR);
            graphics.drawString(amplitudeText, (float) xAmplitude, (float) yAmplitude);
            graphics.setColor(SLOPE_COLOR);
            graphics.drawString(slopeText, (float) xSlope, (float) ySlope);

            counter++;
        }
        graphics.clearStroke();
    }

    /**
     * @param signal the signal to get the amplitude for
     * @return the amplitude value specific to the lead or INVALID_VALUE if not available.
     */
    private String getAmplitudeString(final ISignal signal) {
        // check the input data
        if (this.jPoint.get() == null || this.jPoint.get() == EJPoint.InvalidJPoint || signal == null || this.measurements.get() == null) {
            return INVALID_VALUE;
        }

        // get the amplitude of the selected lead
        final ISignal amplitudeSignal = this.jPoint.get().getAmplitudeMeasurement().getSignalForLead(signal);
        final Measurement amplitude = this.measurements.get().get(amplitudeSignal);
        if (amplitude == null) {
            return INVALID_VALUE;
        }

        // Converted to HUNDRED_MICRO and rounded half up to one decimal, e.g. 1.25 becomes "1.3"
        // and 2 becomes "2.0".
        final BigDecimal factor = amplitude.getFactor().convertToResolution(EResolution.HUNDRED_MICRO, new BigDecimal(amplitude.getValue()));
        String value = factor.setScale(1, RoundingMode.HALF_UP).toPlainString();
        return this.showUnits ? value + " " + I18N.translate(AmplitudeSlopeLayer.class, "AmplitudeSlopeLayer.Amplitude.Unit") : value;
    }

    /**
     * @param signal the signal to get the slope for
     * @return the slope value or INVALID_VALUE if not available
     */
    private String getSlopeString(final ISignal signal) {
        // check the input
        if (this.jPoint.get() == null || this.jPoint.get() == EJPoint.InvalidJPoint || signal == null || this.measurements.get() == null) {
            return INVALID_VALUE;
        }

        // get the slope of the selected lead
        final ISignal slopeSignal = this.jPoint.get().getSlopeMeasurement().getSignalForLead(signal);
        final Measurement slope = this.measurements.get().get(slopeSignal);
        if (slope == null) {
            return INVALID_VALUE;
        }

        // Converted to MILLI and rounded half up to one decimal, like the amplitude.
        final BigDecimal factor = slope.getFactor().convertToResolution(EResolution.MILLI, new BigDecimal(slope.getValue()));
        String value = factor.setScale(1, RoundingMode.HALF_UP).toPlainString();
        return this.showUnits ? value + " " + I18N.translate(AmplitudeSlopeLayer.class, "AmplitudeSlopeLayer.Slope.Unit") : value;
    }

    /* Properties Getters */

    public DoubleProperty fontSizeProperty() {
        return fontSize;
    }

    public ObjectProperty<IMeasurementSet> measurementsProperty() {
        return measurements;
    }

    public ObjectProperty<EJPoint> jPointProperty() {
        return jPoint;
    }

    public ObjectProperty<Color> backgroundColorProperty() {
        return backgroundColor;
    }
}
