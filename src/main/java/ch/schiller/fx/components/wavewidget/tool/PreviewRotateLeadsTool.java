/*
 * Shows two buttons that step an installed CurveGroupLayer through the columns of a lead set
 * layout, one column at a time. The layout comes from a binding over the lead order and the lead
 * configuration with its row count; whenever that binding yields null, both buttons are disabled.
 * A click first rewrites the layer's signal list and then calls the optional external handler.
 * installOn must be called before clicks have any effect; until then the rotation step returns at
 * once and only the handler runs.
 */
package ch.schiller.fx.components.wavewidget.tool;

import ch.schiller.commons.Pair;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.LeadSetLayout;
import ch.schiller.ecg.LeadSetLayouts;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;

import java.util.Collections;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.layout.VBox;

/**
 * Tool to rotate the curve signals. Uses the {@link CurveGroupLayer}.
 *
 */
public final class PreviewRotateLeadsTool extends VBox {

    private final ObjectProperty<ELeadOrder> leadOrder = new SimpleObjectProperty<>(ELeadOrder.STANDARD);
    /**
     * Configuration and row count are kept in one pair, so a single set recomputes the layout
     * once. The start value UNDEFINED with 0 rows makes the lookup return null, so both buttons
     * start disabled.
     */
    private final ObjectProperty<Pair<ELeadConfiguration, Integer>> leadConfigAndRowCount = new SimpleObjectProperty<>(Pair.of(ELeadConfiguration.UNDEFINED, 0));
    private final ObjectBinding<LeadSetLayout> leadSetLayout;

    // callbacks
    private final ObjectProperty<EventHandler<ActionEvent>> onRotateUp = new SimpleObjectProperty<>();
    private final ObjectProperty<EventHandler<ActionEvent>> onRotateDown = new SimpleObjectProperty<>();

    private CurveGroupLayer curveGroupLayer;

    /**
     * Constructor.
     */
    public PreviewRotateLeadsTool() {
        super();

        // The lookup reruns whenever the lead order or the configuration pair is invalidated and
        // the layout is next read.
        this.leadSetLayout = Bindings.createObjectBinding(this::lookupLeadSetLayout, leadOrder, leadConfigAndRowCount);

        Button rotateUp = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.CHEVRON_UP));
        rotateUp.setId("RotateLeadsUpTool");
        rotateUp.getStyleClass().addAll("sidebar-tool", "rotate-up-tool");
        rotateUp.setFocusTraversable(false);
        // The signal list is changed before the external handler runs, so the handler already sees
        // the new column.
        rotateUp.setOnAction(event -> {
            rotateUp();
            if (this.onRotateUp.get() != null) {
                this.onRotateUp.get().handle(event);
            }
        });
        // The button can only be pressed while a layout exists for the current order,
        // configuration and row count.
        rotateUp.disableProperty().bind(this.leadSetLayout.isNull());

        Button rotateDown = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.CHEVRON_DOWN));
        rotateDown.setId("RotateLeadsDownTool");
        rotateDown.getStyleClass().addAll("sidebar-tool", "rotate-down-tool");
        rotateDown.setFocusTraversable(false);
        rotateDown.setOnAction(event -> {
            rotateDown();
            if (this.onRotateDown.get() != null) {
                this.onRotateDown.get().handle(event);
            }
        });
        rotateDown.disableProperty().bind(this.leadSetLayout.isNull());

        getChildren().addAll(rotateUp, rotateDown);
    }

    /**
     * @return the {@link ELeadOrder}
     */
    public ObjectProperty<ELeadOrder> leadOrderProperty() {
        return this.leadOrder;
    }

    public void setOnRotateUp(final EventHandler<ActionEvent> eventHandler) {
        this.onRotateUp.set(eventHandler);
    }

    public void setOnRotateDown(final EventHandler<ActionEvent> eventHandler) {
        this.onRotateDown.set(eventHandler);
    }

    /**
     * Install on a {@link CurveGroupLayer}.
     *
     * @param curveGroupLayer the curve group layer
     */
    public void installOn(final CurveGroupLayer curveGroupLayer) {
        // Only the reference is stored; nothing is bound or listened to. A later call replaces the
        // target layer.
        this.curveGroupLayer = curveGroupLayer;
    }

    /**
     * Set the {@link ELeadConfiguration} to use for computation.
     *
     * @param leadConfig {@link ELeadConfiguration}
     * @param rowCount   number of rows
     */
    public void setLeadConfigAndRowCount(final ELeadConfiguration leadConfig,
                                         final int rowCount) {
        // A fresh pair is set on each call, which invalidates the layout binding even if the
        // values are unchanged.
        this.leadConfigAndRowCount.set(Pair.of(leadConfig, rowCount));
    }

    private LeadSetLayout lookupLeadSetLayout() {
        final ELeadOrder order = this.leadOrder.get();
        final ELeadConfiguration leadConfig = this.leadConfigAndRowCount.get().getKey();
        final int rowCount = this.leadConfigAndRowCount.get().getValue();

        // The lookup returns null when the configuration is null or UNDEFINED, when the order is
        // null, or when the row count is 0 or negative.
        if (leadConfig != null && leadConfig != ELeadConfiguration.UNDEFINED && order != null && rowCount > 0) {
            // use existing layout definitions
            return LeadSetLayouts.layoutByRowCount(leadConfig, order, rowCount);
        }
        // do nothing
        return null;
    }

    private void rotateUp() {
        // With no installed layer nothing changes, but the button handler still calls the external
        // onRotateUp callback afterwards.
        if (this.curveGroupLayer == null) {
            return;
        }

        // The empty list is only used when there is no layout, and in that case it clears the
        // layer's signals.
        List<ISignal> signals = Collections.emptyList();
        if (this.leadSetLayout.get() != null) {
            // find index of used signals
            int columnIdx = findColumnIndex(this.leadSetLayout.get(), this.curveGroupLayer.getCurveLayerLayout().getSignalList());
            // If the shown signals match no column, rotation starts at column 0. Otherwise it
            // moves to the previous column and wraps: with 3 columns, column 0 goes to -1 and then
            // to column 2.
            if (columnIdx == -1) {
                // set first column
                columnIdx = 0;
            } else {
                columnIdx--;
                if (columnIdx < 0) {
                    // jump to last column
                    columnIdx = this.leadSetLayout.get().getColumnCount() - 1;
                }
            }

            signals = this.leadSetLayout.get().getSignalsForColumn(columnIdx);
        }
        this.curveGroupLayer.getCurveLayerLayout().setSignalList(signals);
    }

    private void rotateDown() {
        if (this.curveGroupLayer == null) {
            return;
        }

        List<ISignal> signals = Collections.emptyList();
        if (this.leadSetLayout.get() != null) {
            // find index of used signals
            int columnIdx = findColumnIndex(this.leadSetLayout.get(), this.curveGroupLayer.getCurveLayerLayout().getSignalList());
            // An unmatched list gives index -1, which becomes column 0. With 3 columns, column 2
            // goes to 3, which wraps to column 0.
            columnIdx++;
            if (columnIdx >= this.leadSetLayout.get().getColumnCount()) {
                // set first column
                columnIdx = 0;
            }

            signals = this.leadSetLayout.get().getSignalsForColumn(columnIdx);
        }
        this.curveGroupLayer.getCurveLayerLayout().setSignalList(signals);
    }

    /**
     * Returns the first column whose first signal is the same object as the first shown signal, or
     * -1 if no column matches. Comparing only the first signal is enough to tell the columns
     * apart.
     */
    private int findColumnIndex(final LeadSetLayout leadSetLayout,
                                final List<ISignal> signalList) {
        // find index of used signals
        int columnIdx = -1;
        for (int colIdx = 0; colIdx < leadSetLayout.getColumnCount(); colIdx++) {
            final List<ISignal> signals = leadSetLayout.getSignalsForColumn(colIdx);

            // The match is by reference (==), not by equals. An empty column or an empty shown
            // list never matches.
            if (!signals.isEmpty() && !signalList.isEmpty() && signals.get(0) == signalList.get(0)) {
                // column found
                columnIdx = colIdx;
                break;
            }
        }
        return columnIdx;
    }
}
