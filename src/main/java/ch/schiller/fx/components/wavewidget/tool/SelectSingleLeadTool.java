/*
 * A menu button listing the signals of the current lead configuration and order, and holding one
 * selected signal. A change of configuration or order recomputes the available signals. Replacing
 * that list rebuilds the menu items and, if the current selection is missing from it, picks a
 * signal not in the disabled list, or UNDEFINED if none remains. The button text shows the
 * selected signal's display name, and each selection change is pushed as a one-element list to the
 * widget given to installOn.
 */
package ch.schiller.fx.components.wavewidget.tool;

import ch.schiller.commons.fx.ReadOnlyStringConverter;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.pdms.model.LeadOrderUtil;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;

public class SelectSingleLeadTool extends MenuButton implements IWaveDataWidgetTool {

    private final ObjectProperty<ELeadConfiguration> leadConfig = new SimpleObjectProperty<>(ELeadConfiguration.UNDEFINED);
    private final ObjectProperty<ELeadOrder> leadOrder = new SimpleObjectProperty<>(ELeadOrder.STANDARD);
    private final ObservableList<ISignal> availableSignals = FXCollections.observableArrayList();
    /**
     * Starts at UNDEFINED; the menu stays empty until configuration or order first changes,
     * because the listeners below fire only on an actual value change.
     */
    private final ObjectProperty<ISignal> selectedSignal = new SimpleObjectProperty(ISignal.UNDEFINED);
    /**
     * Signals that are greyed out and skipped by automatic selection; the public constructor uses
     * an empty list, while the package constructor shares the caller's list.
     */
    private final ObservableList<ISignal> disabledSignals;
    private WaveDataWidget waveDataWidget;

    public SelectSingleLeadTool() {
        this(FXCollections.emptyObservableList());
    }

    SelectSingleLeadTool(final ObservableList<ISignal> disabledSignals) {
        this.disabledSignals = disabledSignals;
        setId("SelectSingleLeadTool");
        getStyleClass().addAll("sidebar-tool", "select-lead-tool");
        setFocusTraversable(false);
        // A null selection yields null text.
        textProperty().bindBidirectional(selectedSignal, new ReadOnlyStringConverter<>(
            selectedSignal -> selectedSignal != null ? selectedSignal.getDisplayName() : null));
        leadConfig.addListener((obs, oldV, newV) -> updateAvailableSignals());
        leadOrder.addListener((obs, oldV, newV) -> updateAvailableSignals());
        availableSignals.addListener((InvalidationListener) obs -> updateLeads());
        selectedSignal.addListener((obs, oldV, newV) -> updateSignalInWidget(newV));
    }

    private void updateLeads() {
        getItems().setAll(availableSignals.stream().map(this::createLeadMenuItem).collect(Collectors.toList()));

        if (selectedSignal.get() == null || !availableSignals.contains(selectedSignal.get())) {
            final Optional<ISignal> signalToSelect = availableSignals.stream().filter(signal -> !disabledSignals.contains(signal)).findAny();
            selectedSignal.set(signalToSelect.orElse(ISignal.UNDEFINED));
        }
    }

    /**
     * Updates signal in waveform data widget.
     * 
     * @param newSignal New signal.
     */
    protected void updateSignalInWidget(final ISignal newSignal) {
        if (waveDataWidget != null) {
            waveDataWidget.getCurveGroup().getCurveLayerLayout().setSignalList(Collections.singletonList(newSignal));
        }
    }

    private MenuItem createLeadMenuItem(final ISignal signal) {
        final MenuItem leadMenuItem = new MenuItem(signal.getDisplayName());
        leadMenuItem.setOnAction(event -> selectedSignal.set(signal));
        // Depends on both the disabled list and the selection, so the item is re-enabled when
        // either no longer names this signal.
        leadMenuItem.disableProperty().bind(Bindings.createBooleanBinding(() -> {
            final ISignal selSignal = selectedSignal.get();
            return disabledSignals.contains(signal) || Objects.equals(selSignal, signal);
        }, disabledSignals, selectedSignal));
        return leadMenuItem;
    }

    public ObjectProperty<ELeadConfiguration> leadConfigurationProperty() {
        return leadConfig;
    }

    public ObjectProperty<ELeadOrder> leadOrderProperty() {
        return leadOrder;
    }

    /**
     * Changing this list from outside also rebuilds the menu through the invalidation listener.
     */
    public ObservableList<ISignal> getAvailableSignals() {
        return availableSignals;
    }

    public ObjectProperty<ISignal> selectedSignalProperty() {
        return selectedSignal;
    }

    public ISignal getSelectedSignal() {
        return selectedSignal.get();
    }

    public ObservableList<ISignal> getDisabledSignals() {
        return disabledSignals;
    }

    @Override
    public void uninstallFrom(final WaveDataWidget widget) {
        waveDataWidget = null;
    }

    @Override
    public void installOn(final WaveDataWidget widget, final boolean isDefaultTool) {
        // isDefaultTool is ignored; only the widget reference is stored.
        waveDataWidget = widget;
    }

    private void updateAvailableSignals() {
        List<ISignal> signals = Collections.emptyList();
        // With a null configuration or order the list becomes empty, which clears the menu items;
        // otherwise the lead count comes from the configuration's lead group.
        if (leadConfig.get() != null && leadOrder.get() != null) {
            signals = LeadOrderUtil.getSignalsForLeadConfiguration(leadConfig.get(), leadOrder.get(),
                leadConfig.get().getLeadGroup().getNumberOfLeads());
        }
        availableSignals.setAll(signals);
    }
}
