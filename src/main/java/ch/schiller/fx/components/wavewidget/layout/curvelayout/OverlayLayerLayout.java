/*
 * Stacks one curve layer per signal over the same area, each centred horizontally by the width its
 * samples span, and draws the signal held in mainSignal above the others in black while the rest
 * stay light gray. createLayers makes the layers. updateData runs the base update, lays the layers
 * out again and reapplies the main lead, so depth and colour hold after new data. Changes to the
 * group's mmPerSecond or mmPerY property rerun the group layout, and a change of mainSignal reruns
 * the main-lead pass.
 */
package ch.schiller.fx.components.wavewidget.layout.curvelayout;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.fx.components.canvas.EDepthOrder;
import ch.schiller.fx.components.canvas.IDrawingLayer;
import ch.schiller.fx.components.canvas.Rect2D;
import ch.schiller.fx.components.wavewidget.layer.AbstractEcgCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;
import ch.schiller.fx.components.wavewidget.layer.DefaultCurveLayerFactory;
import ch.schiller.fx.components.wavewidget.layer.IEcgCurveLayer;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.paint.Color;

/**
 * Overlay all curves. Only the curve of one lead can be visible in the foreground. 
 */
public final class OverlayLayerLayout extends AbstractCurveLayerLayout
{
    private static final Color            MAIN_LEAD_COLOR = Color.BLACK;
    private static final Color            STANDARD_LEAD_COLOR   = Color.LIGHTGRAY;
    private final ObjectProperty<ISignal> mainSignal         = new SimpleObjectProperty<>(null);

    public OverlayLayerLayout(CurveGroupLayer curveGroupLayer, DefaultCurveLayerFactory<? extends AbstractEcgCurveLayer> curveLayerFactory)
    {
        super(curveGroupLayer, curveLayerFactory);

        // The factory default makes every new layer start gray; setMainLead later sets the colour
        // per layer.
        curveLayerFactory.setLeadColor(STANDARD_LEAD_COLOR);

        // Either scale change can alter the pixel width of a curve, so the group lays out again
        // and each layer's centred bounds are recomputed.
        getCurveGroupLayer().mmPerSecondProperty().addListener((observable, oldValue, newValue) -> curveGroupLayer.layoutLayers());
        getCurveGroupLayer().mmPerYProperty().addListener((observable, oldValue, newValue) -> curveGroupLayer.layoutLayers());

        mainSignal.addListener((observable, oldValue, newValue) -> setMainLead(newValue));
    }

    public ObjectProperty<ISignal> mainSignalProperty()
    {
        return mainSignal;
    }

    @Override
    public void layout(IDrawingLayer drawingLayer)
    {
        final double width = drawingLayer.getBounds().getWidth();
        final double height = drawingLayer.getBounds().getHeight();
        final List<AbstractEcgCurveLayer> layers = getGroupLayer().getLayers(AbstractEcgCurveLayer.class, false);
        for (AbstractEcgCurveLayer layer : layers)
        {
            ISampleList sampleList = layer.getSamples();
            double widthInPixel = 0.0;
            if (sampleList != null)
            {
                // Width is pixels per second times the length of the samples in seconds: 500
                // samples of 2 ms each last 1 s, so at 100 px/s the curve is 100 px wide. A layer
                // without samples keeps width 0.
                widthInPixel = layer.getPixelPerSecond() * (sampleList.getSampleCount() * layer.getSamplingFrequency().getSampleDuration().toNanos() / 1e9);
            }

            // Centres the curve: in a 400 px area a 100 px curve starts at x = 150. A curve wider
            // than the area gets a negative x.
            double x = (width - widthInPixel) / 2.0;
            Rect2D bounds = new Rect2D(x, 0, widthInPixel, height);
            // Every layer shares the baseline at half the area height, so all curves overlay on
            // one line.
            layer.setBounds(bounds, (int) Math.round(height / 2.0));
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see ch.schiller.fx.components.wavewidget.layout.curvelayout.AbstractCurveLayerLayout#updateData()
     */
    @Override
    protected void updateData()
    {
        super.updateData();

        // Layout follows the base update so widths match the new sample lists.
        layout(getGroupLayer());

        // The main lead is reapplied after the refresh so its depth and colour hold for the
        // current layers.
        setMainLead(mainSignal.get());
    }
 
    @Override
    public void createLayers()
    {
        List<IEcgCurveLayer> curveList = new ArrayList<>();
        for (ISignal signal : getSignalList())
        {
            IEcgCurveLayer layer = getCurveLayerFactory().createCurveLayer(signal);
            layer.setVisible(true);
            layer.setShowLeadName(false);
            
            curveList.add(layer);
        }
        setCurveLayers(curveList);
    }

    @Override
    public int getLineCountPerSignal()
    {
        return ICurveLayerLayout.SINGLE_LINE_COUNT;
    }

    @Override
    public Rect2D getLayoutBounds(IEcgCurveLayer layer)
    {
        return layer.getBounds();
    }

    private void setMainLead(ISignal signal)
    {
        for (AbstractEcgCurveLayer layer : getGroupLayer().getLayers(AbstractEcgCurveLayer.class, false))
        {
            // The factory binds the lead color; this layout sets it per layer instead.
            layer.leadColorProperty().unbind();
            // Leads are compared by identity; with a null main signal, any layer that has a lead
            // goes gray at base depth.
            if (layer.getLead() == signal)
            {
                // One level above the curve depth puts the main lead in front of all the other
                // curves.
                getGroupLayer().moveLayer(layer, EDepthOrder.CURVE.getLayerZ() + 1);
                layer.setLeadColor(MAIN_LEAD_COLOR);
            }
            else
            {
                getGroupLayer().moveLayer(layer, EDepthOrder.CURVE.getLayerZ());
                layer.setLeadColor(STANDARD_LEAD_COLOR);
            }
        }
    }

    /**
     * Change the visibility of a lead.
     * 
     * @param lead
     */
    public void setLeadVisible(ISignal lead, boolean isVisible)
    {
        for (AbstractEcgCurveLayer layer : getGroupLayer().getLayers(AbstractEcgCurveLayer.class, false))
        {
            // Leads are compared by identity, so every layer of that lead changes, and a lead with
            // no layer changes nothing.
            if (layer.getLead() == lead) {
                layer.setVisible(isVisible);            
            }
        }
    }
}
