/*
 * A toggle button that, once installed on a wave data widget, adds an IntervalLayer at the measure
 * depth and lets the user drag a row of evenly spaced interval lines across the canvas. Mouse
 * moves decide the mode. Over a line after the first it sets remeasuring, which resizes the
 * spacing. Elsewhere between the first and last line it sets moving, which shifts the whole row.
 * Those two flags also drive the cursor. A press records the pointer's offset from the start line,
 * a drag then shifts the start or rescales the spacing, and a release clears both flags.
 */
package ch.schiller.fx.components.wavewidget.tool;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.fx.components.canvas.EDepthOrder;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.fx.components.wavewidget.layer.IntervalLayer;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;

import java.util.function.Consumer;
import java.util.function.Supplier;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;

/**
 * Implements the functionality of the interval measurement in a {@link WaveDataWidget}.
 */
public class IntervalTool extends ToggleButton implements IWaveDataWidgetTool {

    /**
     * Shown while the pointer is inside the interval span but off every inner line.
     */
    private static final Cursor MOVE_CURSOR = Cursor.MOVE;

    /**
     * Shown while the pointer is within the padding of an interval line other than the first.
     */
    private static final Cursor REMEASURE_CURSOR = Cursor.H_RESIZE;

    /**
     * Hit tolerance in pixels on each side of a line; a line at x 300 is hit for x from 296 to
     * 304.
     */
    private static final int INTERVAL_LINE_PADDING = 4;

    // Properties

    private final ObjectProperty<IImmutableMeasurementSet> measurements = new SimpleObjectProperty<>();

    /**
     * The handlers are held as fields so the same instances given to addEventHandler can be
     * removed in uninstallFrom.
     */
    private final MousePressedHandler mousePressed = new MousePressedHandler();

    private final MouseDraggedHandler mouseDragged = new MouseDraggedHandler();

    private final MouseReleasedHandler mouseReleased = new MouseReleasedHandler();

    private final MouseMovedHandler mouseMoved = new MouseMovedHandler();

    /**
     * True while the pointer is over an inner line; MOUSE_MOVED does not fire during a drag, so
     * the flag set before the press still holds and the drag rescales.
     */
    private final BooleanProperty remeasuring = new SimpleBooleanProperty(false);

    /**
     * True while the pointer is in the span but off the inner lines; a drag then shifts the start
     * line.
     */
    private final BooleanProperty moving = new SimpleBooleanProperty(false);

    /**
     * Drives the layer's apply-button visibility through the binding made in the constructor.
     */
    private final BooleanProperty editable = new SimpleBooleanProperty();

    // Fields

    private final IntervalLayer intervalLayer;

    /**
     * Set by installOn and cleared by uninstallFrom; updateCursor does nothing while it is null.
     */
    private WaveDataWidget waveDataWidget;

    /**
     * Offset of the press point from the start line, so the row keeps the same grab point while it
     * is moved.
     */
    private double deltaX;

    /**
     * Index of the inner line last found under the pointer, from 1 to line count minus 1, so the
     * remeasure drag never divides by zero.
     */
    private int selectedInterval;

    /**
     * Queried on each measurement change and each activation; the layer never reads the
     * measurement set itself.
     */
    private final Supplier<Integer> intervalTimeSupplier;

    public IntervalTool(final Supplier<Integer> intervalTimeSupplier) {
        super(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.INTERVAL));

        this.intervalTimeSupplier = intervalTimeSupplier;

        setId("IntervalTool");
        setTooltip(new Tooltip(I18N.translate(IntervalTool.class, "IntervalTool.Tooltip.Text")));
        getStyleClass().addAll("sidebar-tool", "interval-tool");

        setFocusTraversable(false);

        intervalLayer = new IntervalLayer();
        // Four lines give three intervals, and the hit tests treat line index 3 as the right edge
        // of the span.
        intervalLayer.setIntervalLineCount(4);
        intervalLayer.setVisible(false);
        intervalLayer.applyButtonVisibleProperty().bind(editable);

        // Any new measurement set refreshes the layer's interval time from the supplier.
        measurements.addListener((ChangeListener<IImmutableMeasurementSet>)(obs, oldValue, newValue)
                -> intervalLayer.setIntervalTime(intervalTimeSupplier.get()));

        // Selecting makes this the widget's active tool and deselecting clears it; this relies on
        // installOn having set waveDataWidget.
        selectedProperty().addListener((ChangeListener<Boolean>)(observable, oldValue, newValue)
                -> waveDataWidget.activeToolProperty().set(newValue ? this : null));

        // Either flag changing re-evaluates the cursor.
        remeasuring.addListener((ChangeListener<Boolean>)(observable, oldValue, newValue)
                -> updateCursor());

        moving.addListener((ChangeListener<Boolean>)(observable, oldValue, newValue)
                -> updateCursor());
    }

    @Override
    public void installOn(final WaveDataWidget waveDataWidget,
                          final boolean isDefaultTool) {
        IWaveDataWidgetTool.super.installOn(waveDataWidget, isDefaultTool);
        // Stored so uninstallFrom can verify the caller and the handlers can reach the canvas.
        this.waveDataWidget = waveDataWidget;

        // Register the layer to the wave data widget
        intervalLayer.registerTo(waveDataWidget);

        // Register the handlers
        waveDataWidget.getLayeredCanvas().getCanvas().addEventHandler(MouseEvent.MOUSE_PRESSED, mousePressed);
        waveDataWidget.getLayeredCanvas().getCanvas().addEventHandler(MouseEvent.MOUSE_DRAGGED, mouseDragged);
        waveDataWidget.getLayeredCanvas().getCanvas().addEventHandler(MouseEvent.MOUSE_RELEASED, mouseReleased);
        waveDataWidget.getLayeredCanvas().getCanvas().addEventHandler(MouseEvent.MOUSE_MOVED, mouseMoved);

        // Add layer
        waveDataWidget.getLayeredCanvas().addLayer(EDepthOrder.MEASURE.getLayerZ(), intervalLayer);
    }

    @Override
    public void uninstallFrom(final WaveDataWidget waveDataWidget) {
        // Only the widget given to installOn is accepted; any other widget throws.
        if (!this.waveDataWidget.equals(waveDataWidget)) {
            throw new IllegalStateException("Cannot uninstall tool. Wrong wave data widget");
        }

        IWaveDataWidgetTool.super.uninstallFrom(waveDataWidget);
        // If this tool is the widget's default, that role is cleared so the widget no longer
        // refers to it.
        if (this.waveDataWidget.defaultToolProperty().get() == this) {
            this.waveDataWidget.defaultToolProperty().set(null);
        }

        // Unregister the layer
        intervalLayer.unregister();

        // Remove the event handler(s)
        this.waveDataWidget.getLayeredCanvas().getCanvas().removeEventHandler(MouseEvent.MOUSE_PRESSED, mousePressed);
        this.waveDataWidget.getLayeredCanvas().getCanvas().removeEventHandler(MouseEvent.MOUSE_DRAGGED, mouseDragged);
        this.waveDataWidget.getLayeredCanvas().getCanvas().removeEventHandler(MouseEvent.MOUSE_RELEASED, mouseReleased);
        this.waveDataWidget.getLayeredCanvas().getCanvas().removeEventHandler(MouseEvent.MOUSE_MOVED, mouseMoved);

        // Remove the layer
        this.waveDataWidget.getLayeredCanvas().removeLayer(intervalLayer);

        // From here on updateCursor returns early, so later flag changes leave the canvas cursor
        // alone.
        this.waveDataWidget = null;
    }

    @Override
    public void setActive(final boolean activateTool) {
        // setSelected fires the selected listener, which updates the widget's active tool.
        setSelected(activateTool);
        if (activateTool) {
            // Each activation restarts from the supplied interval time with the first line at x
            // 200, discarding earlier moves and resizes.
            resetIntervalLayer();
        }
        intervalLayer.setVisible(activateTool);
        // The layer is repainted after its visibility changes so it appears or disappears at once.
        intervalLayer.repaintAll();
    }

    /**
     * The consumer becomes the layer's apply action; the layer decides when to call it.
     */
    public void setOnHrChange(final Consumer<Integer> onHrChange) {
        intervalLayer.setApplyAction(onHrChange);
    }

    private void resetIntervalLayer() {
        intervalLayer.setIntervalTime(intervalTimeSupplier.get());
        intervalLayer.setStartCoordinate(200);
    }

    public ObjectProperty<IImmutableMeasurementSet> measurementsProperty() {
        return measurements;
    }

    public BooleanProperty editableProperty() {
        return editable;
    }

    private void updateCursor() {
        if (waveDataWidget == null) {
            return;
        }
        // Moving takes precedence if both flags are set; with neither set the default cursor
        // returns.
        if (moving.get()) {
            waveDataWidget.getLayeredCanvas().getCanvas().setCursor(MOVE_CURSOR);
        } else if (remeasuring.get()) {
            waveDataWidget.getLayeredCanvas().getCanvas().setCursor(REMEASURE_CURSOR);
        } else {
            waveDataWidget.getLayeredCanvas().getCanvas().setCursor(Cursor.DEFAULT);
        }
    }

    private class MouseMovedHandler implements EventHandler<MouseEvent> {

        @Override
        public void handle(final MouseEvent event) {
            // Hover feedback is given only while this tool is selected.
            if (!isSelected()){
                return;
            }
            if (event.getX() < intervalLayer.getStartCoordinate() - INTERVAL_LINE_PADDING
                    || event.getX() > intervalLayer.getIntervalLineCoordinate(intervalLayer.getIntervalLineCount() - 1) + INTERVAL_LINE_PADDING) {
                moving.set(false);
                remeasuring.set(false);
                return;
            }

            // Hovering an interval line (other than the first) resizes, anywhere else in the range moves
            boolean onIntervalLine = false;
            // Starts at index 1 so the start line is never a resize handle; the first matching
            // line wins where paddings overlap.
            for (int idx = 1; idx < intervalLayer.getIntervalLineCount(); idx++) {
                int intervalLineCoordinate = intervalLayer.getIntervalLineCoordinate(idx);
                if (event.getX() >= intervalLineCoordinate - INTERVAL_LINE_PADDING
                        && event.getX() <= intervalLineCoordinate + INTERVAL_LINE_PADDING) {
                    selectedInterval = idx;
                    onIntervalLine = true;
                    break;
                }
            }
            // Inside the span, exactly one of the two modes is set.
            remeasuring.set(onIntervalLine);
            moving.set(!onIntervalLine);
        }
    }

    private class MouseReleasedHandler implements EventHandler<MouseEvent> {

        @Override
        public void handle(final MouseEvent event) {
            // Runs even when the tool is not selected, so any release drops both modes and,
            // through the listeners, resets the cursor.
            moving.set(false);
            remeasuring.set(false);
        }
    }

    private class MouseDraggedHandler implements EventHandler<MouseEvent> {

        @Override
        public void handle(final MouseEvent event) {
            if (!isSelected()){
                return;
            }
            if (moving.get()){
                // The start follows the pointer minus the grab offset; with deltaX 30 and the
                // pointer at 250 the start becomes 220.
                double startCoordinate = event.getX() - deltaX;
                // The start is clamped to 0 on the left and to 10 px before the layer's right
                // edge, then truncated to whole pixels.
                if (startCoordinate < 0.0){
                    startCoordinate = 0.0;
                } else if (startCoordinate >= intervalLayer.getBounds().getMaxX() - 10.0){
                    startCoordinate = intervalLayer.getBounds().getMaxX() - 10.0;
                }

                intervalLayer.setStartCoordinate((int) startCoordinate);

            } else if (remeasuring.get()){
                double intervalSizeInPixel =
                        Math.max(
                                10.0,
                                (event.getX() - intervalLayer.getStartCoordinate()) / selectedInterval);
                intervalLayer.setIntervalTimeInPixel(intervalSizeInPixel);
            }
        }
    }

    private class MousePressedHandler implements EventHandler<MouseEvent> {

        @Override
        public void handle(final MouseEvent event) {
            if (!isSelected()){
                return;
            }
            // The offset only matters when moving; remeasure drags measure from the start
            // coordinate directly.
            if (moving.get()){
                deltaX = event.getX() - intervalLayer.getStartCoordinate();
            }
        }
    }
}
