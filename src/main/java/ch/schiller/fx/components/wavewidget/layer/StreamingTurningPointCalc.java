package ch.schiller.fx.components.wavewidget.layer;

/**
 * Performs a turning point algorithm on the sample and error states of a
 * streaming ECG.<br/>
 * This is done by picking the most upper and most lower point of a pixel
 * column.
 */
public final class StreamingTurningPointCalc {
    /** How many samples are compressed into this point. */
    private double samplesPerPixel;
    /**
     * Counter how many samples are compressed into the current minimum and
     * maximum. This counter has a modulo of samplesPerPixel and triggers the
     * switching from a minimum to a maximum and vice versa.
     */
    private double samplesProcessed;
    /**
     * Is zero while the last perceived turning point was a minimum and one if
     * it was a maximum.
     */
    private int turnSlope;
    /** The current minimum that has not been exported yet. */
    private int turnMin;
    /** The current maximum that has not been exported yet. */
    private int turnMax;
    /**
     * True until the first compressed sample has been exported. For the first
     * exported sample the last perceived turning point is used instead of the
     * opposite extreme.
     */
    private boolean first = true;
    
    private int compressedSample;
    
    private byte state = 0;

    private int markers;

    /**
     * @param samplesPerPixel
     *            Defines how many samples of the input are compressed into one
     *            pixel output.
     */
    public void setSamplesPerPixel(final double samplesPerPixel) {
        // Changing the ratio resets, so a partly accumulated pixel from the old ratio is dropped.
        this.samplesPerPixel = samplesPerPixel;
        reset();
    }

    /**
     * Calculates with the given parameters the compressed sample and has the
     * new sample available when true is returned. The follow-up samples are
     * stored in {@link #compressedSample}, {@link #state} and {@link #markers}.
     * Use the reading method {@link #readAndResetSampleValue()}, {@link #readAndResetLeadOffState()}
     * and {@link #readAndResetMarkerValue()} if you have read the new available
     * sample.
     * @param sampleValue The incoming sample in resolution units.
     * @return True when there is a new compressed sample available.
     */
    public boolean update(final int sampleValue, final byte sampleState, final int markerValue) {
        // State and marker bits are ORed over all samples of the pixel until read.
        this.state |= sampleState;
        this.markers |= markerValue;
        // The else-if lets one sample move only one extreme. After reset both start at 0, so the
        // first pixel's extremes include 0.
        if (sampleValue < turnMin) {
            turnMin = sampleValue;
            turnSlope = 0;
        } else if (sampleValue > turnMax) {
            turnMax = sampleValue;
            turnSlope = 1;
        }
        samplesProcessed++;
        // Subtracting instead of zeroing keeps the fraction. At 2.5 samples per pixel, values are
        // emitted after inputs 3, 5, 8 and 10. A ratio of 1 or less emits on every update.
        if (samplesProcessed >= samplesPerPixel) {
            // After a maximum the minimum is emitted, and the reverse after a minimum, so output
            // alternates between the two envelopes. The emitted extreme is then seeded with the
            // other one, so the next pixel's search starts from the last turning point.
            if (turnSlope != 0) {
                compressedSample = turnMin;
                turnMin = turnMax;
                if (first) {
                    first = false;
                    compressedSample = turnMax;
                }
            } else {
                compressedSample = turnMax;
                turnMax = turnMin;
                if (first) {
                    first = false;
                    compressedSample = turnMin;
                }
            }
            samplesProcessed -= samplesPerPixel;
            return true;
        }
        return false;
    }
    
    /** 
     * The latest compressed value.
     * This is the turning point of the compressed samples.<br/>
     * {@link #update(int, byte, int)} needs to return true if you want to read
     * this value.
     * @return The compressed sample value.
     */
    public int readAndResetSampleValue() {
        // Despite its name, this method does not clear the value; the next emit overwrites it.
        return compressedSample;
    }
    
    /**
     * The or-ed state of all compressed sample values.
     * @return See {@link #update(int, byte, int)}.
     */
    public byte readAndResetLeadOffState() {
        final byte stateValue = this.state;
        this.state = 0;
        return stateValue;
    }
   
    /**
     * The or-ed marker value of the N samples to compress.
     * Take a look to EMarker to evaluate the integer value.
     * @return The integer marker value. 
     */
    public int readAndResetMarkerValue() {
        final int markersValue = markers;
        markers = 0;
        return markersValue;
    }

    /**
     * samplesPerPixel is kept; only the accumulation state is cleared.
     */
    public void reset() {
        turnSlope = 0;
        turnMin = 0;
        turnMax = 0;
        first = true;
        compressedSample = 0;
        state = 0;
        samplesProcessed = 0;
        markers = 0;
    }
}
