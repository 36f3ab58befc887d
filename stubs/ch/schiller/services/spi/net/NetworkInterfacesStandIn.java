package ch.schiller.services.spi.net;

import ch.schiller.services.TaskScheduler;

import java.net.Inet4Address;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the host device's network service: the interfaces of this machine, read through
 * java.net.NetworkInterface; connected while a non-loopback interface is up. {@link #refreshEvery}
 * keeps them current, {@link #setConnected} overrides the connected state until the next refresh.
 */
public class NetworkInterfacesStandIn implements INetworkInterfaces {

    private static final Logger LOG = LoggerFactory.getLogger(NetworkInterfacesStandIn.class);

    private final List<NetworkInterfaceInfo> interfaces = new ArrayList<>();
    private final ReadOnlyBooleanWrapper connected = new ReadOnlyBooleanWrapper(this, "connected");

    /**
     * Reads the interfaces of this machine and their state.
     *
     * @throws SocketException if the interfaces cannot be read
     */
    public NetworkInterfacesStandIn() throws SocketException {
        for (final NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            interfaces.add(new NetworkInterfaceInfo(networkInterface.getName(), networkInterface.getDisplayName(),
                    formatMac(networkInterface.getHardwareAddress())));
        }
        refresh();
    }

    /**
     * Reads the state of the interfaces again each time the interval has passed.
     *
     * @param seconds the interval
     */
    public void refreshEvery(final long seconds) {
        TaskScheduler.getInstance().scheduleWithFixedDelay(this::refresh, seconds, seconds, TimeUnit.SECONDS);
    }

    /**
     * @param isConnected true if the device counts as connected to a network
     */
    public void setConnected(final boolean isConnected) {
        connected.set(isConnected);
    }

    private void refresh() {
        boolean anyUp = false;
        for (final NetworkInterfaceInfo info : interfaces) {
            try {
                final NetworkInterface networkInterface = NetworkInterface.getByName(info.getName());
                final boolean up = networkInterface != null && networkInterface.isUp();
                info.setIPv4Address(networkInterface == null ? null : Collections.list(networkInterface.getInetAddresses())
                        .stream().filter(Inet4Address.class::isInstance).map(Inet4Address.class::cast)
                        .findFirst().orElse(null));
                info.availableProperty().set(up);
                anyUp |= up && !networkInterface.isLoopback();
            } catch (SocketException ex) {
                LOG.warn("Cannot read network interface {}", info.getName(), ex);
            }
        }
        connected.set(anyUp);
    }

    private static String formatMac(final byte[] address) {
        if (address == null) {
            return "--";
        }
        final StringBuilder mac = new StringBuilder();
        for (final byte part : address) {
            mac.append(mac.length() == 0 ? "" : ":").append(String.format("%02X", part));
        }
        return mac.toString();
    }

    @Override
    public List<? extends NetworkInterfaceInfo> getNetworkInterfaces() {
        return Collections.unmodifiableList(interfaces);
    }

    @Override
    public Optional<? extends NetworkInterfaceInfo> getNetworkInterface(final String name) {
        return interfaces.stream().filter(info -> info.getName().equals(name)).findFirst();
    }

    @Override
    public ReadOnlyBooleanProperty connectedProperty() {
        return connected.getReadOnlyProperty();
    }
}
