/*
 * Pages the signals of every CurveGroupLayer in the installed widget through availableSignals, in
 * blocks of rowCount, moving up or down with wrap-around. The widget is kept from installOn until
 * uninstallFrom, and without it rotation only fires the callbacks. Both buttons are disabled while
 * no signals are available. Each rotation, whether from a button or a direct call, then calls its
 * callback with a null event.
 */
package ch.schiller.fx.components.wavewidget.tool;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;

import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.layout.VBox;

/**
 * Tool to rotate the curve signals.
 *
 */
public final class RotateLeadsTool extends VBox implements IWaveDataWidgetTool {

    /**
     * Holds the full ordered list that pages are cut from. Its size drives the buttons' disabled
     * state.
     */
    private final ObservableList<ISignal> availableSignals = FXCollections.observableArrayList();

    // callbacks
    private final ObjectProperty<EventHandler<ActionEvent>> onRotateUp = new SimpleObjectProperty<>();
    private final ObjectProperty<EventHandler<ActionEvent>> onRotateDown = new SimpleObjectProperty<>();

    // state
    private WaveDataWidget widget;
    /**
     * The page size: how many consecutive signals one rotation step shows.
     */
    private int rowCount = 0;

    /**
     * Constructor.
     */
    public RotateLeadsTool() {
        super();

        Button rotateUp = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.CHEVRON_UP));
        rotateUp.setId("RotateLeadsUpTool");
        rotateUp.getStyleClass().addAll("sidebar-tool", "rotate-up-tool");
        rotateUp.setFocusTraversable(false);
        // The button calls the public method, which fires the callback itself, so direct calls
        // also notify listeners.
        rotateUp.setOnAction(event -> rotateUp());
        // Both buttons stay disabled while the available list is empty.
        rotateUp.disableProperty().bind(Bindings.size(this.availableSignals).isEqualTo(0));

        Button rotateDown = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.CHEVRON_DOWN));
        rotateDown.setId("RotateLeadsDownTool");
        rotateDown.getStyleClass().addAll("sidebar-tool", "rotate-down-tool");
        rotateDown.setFocusTraversable(false);
        rotateDown.setOnAction(event -> rotateDown());
        rotateDown.disableProperty().bind(Bindings.size(this.availableSignals).isEqualTo(0));

        getChildren().addAll(rotateUp, rotateDown);
    }

    public void setOnRotateUp(final EventHandler<ActionEvent> eventHandler) {
        this.onRotateUp.set(eventHandler);
    }

    public void setOnRotateDown(final EventHandler<ActionEvent> eventHandler) {
        this.onRotateDown.set(eventHandler);
    }

    @Override
    public void installOn(final WaveDataWidget widget,
                          final boolean isDefaultTool) {
        IWaveDataWidgetTool.super.installOn(widget, isDefaultTool);
        // The default install runs first, and then the widget is kept for later rotations.
        this.widget = widget;
    }

    @Override
    public void uninstallFrom(WaveDataWidget widget) {
        IWaveDataWidgetTool.super.uninstallFrom(widget);
        // After uninstalling, rotations only fire the callbacks.
        this.widget = null;
    }

    /**
     * Set the available signals. Note: should be the same as used by the {@link CurveGroupLayer}.
     *
     * @param availableSignals List of {@link ISignal}
     */
    public void setAvailableSignals(final List<ISignal> availableSignals) {
        // The elements are copied in, so later changes to the caller's list have no effect. The
        // curves already shown are not changed until the next rotation.
        this.availableSignals.setAll(availableSignals);
    }

    /**
     * Set the row count.
     *
     * @param rowCount number of rows
     */
    public void setRowCount(final int rowCount) {
        this.rowCount = rowCount;
    }

    /**
     * @return number of rows
     */
    public int getRowCount() {
        return this.rowCount;
    }

    /**
     * Rotate the channels
     */
    public void rotateUp() {
        // Every CurveGroupLayer found in the layered canvas is paged the same way, each starting
        // from its own current first signal.
        if (this.widget != null) {
            // find the curve group
            for (CurveGroupLayer curveGroupLayer : this.widget.getLayeredCanvas().getLayers(CurveGroupLayer.class, true)) {
                // get used signals
                List<ISignal> usedSignals = curveGroupLayer.getCurveLayerLayout().getSignalList();
                // find index of used signals
                int startIndex = this.availableSignals.indexOf(usedSignals.get(0));

                // With 10 signals and rowCount 4, a page starting at 4 moves to 0 and shows 0..4.
                // A page starting at 0 goes to -4, then wraps to (9/4)*4 = 8, and toIndex =
                // min(12, 10) = 10 gives the last page of 2. A first signal that is not in the
                // list (indexOf -1) also wraps to the last page.
                startIndex -= this.rowCount;
                if (startIndex < 0) {
                    // adjust start index, work modulo using the number of rows
                    startIndex = ((this.availableSignals.size() - 1) / this.rowCount) * this.rowCount;
                }

                // compute to index
                int toIndex = Math.min(startIndex + this.rowCount, this.availableSignals.size());
                // set
                curveGroupLayer.getCurveLayerLayout().setSignalList(this.availableSignals.subList(startIndex, toIndex));
            }
        }

        // Runs whether or not a widget is installed. The handler receives null as its event.
        if (this.onRotateUp.get() != null) {
            // callback
            this.onRotateUp.get().handle(null);
        }
    }

    /**
     * Rotate the channels
     */
    public void rotateDown() {
        // Every CurveGroupLayer found is paged forward.
        if (this.widget != null) {
            // find the curve group
            for (CurveGroupLayer curveGroupLayer : this.widget.getLayeredCanvas().getLayers(CurveGroupLayer.class, true)) {
                // get used signals
                List<ISignal> usedSignals = curveGroupLayer.getCurveLayerLayout().getSignalList();
                // find index of used signals
                int startIndex = this.availableSignals.indexOf(usedSignals.get(0));

                // With 10 signals and rowCount 4, a page at 4 moves to 8 and shows 8..10; a page
                // at 8 moves to 12, which is at least 10, so it wraps to 0. A first signal not in
                // the list gives -1 + 4 = 3, so that page starts at index 3.
                startIndex += this.rowCount;
                if (startIndex >= this.availableSignals.size()) {
                    // adjust start index
                    startIndex = 0;
                }

                // compute to index
                int toIndex = Math.min(startIndex + this.rowCount, this.availableSignals.size());
                // set
                curveGroupLayer.getCurveLayerLayout().setSignalList(this.availableSignals.subList(startIndex, toIndex));
            }
        }

        // Like the up case, the handler gets a null event and runs even without a widget.
        if (this.onRotateDown.get() != null) {
            // callback
            this.onRotateDown.get().handle(null);
        }
    }
}
