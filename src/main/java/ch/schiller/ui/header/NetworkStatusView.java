/*
 * Builds a grid with one row per network interface, showing its name, IPv4 address and MAC, with a
 * separator row after each one. It can then add an EMR integration section. Every interface takes
 * two rows, so the EMR section starts at twice the interface count. EmrIntegrationLabel checks
 * server reachability on a background Service every two seconds while it is in a scene, and shows
 * the server URI as its text. Pseudo-classes carry the reachability result for styling.
 */
package ch.schiller.ui.header;

import ch.schiller.commons.EnumStringConverter;
import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.semaserver.util.IServerConnection;
import ch.schiller.services.settings.SettingsPropertyBase;
import ch.schiller.services.spi.net.EEmrIntegration;
import ch.schiller.services.spi.net.INetworkInterfaces;
import ch.schiller.services.spi.net.NetworkInterfaceInfo;

import java.net.Inet4Address;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.css.PseudoClass;
import javafx.geometry.HPos;
import javafx.geometry.Orientation;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.util.Duration;

import org.openide.util.LookupListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkStatusView extends GridPane {

    /**
     * Used by EmrIntegrationLabel when reading the server URI throws.
     */
    private static final Logger LOG = LoggerFactory.getLogger(NetworkStatusView.class);

    public NetworkStatusView(SettingsPropertyBase<EEmrIntegration> emrIntegrationProperty) {
        // Interfaces are sorted by display name but passed on by name, because
        // addNetworkInterfaceInfo looks them up by name; the sort fixes the row order.
        this(ServiceLookup.lookup(INetworkInterfaces.class)
                .getNetworkInterfaces()
                .stream()
                .sorted(Comparator.comparing(NetworkInterfaceInfo::getDisplayName))
                .map(NetworkInterfaceInfo::getName)
                .collect(Collectors.toList()),
                emrIntegrationProperty);
    }

    /**
     * Variant without the EMR section, for callers that supply their own interface names.
     */
    public NetworkStatusView(final List<String> interfaceIds) {
        getStyleClass().add("network-status-view");
        addNetworkInterfaceInfo(interfaceIds);

        // An unbounded max width lets the grid stretch to the width of its parent.
        setMaxWidth(Integer.MAX_VALUE);
    }

    public NetworkStatusView(final List<String> interfaceIds, SettingsPropertyBase<EEmrIntegration> emrIntegrationProperty) {
        getStyleClass().add("network-status-view");
        addNetworkInterfaceInfo(interfaceIds);
        // Each interface uses two rows, its entry and a separator, so for example three interfaces
        // fill rows 0 to 5 and the EMR rows start at 6.
        addEmrConnectivityInfo(emrIntegrationProperty, interfaceIds.size() * 2);

        setMaxWidth(Integer.MAX_VALUE);
    }

    /**
     * Column 0 holds the display name, column 1 the address and column 2 the MAC. An unknown name
     * yields "--" and a translated not-available text that spans the rest of the row.
     */
    private void addNetworkInterfaceInfo(final List<String> interfaceIds) {
        int rowIdx = 0;

        final INetworkInterfaces networkInterfaces
                = ServiceLookup.lookup(INetworkInterfaces.class);
        for (final String interfaceId : interfaceIds) {
            final Optional<? extends NetworkInterfaceInfo> networkInterface
                    = networkInterfaces.getNetworkInterface(interfaceId);

            // "--" stands in for the name when no interface matches the given name.
            final Label displayName = new Label(networkInterface.map(NetworkInterfaceInfo::getDisplayName).orElse("--"));
            GridPane.setHgrow(displayName, Priority.ALWAYS);
            add(displayName, 0, rowIdx);

            if (networkInterface.isPresent()) {
                final NetworkAddressLabel networkAddress = new NetworkAddressLabel(networkInterface.get());
                networkAddress.setMaxWidth(Integer.MAX_VALUE);
                GridPane.setHgrow(networkAddress, Priority.ALWAYS);
                add(networkAddress, 1, rowIdx);

                final Label macLabel = new Label(String.format("[MAC %s]", networkInterface.get().getMacAddress()));
                macLabel.setMaxWidth(Integer.MAX_VALUE);
                // Spanning to the last column and right-aligning pushes the MAC text to the right
                // edge.
                GridPane.setColumnSpan(macLabel, Integer.MAX_VALUE);
                GridPane.setHalignment(macLabel, HPos.RIGHT);
                GridPane.setHgrow(macLabel, Priority.ALWAYS);
                add(macLabel, 2, rowIdx);
            } else {
                final Label notAvailableLabel = new Label(I18N.translate(NetworkStatusView.class, "NetworkAddressLabel.InterfaceNotAvailable"));
                GridPane.setColumnSpan(notAvailableLabel, Integer.MAX_VALUE);
                // Spans the remaining columns, so a missing interface has no MAC cell.
                add(notAvailableLabel, 1, rowIdx);
            }
            // Advances past the entry row; the separator below takes the next row, giving two rows
            // per interface.
            rowIdx++;

            final Separator separator = new Separator(Orientation.HORIZONTAL);
            GridPane.setColumnSpan(separator, Integer.MAX_VALUE);
            add(separator, 0, rowIdx);
            rowIdx++;
        }
    }

    /**
     * Lays out rowIdx with the setting name and its current value, rowIdx+1 with a separator, and
     * rowIdx+2 with the server label across all columns.
     */
    private void addEmrConnectivityInfo(SettingsPropertyBase<EEmrIntegration> emrIntegrationProperty, int rowIdx) {
        add(new Label(emrIntegrationProperty.getDisplayName()), 0, rowIdx);
        Label activeEmrIntegration = new Label();
        // Bidirectional binding through the enum converter: the label text follows the setting's
        // value, and a text change would be written back through the converter.
        activeEmrIntegration.textProperty().bindBidirectional(emrIntegrationProperty, new EnumStringConverter(EEmrIntegration.class));
        GridPane.setColumnSpan(activeEmrIntegration, Integer.MAX_VALUE);
        add(activeEmrIntegration, 1, rowIdx);

        Separator separator = new Separator(Orientation.HORIZONTAL);
        GridPane.setColumnSpan(separator, Integer.MAX_VALUE);
        add(separator, 0, rowIdx + 1);

        final EmrIntegrationLabel emrInfoLabel = new EmrIntegrationLabel();
        GridPane.setColumnSpan(emrInfoLabel, Integer.MAX_VALUE);
        GridPane.setHgrow(emrInfoLabel, Priority.ALWAYS);
        // Hidden when the integration is None; binding managed to visible makes the hidden label
        // take no layout space.
        emrInfoLabel.visibleProperty().bind(emrIntegrationProperty.isNotEqualTo(EEmrIntegration.None));
        emrInfoLabel.managedProperty().bind(emrInfoLabel.visibleProperty());
        add(emrInfoLabel, 0, rowIdx + 2);
    }

    public static final class NetworkAddressLabel extends Label {

        public NetworkAddressLabel(final NetworkInterfaceInfo networkInterface) {
            getStyleClass().add("network-address-label");

            // Availability changes trigger a refresh on the FX thread, so the property may change
            // on any thread.
            networkInterface.availableProperty().addListener(o -> Platform.runLater(
                    () -> setText(getInterfaceAddressString(networkInterface))));
            // Sets the initial text, since the listener fires only on later invalidations.
            setText(getInterfaceAddressString(networkInterface));
        }

        /**
         * Returns the dotted IPv4 address only when the interface is available and has one; for
         * example, an available interface with no IPv4 address still shows the translated
         * not-available text.
         */
        private String getInterfaceAddressString(final NetworkInterfaceInfo netInterface) {
            final Optional<Inet4Address> ipv4Address = netInterface.getIPv4Address();
            if (netInterface.isAvailable() && ipv4Address.isPresent()) {
                return ipv4Address.get().getHostAddress();
            } else {
                return I18N.translate(NetworkAddressLabel.class, "NetworkAddressLabel.AddressNotAvailable");
            }
        }
    }

    public static final class EmrIntegrationLabel extends Label {

        private static final PseudoClass REACHABLE = PseudoClass.getPseudoClass("reachable");

        private static final PseudoClass ERROR = PseudoClass.getPseudoClass("error");

        /**
         * A restartable background service; each run checks once whether the server is reachable.
         */
        private final ServerConnectionStateService stateService;
        private final LookupListener lookupListener;
        private final Timeline reachableUpdateTimer;

        public EmrIntegrationLabel() {
            getStyleClass().add("emr-integration-label");
            stateService = new ServerConnectionStateService();
            // Success sets REACHABLE to the task's result and clears ERROR. Failure, meaning the
            // task threw, clears REACHABLE and sets ERROR, so the two never both hold.
            stateService.setOnSucceeded(e -> {
                pseudoClassStateChanged(REACHABLE, stateService.getValue());
                pseudoClassStateChanged(ERROR, false);
            });
            stateService.setOnFailed(e -> {
                pseudoClassStateChanged(REACHABLE, false);
                pseudoClassStateChanged(ERROR, true);
            });

            // Starts a first check at construction, before the label is shown in any scene.
            stateService.restart();

            // Every two seconds restart cancels any check still running and starts a new one, so
            // checks do not pile up.
            reachableUpdateTimer = new Timeline(new KeyFrame(Duration.seconds(2),
                    e -> stateService.restart()));
            reachableUpdateTimer.setCycleCount(Timeline.INDEFINITE);

            // Refreshes the URI text on the FX thread whenever IServerConnection registrations in
            // the lookup change.
            lookupListener = e -> Platform.runLater(this::updateServerConnectionInfo);
            // Polling and the lookup listener are active only while the label is in a scene, so a
            // detached label stops checking and stops receiving lookup events.
            sceneProperty().addListener((observable, oldValue, newValue) -> {
                if (newValue != null) {
                    ServiceLookup.addAndNotifyLookupListener(IServerConnection.class, lookupListener);
                    reachableUpdateTimer.playFromStart();
                } else {
                    reachableUpdateTimer.stop();
                    ServiceLookup.removeLookupListener(IServerConnection.class, lookupListener);
                }
            });

            // Sets the initial text without waiting for a lookup event.
            updateServerConnectionInfo();
        }

        /**
         * Shows the URI when a connection exists and its config is valid. It shows the URL-error
         * text if the config is invalid or getServerURI throws, and the not-available text when no
         * connection is registered.
         */
        private void updateServerConnectionInfo() {
            final Optional<IServerConnection> connection = ServiceLookup.lookupOptional(IServerConnection.class);
            if (connection.isPresent()) {
                if (connection.get().getServerConnectionConfig().isValid()) {
                    try {
                        setText(connection.get().getServerConnectionConfig().getServerURI().toString());
                    } catch (Exception ex) {
                        LOG.error("Error getting server URI", ex);
                        setText(I18N.translate(EmrIntegrationLabel.class, "EmrIntegrationLabel.Server.URLError"));
                    }
                } else {
                    setText(I18N.translate(EmrIntegrationLabel.class, "EmrIntegrationLabel.Server.URLError"));
                }
            } else {
                setText(I18N.translate(EmrIntegrationLabel.class, "EmrIntegrationLabel.Server.NotAvailable"));
            }
        }

        private static final class ServerConnectionStateTask extends Task<Boolean> {

            @Override
            protected Boolean call() {
                return ServiceLookup.lookupOptional(IServerConnection.class)
                        .map(IServerConnection::isServerReachable)
                        .orElse(Boolean.FALSE);
            }
        }

        /**
         * Service needs a fresh Task for each start, because a Task can run only once.
         */
        private static final class ServerConnectionStateService extends Service<Boolean> {

            @Override
            protected Task<Boolean> createTask() {
                return new ServerConnectionStateTask();
            }
        }
    }
}
