/*
 * Shows a header icon for local network connectivity and keeps a tooltip describing the server
 * connection up to date. The constructor subscribes to the interfaces' connected property and to
 * the server-unavailable property. It then applies both current values at once, because the
 * listeners fire only on later changes. Network changes swap the single child icon on the FX
 * thread. Server changes toggle a pseudo-class and refill a shared VBox that serves as the online
 * icon's tooltip graphic. Tooltips are set up only when the platform does not support touch input.
 */
package ch.schiller.ui.header;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconView;
import ch.schiller.semaserver.util.ServerConnectionConfig;
import ch.schiller.semaserver.util.ServerConnectionUtil;
import ch.schiller.services.ObservableServerConnectionState;
import ch.schiller.services.spi.net.INetworkInterfaces;
import ch.schiller.ui.tooltip.SemaTooltip;

import javafx.application.ConditionalFeature;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.css.PseudoClass;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.VBox;

public final class NetworkInfo extends VBox implements IHeaderInfo {

    private static final String SERVERTEXT = "%s://%s:%s%s";

    /**
     * Turned on while the server is reachable, so stylesheets can restyle the whole header item.
     */
    private static final PseudoClass PSEUDOCLASS_CONNECTED = PseudoClass.getPseudoClass("connected");

    /**
     * Both icons are created once and reused; setNetworkConnectionState keeps exactly one of them
     * as the child.
     */
    private final Node iconInterfaceDown = new SchillerIconView(ESchillerIcon.NETWORK_FAILED);
    private final Node iconInterfaceUp = new SchillerIconView(ESchillerIcon.NETWORK);

    /**
     * Shared tooltip content: setServerConnectionState rebuilds its children, so the online
     * tooltip shows the latest server state without the tooltip being recreated.
     */
    private final VBox connectionTooltipBox = new VBox();

    public NetworkInfo() {
        iconInterfaceUp.setId("ConnectionOnline");
        iconInterfaceDown.setId("ConnectionOffline");
        connectionTooltipBox.getStyleClass().add("tooltip-vbox");

        getStyleClass().add("network-info");
        setAlignment(Pos.CENTER);

        final INetworkInterfaces networkInterfaces
                = ServiceLookup.lookup(INetworkInterfaces.class);
        networkInterfaces.connectedProperty()
                .addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> setNetworkConnectionState(newValue));
        // Applies the current value, since the listener above reacts only to changes.
        setNetworkConnectionState(networkInterfaces.connectedProperty().get());

        final ObservableServerConnectionState serverState = ServiceLookup.lookup(ObservableServerConnectionState.class);
        serverState.serverUnavailableProperty()
                .addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> setServerConnectionState(!newValue));
        setServerConnectionState(!serverState.serverUnavailableProperty().get());

        // On touch platforms no tooltips are attached, although connectionTooltipBox is still kept
        // up to date.
        if (!Platform.isSupported(ConditionalFeature.INPUT_TOUCH)) {
            final Tooltip onlineTooltip = new SemaTooltip(iconInterfaceUp);
            onlineTooltip.setGraphic(connectionTooltipBox);

            final Tooltip offlineTooltip = new SemaTooltip(iconInterfaceDown);
            offlineTooltip.setGraphic(
                    new Label(I18N.translate(NetworkInfo.class, "NetworkInfo.NoConnection.Tooltip")));
        }
    }

    private void setNetworkConnectionState(final boolean networkConnected) {
        final Node icon = networkConnected ? iconInterfaceUp : iconInterfaceDown;
        // Deferred to the FX application thread so the listener can be notified from any thread;
        // setAll replaces whichever icon was shown.
        Platform.runLater(() -> getChildren().setAll(icon));
    }

    private void setServerConnectionState(final boolean serverConnected) {
        pseudoClassStateChanged(PSEUDOCLASS_CONNECTED, serverConnected);
        if (serverConnected) {
            // Connected shows a status text plus the server address; otherwise a single text is
            // shown and the address label is dropped.
            connectionTooltipBox.getChildren().setAll(
                    new Label(I18N.translate(NetworkInfo.class, "NetworkInfo.Connected.Tooltip")),
                    createServerLabel());
        } else {
            connectionTooltipBox.getChildren().setAll(
                    new Label(I18N.translate(NetworkInfo.class, "NetworkInfo.Connection.Tooltip")));
        }
    }

    /**
     * Reads the connection config on each call, so the address reflects the config at the moment
     * the server became connected.
     */
    private Label createServerLabel() {
        final Label tooltipText = new Label();
        tooltipText.getStyleClass().add("server-label");
        final ServerConnectionConfig config
                = ServerConnectionUtil.getServerConnection().getServerConnectionConfig();
        tooltipText.setText(String.format(SERVERTEXT,
                config.getProtocol(), config.getHost(), config.getPort(), config.getServer()));
        return tooltipText;
    }

}
