/*
 * Builds one curve layer per signal for a grid of the given columns and rows and hands the list to
 * setCurveLayers.
 */
package ch.schiller.fx.components.wavewidget.layout.curvelayout;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;
import ch.schiller.fx.components.wavewidget.layer.ICurveLayerFactory;
import ch.schiller.fx.components.wavewidget.layer.IEcgCurveLayer;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

/**
 * Layout for curves in a grid view.
 */
public class GridLayerLayout extends AbstractGridLayerLayout
{

    public GridLayerLayout(@Nonnull CurveGroupLayer curveGroupLayer, @Nonnull ICurveLayerFactory<? extends IEcgCurveLayer> curveLayerFactory, @Nonnegative int columns, @Nonnegative int rows)
    {
        super(curveGroupLayer, curveLayerFactory, columns, rows);
    }

    /*
     * (non-Javadoc)
     * 
     * @see ch.schiller.fx.components.wavewidget.layout.curvelayout.AbstractCurveLayerLayout#createLayers()
     */
    @Override
    public void createLayers()
    {
        List<IEcgCurveLayer> layers = new ArrayList<>();
        int signalIndex = 0;
        // Cells are filled column by column: with 2 columns, 3 rows and 4 signals, column 0 gets
        // signals 0 to 2 and column 1 gets signal 3. Cells past the last signal get no layer, and
        // signals beyond columns times rows get none either.
        for (int column = 0; column < getColumnCount(); column++)
        {
            for (int row = 0; row < getRowCount(); row++)
            {
                if (signalIndex < getSignalList().size())
                {
                    ISignal signal = getSignalList().get(signalIndex++);
                    layers.add(getCurveLayerFactory().createCurveLayer(signal));
                }
            }
        }
        setCurveLayers(layers);
    }
}
