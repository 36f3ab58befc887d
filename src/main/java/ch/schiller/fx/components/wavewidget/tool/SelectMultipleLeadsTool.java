/*
 * Shows a vertical column of lead selector menus and merges their choices into one ordered list of
 * signals for the wave widget it is installed on. Each selector gets this tool's lead
 * configuration and order through bindings and uses the merged list as its disabled list, so a
 * signal picked in one selector is greyed out in the others. Any selector change rebuilds the
 * merged list in button order and, once installed, pushes it to the widget's curve layer layout.
 */
package ch.schiller.fx.components.wavewidget.tool;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.layout.VBox;

public final class SelectMultipleLeadsTool extends VBox implements IWaveDataWidgetTool {

    private final ObjectProperty<ELeadConfiguration> leadConfig = new SimpleObjectProperty<>(ELeadConfiguration.UNDEFINED);
    private final ObjectProperty<ELeadOrder> leadOrder = new SimpleObjectProperty<>();
    /**
     * Live merged selection, also shared with every selector as its disabled list, so changing it
     * re-evaluates their menu item states.
     */
    private final ObservableList<ISignal> selectedSignals = FXCollections.observableArrayList();
    /**
     * Read-only view returned by getSelectedSignals so callers cannot alter the merged list.
     */
    private final ObservableList<ISignal> readOnlySelectedSignals = FXCollections.unmodifiableObservableList(selectedSignals);
    private final List<SelectSingleLeadTool> menuButtons = new ArrayList<>();
    /**
     * Null until installOn and again after uninstallFrom; while null, selection changes only
     * update the list.
     */
    private WaveDataWidget waveDataWidget;

    /**
     * Creates an tool showing the given number of leads in a vertical buttons list.
     * @param configurableLeadCount number of leads to show
     */
    public SelectMultipleLeadsTool(final int configurableLeadCount) {
        for (int leadSelectorIdx = 0; leadSelectorIdx < configurableLeadCount; leadSelectorIdx++) {
            final SelectSingleLeadTool selector = new SelectSingleLeadTool(selectedSignals);
            selector.setId(selector.getId() + "." + leadSelectorIdx);
            selector.leadConfigurationProperty().bind(leadConfig);
            selector.leadOrderProperty().bind(leadOrder);
            selector.selectedSignalProperty().addListener((InvalidationListener) observable -> selectedSignalsChanged());
            selector.setFocusTraversable(false);
            menuButtons.add(selector);
            getChildren().add(selector);
        }
        // Fills the merged list once from the initial selections, since the listeners above react
        // only to later changes.
        selectedSignalsChanged();
    }

    @Override
    public final void installOn(final WaveDataWidget waveDataWidget, final boolean isDefaultTool) {
        if (isDefaultTool) {
            throw new IllegalArgumentException("This tool cannot be default tool");
        }
        this.waveDataWidget = waveDataWidget;
        // Hands over the live list, so the layout starts with the current selection.
        this.waveDataWidget.getCurveGroup().getCurveLayerLayout().setSignalList(selectedSignals);
    }

    @Override
    public final void uninstallFrom(final WaveDataWidget widget) {
        waveDataWidget = null;
    }

    public final ObjectProperty<ELeadOrder> leadOrderProperty() {
        return leadOrder;
    }

    public final ObjectProperty<ELeadConfiguration> leadConfigurationProperty() {
        return leadConfig;
    }

    private void selectedSignalsChanged() {
        // Example: selectors holding I, null and V give [I, V]; null entries are dropped and order
        // follows the buttons.
        selectedSignals.setAll(menuButtons.stream().map(SelectSingleLeadTool::getSelectedSignal).filter(Objects::nonNull)
            .collect(Collectors.toList()));
        onSelectedSignalChanged(Collections.unmodifiableList(selectedSignals));
    }
    
    /**
     * Callback being notified on a signal selection change.
     * 
     * @param selectedSignals new list of selected {@link ISignal}s.
     */
    public void onSelectedSignalChanged(final List<ISignal> selectedSignals) {
        if (waveDataWidget != null) {
            waveDataWidget.getCurveGroup().getCurveLayerLayout().setSignalList(selectedSignals);
        }
    }

    /**
     * Sets the selected signal for the tool with the given index.
     *
     * @param toolIdx index of the tool
     * @param signal signal to select
     */
    public void setSelectedLead(final int toolIdx, final ISignal signal) {
        // Valid indices run from 0 to configurableLeadCount - 1; setting the property reaches
        // selectedSignalsChanged through the listener added in the constructor.
        if (toolIdx < menuButtons.size() && toolIdx >= 0) {
            menuButtons.get(toolIdx).selectedSignalProperty().set(signal);
        } else {
            throw new IllegalArgumentException("Index is not in range of the select lead tools count");
        }
    }

    public ObservableList<ISignal> getSelectedSignals() {
        return readOnlySelectedSignals;
    }
}
