package ch.schiller.services.spi.net;

import java.util.List;
import java.util.Optional;

import javafx.beans.property.ReadOnlyBooleanProperty;

/**
 * The network interfaces of the device, provided by the host.
 */
public interface INetworkInterfaces {

    /**
     * @return all network interfaces
     */
    List<? extends NetworkInterfaceInfo> getNetworkInterfaces();

    /**
     * @param name the name of the interface, e.g. "eth0"
     * @return the interface of that name, or empty if there is none
     */
    Optional<? extends NetworkInterfaceInfo> getNetworkInterface(String name);

    /**
     * @return true while at least one interface connects the device to a network
     */
    ReadOnlyBooleanProperty connectedProperty();
}
