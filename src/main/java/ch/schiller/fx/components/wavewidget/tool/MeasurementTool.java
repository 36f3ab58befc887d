/*
 * A toggle button that lets the user drag a rectangle over a wave data widget and shows it on a
 * MeasureLayer at the measure depth. A press while activated anchors both corners at the pointer
 * and shows the layer. Drags move the second corner within the canvas. A release discards the
 * rectangle if it never grew beyond a point. The activated property, set through setActive,
 * controls layer visibility, while the measuring flag links press, drag and release so each
 * consumes its event.
 */
package ch.schiller.fx.components.wavewidget.tool;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.canvas.EDepthOrder;
import ch.schiller.fx.components.canvas.IDrawingLayer;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.fx.components.wavewidget.layer.MeasureLayer;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.event.EventHandler;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;

public class MeasurementTool extends ToggleButton implements IWaveDataWidgetTool {

    // Properties

    private final BooleanProperty activated = new SimpleBooleanProperty(false);

    /**
     * The handlers are held as fields so the same instances can be removed in uninstallFrom.
     */
    private final MousePressedHandler mousePressed = new MousePressedHandler();

    private final MouseDraggedHandler mouseDragged = new MouseDraggedHandler();

    private final MouseReleasedHandler mouseReleased = new MouseReleasedHandler();

    // Fields

    private final MeasureLayer measureLayer;

    /**
     * Null before installOn and after uninstallFrom; setToolActive does nothing then.
     */
    private WaveDataWidget waveDataWidget;

    /**
     * True from an accepted press until the next release; the drag and release handlers act only
     * while it is set.
     */
    private boolean measuring;

    public MeasurementTool(final double fontSizeInMM) {
        super(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.MEASURE_DISTANCE));

        setId("MeasurementTool");
        setTooltip(new Tooltip(I18N.translate(MeasurementTool.class, "MeasurementTool.Tooltip.Text")));
        getStyleClass().addAll("sidebar-tool", "measurement-tool");

        setFocusTraversable(false);

        measureLayer = new MeasureLayer(fontSizeInMM);
        measureLayer.setVisible(false);

        activated.addListener((ChangeListener<Boolean>)(observable, oldValue, newValue)
                -> setToolActive(newValue));

        // Selecting makes this the widget's active tool and deselecting clears it; this relies on
        // installOn having set waveDataWidget.
        selectedProperty().addListener((ChangeListener<Boolean>)(observable, oldValue, newValue)
                -> waveDataWidget.activeToolProperty().set(newValue ? this : null));
    }

    @Override
    public void installOn(final WaveDataWidget waveDataWidget,
                          final boolean isDefaultTool) {
        this.waveDataWidget = waveDataWidget;

        // Register the tool
        IWaveDataWidgetTool.super.installOn(waveDataWidget, isDefaultTool);

        // The layer is tied to this widget here and set back to null in uninstallFrom.
        measureLayer.setCurveField(waveDataWidget);

        this.waveDataWidget.getLayeredCanvas().getCanvas().addEventHandler(MouseEvent.MOUSE_PRESSED, mousePressed);
        this.waveDataWidget.getLayeredCanvas().getCanvas().addEventHandler(MouseEvent.MOUSE_DRAGGED, mouseDragged);
        this.waveDataWidget.getLayeredCanvas().getCanvas().addEventHandler(MouseEvent.MOUSE_RELEASED, mouseReleased);

        this.waveDataWidget.getLayeredCanvas().addLayer(EDepthOrder.MEASURE.getLayerZ(), measureLayer);
    }

    @Override
    public void uninstallFrom(final WaveDataWidget waveDataWidget) {
        // Only the widget given to installOn is accepted; any other widget throws.
        if (!this.waveDataWidget.equals(waveDataWidget)) {
            throw new IllegalStateException("Cannot uninstall tool. Wrong wave data widget");
        }

        // Unregister the tool
        IWaveDataWidgetTool.super.uninstallFrom(waveDataWidget);

        // Detach the measure layer from the widget
        measureLayer.setCurveField(null);

        // Remove the handlers
        this.waveDataWidget.getLayeredCanvas().getCanvas().removeEventHandler(MouseEvent.MOUSE_PRESSED, mousePressed);
        this.waveDataWidget.getLayeredCanvas().getCanvas().removeEventHandler(MouseEvent.MOUSE_DRAGGED, mouseDragged);
        this.waveDataWidget.getLayeredCanvas().getCanvas().removeEventHandler(MouseEvent.MOUSE_RELEASED, mouseReleased);

        // Remove the layer
        this.waveDataWidget.getLayeredCanvas().removeLayer(measureLayer);

        // Clear and hide any measurement left from this installation.
        measureLayer.reset();
        // The layer is hidden directly because the setActive(false) below runs after the widget is
        // cleared, so its setToolActive call returns early.
        measureLayer.setVisible(false);
        this.waveDataWidget = null;
        setActive(false);
    }

    private void setToolActive(final boolean toolActive) {
        if (waveDataWidget == null) {
            return;
        }
        measureLayer.setVisible(toolActive);
    }

    /**
     * Exposes the layer only through the general drawing-layer interface.
     */
    public IDrawingLayer getMeasureLayer() {
        return measureLayer;
    }

    @Override
    public void setActive(final boolean activateTool) {
        // The change listener fires only when the value actually changes, so repeating the same
        // state has no effect.
        activated.set(activateTool);
    }

    // Internal

    private class MouseReleasedHandler implements EventHandler<MouseEvent> {
        @Override
        public void handle(final MouseEvent event) {
            if (measuring) {
                // A click without dragging leaves no measurement behind
                if (measureLayer.getX1() == measureLayer.getX2() && measureLayer.getY1() == measureLayer.getY2()) {
                    // A reset rectangle is also hidden, but only while the tool is installed.
                    measureLayer.reset();
                    if (waveDataWidget != null) {
                        measureLayer.setVisible(false);
                    }
                }
                measuring = false;
                // A release is consumed only when it ends a measurement, so other canvas handlers
                // still receive the rest.
                event.consume();
            }
        }
    }

    private class MouseDraggedHandler implements EventHandler<MouseEvent> {
        @Override
        public void handle(final MouseEvent event) {
            if (measuring) {
                // Pointer clamped to the canvas, for example x = 650 on a 600 px wide canvas gives
                // 600 and x = -5 gives 0.
                double cornerX = Math.max(0.0, Math.min(waveDataWidget.getLayeredCanvas().getCanvas().getBoundsInLocal().getWidth(), event.getX()));
                double cornerY = Math.max(0.0, Math.min(waveDataWidget.getLayeredCanvas().getCanvas().getBoundsInLocal().getHeight(), event.getY()));
                // The first corner stays at the press point; only the second follows the pointer.
                measureLayer.setMeasureRect(measureLayer.getX1(), measureLayer.getY1(), cornerX, cornerY);
                event.consume();
            }
        }
    }

    private class MousePressedHandler implements EventHandler<MouseEvent> {
        @Override
        public void handle(final MouseEvent event) {
            // Presses while not activated are left unconsumed for other handlers.
            if (!activated.get()) {
                return;
            }
            measuring = true;
            double x = event.getX();
            double y = event.getY();
            // Both corners start at the press point, so a release without a drag finds them equal
            // and resets the layer.
            measureLayer.setMeasureRect(x, y, x, y);
            if (waveDataWidget != null && !measureLayer.isVisible()) {
                measureLayer.setVisible(true);
            }
            event.consume();
        }
    }
}
