/*
 * Builds a pane that stacks a layered canvas sized to the pane. The canvas holds a millimetre
 * paper layer at background depth and a curve group layer at curve depth, and both are exposed to
 * tools. The active tool and the default tool are two properties tied together: setting the active
 * tool to null falls back to the default tool. Changing the default tool replaces the active tool
 * only while nothing, or the former default, is active. Switching stores the new tool first, then
 * calls setActive(false) on the old tool and setActive(true) on the new one.
 */
package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.ecg.data.EScaleUnit;
import ch.schiller.fx.components.canvas.CanvasUtils;
import ch.schiller.fx.components.canvas.EDepthOrder;
import ch.schiller.fx.components.canvas.FXLayeredCanvas;
import ch.schiller.fx.components.wavewidget.tool.IWaveDataWidgetTool;

import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.layout.Pane;
import javafx.stage.Screen;

/**
 * Widget showing ECG curves on millimeter paper. It owns the layer stack: a layered canvas filling
 * the widget, the paper as background and a curve group holding the curve layers. Tools installed
 * on the widget add their layers and children to it; one tool at a time is active.
 */
public class WaveDataWidget extends Pane {

    private final FXLayeredCanvas layeredCanvas;
    private final CurveGroupLayer curveGroup;

    /**
     * Starts null, so until a default tool is set, setting the active tool to null leaves no tool
     * active.
     */
    private final ObjectProperty<IWaveDataWidgetTool> defaultTool = new SimpleObjectProperty<>(this, "defaultTool");

    /**
     * Setting a tool deactivates the previous one and activates the new one; {@code null} activates
     * the default tool. While the tools are told, the requests they make in turn (a toggle
     * deselected by setActive(false) asks for {@code null}) are ignored, so the new tool stays.
     */
    private final ObjectProperty<IWaveDataWidgetTool> activeTool = new SimpleObjectProperty<IWaveDataWidgetTool>(this, "activeTool") {
        // True only while the body of set runs, so any set made from setActive or from a listener
        // fired by super.set returns at once.
        private boolean switching;

        @Override
        public void set(final IWaveDataWidgetTool newValue) {
            // Null maps to the default tool; e.g. with default D and active A, set(null) stores D,
            // deactivates A and activates D.
            final IWaveDataWidgetTool tool = newValue != null ? newValue : defaultTool.get();
            final IWaveDataWidgetTool oldTool = get();
            // The same tool again is a no-op, so setActive(true) is never called twice in a row on
            // a tool that is already active.
            if (switching || tool == oldTool) {
                return;
            }
            switching = true;
            try {
                // The value is stored before the tools are told, so a tool reading the property
                // inside setActive already sees the new tool.
                super.set(tool);
                if (oldTool != null) {
                    oldTool.setActive(false);
                }
                if (tool != null) {
                    tool.setActive(true);
                }
            } finally {
                // Reset in finally so that an exception thrown by setActive does not leave every
                // later set ignored.
                switching = false;
            }
        }
    };

    /**
     * @param useScaleLayer whether the calibration pulse and the scale text are drawn
     * @param yAxisScaleUnit the unit of the y axis
     */
    public WaveDataWidget(final boolean useScaleLayer, final EScaleUnit yAxisScaleUnit) {
        // The screen resolution is rounded to whole dots per inch and used for both axes.
        final int dpi = (int) Math.round(Screen.getPrimary().getDpi());
        // Layers not yet attached to the root read the resolution from here.
        CanvasUtils.setDpi(dpi, dpi);
        layeredCanvas = new FXLayeredCanvas(dpi, dpi);
        getChildren().add(layeredCanvas);

        // The opaque paper covers the whole canvas, as the repaint never clears it.
        layeredCanvas.addLayer(EDepthOrder.BACKGROUND.getLayerZ(), new MillimeterPaperLayer(dpi, dpi));
        curveGroup = new CurveGroupLayer(useScaleLayer, yAxisScaleUnit);
        layeredCanvas.addLayer(EDepthOrder.CURVE.getLayerZ(), curveGroup);

        // A new default tool takes over when no tool, or the former default tool, is active.
        defaultTool.addListener((ChangeListener<IWaveDataWidgetTool>) (observable, oldValue, newValue) -> {
            // Compares with oldValue, the former default: a tool the user picked stays active when
            // the default changes, while the old default is replaced by the new one.
            if (activeTool.get() == null || activeTool.get() == oldValue) {
                activeTool.set(newValue);
            }
        });
    }

    @Override
    protected void layoutChildren() {
        // As a pane does, every child gets its preferred size, also the unmanaged ones that tools
        // place by hand.
        getChildren().forEach(Node::autosize);
        // Runs after autosize so the canvas always spans the pane's full size, overriding the
        // preferred size autosize gave it.
        layeredCanvas.resizeRelocate(0, 0, getWidth(), getHeight());
    }

    public FXLayeredCanvas getLayeredCanvas() {
        return layeredCanvas;
    }

    public CurveGroupLayer getCurveGroup() {
        return curveGroup;
    }

    /**
     * @return the curve layers of the curve group's current layout
     */
    public List<IEcgCurveLayer> getCurveLayers() {
        // Reads the layout on each call, so the list belongs to whatever layout the curve group
        // holds at that moment.
        return curveGroup.getCurveLayerLayout().getEcgCurveLayers();
    }

    public ObjectProperty<IWaveDataWidgetTool> activeToolProperty() {
        return activeTool;
    }

    public ObjectProperty<IWaveDataWidgetTool> defaultToolProperty() {
        return defaultTool;
    }
}
