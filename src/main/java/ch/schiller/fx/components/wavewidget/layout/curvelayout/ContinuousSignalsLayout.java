package ch.schiller.fx.components.wavewidget.layout.curvelayout;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.fx.components.wavewidget.layer.AbstractEcgCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;
import ch.schiller.fx.components.wavewidget.layer.ICurveLayerFactory;
import ch.schiller.fx.components.wavewidget.layer.IEcgCurveLayer;

import java.util.ArrayList;
import java.util.List;

import javafx.util.Duration;

import javax.annotation.Nonnull;

/**
 * Layout of curves as multiple continuous signals under each other. 
 */
public class ContinuousSignalsLayout extends AbstractGridLayerLayout
{
    private Duration maxDurationPerRow = Duration.INDEFINITE;
    private int rowHeight              = 80;

    private final static int MINIMAL_ROW_HEIGHT = 80;

    public ContinuousSignalsLayout(@Nonnull CurveGroupLayer curveGroupLayer, @Nonnull ICurveLayerFactory<? extends AbstractEcgCurveLayer> curveLayerFactory)
    {
        super(curveGroupLayer, curveLayerFactory, 1, 1);

        // The row count follows the available height, so every bounds change recomputes it, after
        // the group has laid out its layers.
        curveGroupLayer.boundsProperty().addListener((observable, oldValue, newValue) -> setRowCount(calcRows()));
    }

    public int getRowHeight()
    {
        return rowHeight;
    }

    /**
     * Set the height of a row and recalculate the number of rows.
     * 
     * @param rowHeight
     */
    public void setRowHeight(int rowHeight)
    {        
        // A row height of zero or less is not guarded against here.
        this.rowHeight = rowHeight;

        // Only the row count is recomputed; the layers themselves are not rebuilt here.
        setRowCount(calcRows());
    }

    /**
     * Layout for continious signals on next lane
     * 
     * X X X X        
     * X X X X        
     */
    @Override
    public void createLayers()
    {
        // The rows follow the available height also where no bounds change comes, as for a layout
        // set on a group already shown; a changed row count creates the layers itself.
        if (getRowCount() != calcRows()) {
            setRowCount(calcRows());
            return;
        }
        List<IEcgCurveLayer> layers = new ArrayList<>();

        // Signals go to rows round-robin. For example, 3 signals on 6 rows give A B C A B C. With
        // no signals, each row gets a layer created for a null signal.
        int signalIndex = 0;
        for (int row = 0; row < getRowCount(); row++)
        {
            ISignal signal = null;
            if (!getSignalList().isEmpty())
            {
                signal = getSignalList().get(signalIndex++);
            }            
            layers.add(getCurveLayerFactory().createCurveLayer(signal));

            if (signalIndex == getSignalList().size()) {                
                signalIndex = 0;
            }
        }
        setCurveLayers(layers);
    }

    @Override
    public int getLineCountPerSignal()
    {
        if (getSignalList().isEmpty()) {
            return 0;
        }
        
        // Integer division. calcRows keeps the row count a multiple of the signal count when there
        // is one column, so 6 rows and 3 signals give 2 lines.
        return getRowCount() / getSignalList().size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see ch.schiller.fx.components.wavewidget.layout.curvelayout.AbstractGridLayerLayout#updateLayersWithSamples(ch.schiller.ecg.data.sample.ISampleList)
     */
    @Override
    protected void updateLayersWithSamples(ISampleList sampleList)
    {
        int sampleIdx = 0;
        SamplingFrequency samplingFrequency = sampleList.getSignalMetaData().getSamplingFrequency();
        // INDEFINITE means no cap on the samples per row.
        long maxSamplesPerRow = maxDurationPerRow != Duration.INDEFINITE ? samplingFrequency.getSamplesForMilliseconds((long) maxDurationPerRow.toMillis()) : Long.MAX_VALUE;
        for (IEcgCurveLayer ecgCurveLayer : getLayersBySignal(sampleList.getSignalMetaData().getSignal()))
        {
            ecgCurveLayer.setSamplingFrequency(samplingFrequency);
            
            int numberOfSamples = (int) (ecgCurveLayer.getCurveWidth() * ecgCurveLayer.getSamplesPerPixel());                        
            // The layers of one signal take consecutive slices, so the signal continues from row
            // to row. For example, 500 px at 2 samples/px gives 1000, but with 300 samples left
            // only 300 are taken. Later rows then get 0 samples.
            numberOfSamples = (int) Math.min(Math.min(numberOfSamples, maxSamplesPerRow), sampleList.getSampleCount() - sampleIdx);
            ecgCurveLayer.setSamples(sampleList.get(sampleIdx, numberOfSamples));
            sampleIdx += numberOfSamples;
        }
    }

    @Override
    public int getDisplayableDuration()
    {
        if (getSignalList().isEmpty()) {
            return 0;
        }
        
        int duration = 0;
        for (IEcgCurveLayer layer : getLayersBySignal(getSignalList().get(0)))
        {
            if (layer.getSamples() == null) {
                break;
            }
            // Each row adds its width in milliseconds, capped by maxDurationPerRow. With one line
            // per signal only the first row counts.
            duration += Math.min(layer.getPixelInMilliseconds(layer.getCurveWidth()), maxDurationPerRow.toMillis());
            if (getLineCountPerSignal() == ICurveLayerLayout.SINGLE_LINE_COUNT) {                
                break;
            }
        }

        return duration;
    }

    public Duration getMaxDurationPerRow()
    {
        return maxDurationPerRow;
    }

    /**
     * Only read when samples are assigned or a duration is computed, so it takes effect from then
     * on.
     */
    public void setMaxDurationPerRow(Duration maxDurationPerRow)
    {
        this.maxDurationPerRow = maxDurationPerRow;
    }

    private int calcRows()
    {
        // For example, a height of 400 with rows of 80 gives 5 rows. With 2 signals that becomes
        // 4. The result is at least 1, even below one row height.
        int rowCount = (int) Math.floor(getCurveGroupLayer().getBounds().getHeight() / rowHeight);
        if (!getSignalList().isEmpty() && getColumnCount() == 1) {
            // keep the row count a multiple of the signal count
            rowCount -= (rowCount % getSignalList().size());
        }            
        return Math.max(rowCount, 1);
    }
}
