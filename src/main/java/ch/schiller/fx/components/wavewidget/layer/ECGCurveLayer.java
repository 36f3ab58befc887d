package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.data.sample.calc.TurningPointCalculator;
import ch.schiller.fx.components.canvas.IGraphicsContext;
import ch.schiller.fx.components.canvas.Rect2D;

public class ECGCurveLayer extends AbstractEcgCurveLayer {

    public ECGCurveLayer(ISignal lead) {
        super(lead);
    }

    @Override
    protected void paintCurve(IGraphicsContext graphics, final Rect2D redrawRect, ISampleList localSampleList) {
        // With a null or empty list nothing is drawn and no graphics state is saved.
        if (localSampleList == null || localSampleList.getSampleCount() == 0) {
            return;
        }
        // saveState and restoreState are paired on the same isClipToBounds check, so the value
        // must not change while painting.
        if (isClipToBounds()) {
            graphics.saveState();
            clipToIntegerBounds(graphics);
        }
        graphics.setColor(getLeadColor());
        graphics.setStroke(getLineWidth().getValue());

        graphics.beginPath();
        addPath(graphics, localSampleList, getStartXCoordinate(redrawRect), getDrawnCurveWidth(localSampleList, redrawRect));
        graphics.stroke();

        if (isClipToBounds()) {
            graphics.restoreState();
        }

        graphics.clearStroke();
    }

    private int getStartXCoordinate(Rect2D redrawRect) {
        // Starts one pixel left of the redraw area, in curve coordinates that exclude the name
        // width, clamped at 0. Example: redraw x 100 with name width 30 gives 69.
        return Math.max(0, (int) redrawRect.getX() - getNameWidth() - 1);
    }

    @Override
    public int getDrawnCurveStart(Rect2D redrawRect) {
        return getStartXCoordinate(redrawRect) + getNameWidth();
    }

    @Override
    public int getDrawnCurveWidth(ISampleList sampleList, Rect2D redrawRect) {
        //Add 1px at the edges to ensure we don't miss something.
        int drawWidth = Math.max(0, Math.min((int) redrawRect.getWidth() + 2,
                (int) (sampleList.getSampleCount() / getSamplesPerPixel())));
        // Also clamped so drawing never runs past getCurveWidth. Example: curve width 500 with
        // start 480 allows at most 20 px.
        return Math.max(0, Math.min(drawWidth, getCurveWidth() - getStartXCoordinate(redrawRect)));
    }

    /**
     * Convert the list of points into a path lines.
     * The internal algorithm applies simple compression algorithm based turning points.
     *
     * @param context     the context to write on.
     * @param sampleList  the sampleList to process.
     * @param startXCoord x coord to start drawing from.
     * @param drawWidth   width to draw.
     * @return total number of lines.
     */
    protected final int addPath(IGraphicsContext context, ISampleList sampleList, int startXCoord, int drawWidth) {
        int segmentCount = 0;
        int totalSampleCount = sampleList.getSampleCount();

        // Number of pixels representing one y unit
        final double pixelPerY = this.getPixelPerY();

        final double samplesPerPixel = getSamplesPerPixel();

        final TurningPointCalculator turningPointCalc = new TurningPointCalculator();
        boolean lastCoordValid = false;
        int scaleFactor = sampleList.getSignalMetaData().getResolution().getFactor();
        // A positive difference multiplies by calcFactor and a negative one divides by it.
        // Example: a difference of 3 gives calcFactor 1000.
        int exponentDiff = sampleList.getSignalMetaData().getResolution().getExponent().orderOfMagnitude() - getYResolution()
                .orderOfMagnitude();
        int calcFactor = (int) Math.pow(10, Math.abs(exponentDiff));
        //Compute where we are at and where we want to go based on the signal.
        //e.g. if we have 500 samples/s, 2000px width, we have 0.25 samples/px. We advance always 0.25, not a whole sample.
        int currentSampleIdx = (int) ((startXCoord) * samplesPerPixel);
        // The bound is inclusive, so up to drawWidth + 1 points are produced.
        for (int currentX = 0; currentX <= drawWidth && currentSampleIdx < totalSampleCount; currentX++) {
            // Compute the expected sample index from the absolute x position to avoid accumulating rounding errors.
            int expectedSampleIdx = (int) ((currentX + startXCoord) * samplesPerPixel);
            // Rounding carry-over lands in whichever pixel crosses it. At 2.5 samples/px pixels
            // use 2, 2, 3, 2 samples. At 0.25 samples/px the count is mostly 0, so the index stays
            // put and the same sample is reread for four pixels.
            int numberOfSamplesToUse = (int) samplesPerPixel + (expectedSampleIdx - currentSampleIdx);

            turningPointCalc.update(sampleList, currentSampleIdx,
                    Math.max(1, Math.min(numberOfSamplesToUse, totalSampleCount - currentSampleIdx)));
            currentSampleIdx += numberOfSamplesToUse;
            // A lead-off pixel breaks the path, so the next valid point starts with moveTo and
            // leaves a gap.
            if (turningPointCalc.isLeadOff()) {
                lastCoordValid = false;
            } else {
                // Scale the sample to pixels, adjusting for the difference in resolution exponents.
                double valueInPixel;
                if (exponentDiff > 0) {
                    valueInPixel = turningPointCalc.getCompressedSample() * scaleFactor * pixelPerY * calcFactor;
                } else {
                    valueInPixel = turningPointCalc.getCompressedSample() * scaleFactor * pixelPerY / calcFactor;
                }

                final float xCoord = getNameWidth() + startXCoord + currentX;
                // Screen y grows downward, so positive values are drawn above the baseline.
                final float yCoord = (float) (getBaseLine() - valueInPixel);
                if (lastCoordValid) {
                    context.lineTo(xCoord, yCoord);
                    segmentCount++;
                } else {
                    context.moveTo(xCoord, yCoord);
                    lastCoordValid = true;
                }
            }
        }
        // Only lineTo segments are counted; moveTo calls are not.
        return segmentCount;
    }

    /**
     * Example: 5000 samples at 2 samples/px add 2500 px to insets plus name width.
     */
    public double getDesiredCurveWidth() {
        double curveLayoutSize = getInsets().getLeft() + getNameWidth() + getInsets().getRight();

        if (getSamples() != null) {
            double curveSize = getSamples().getSampleCount() / getSamplesPerPixel();
            return curveLayoutSize + curveSize;
        } else {
            return curveLayoutSize;
        }
    }
}
