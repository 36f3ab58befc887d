/*
 * Keeps the fixed identity of one interface, namely its name, display name and MAC text, next to
 * two fields the host changes at run time: an observable up flag and an IPv4 address that may be
 * absent.
 */
package ch.schiller.services.spi.net;

import java.net.Inet4Address;
import java.util.Optional;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * A network interface of the device: its names, MAC address, IPv4 address and whether it is up.
 * The host updates address and availability.
 */
public class NetworkInterfaceInfo {

    private final String name;
    private final String displayName;
    private final String macAddress;
    /**
     * Observable so that bindings can follow the interface coming up or going down; it starts
     * false until the host sets it.
     */
    private final BooleanProperty available = new SimpleBooleanProperty(this, "available");
    /**
     * Volatile makes a new address visible at once to reads on other threads; null means the
     * interface has no address and turns into an empty Optional.
     */
    private volatile Inet4Address ipv4Address;

    /**
     * @param name        the name of the interface, e.g. "eth0"
     * @param displayName the name shown to the user
     * @param macAddress  the MAC address as text
     */
    public NetworkInterfaceInfo(final String name, final String displayName, final String macAddress) {
        this.name = name;
        this.displayName = displayName;
        this.macAddress = macAddress;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    /**
     * @return the IPv4 address, or empty if the interface has none
     */
    public Optional<Inet4Address> getIPv4Address() {
        return Optional.ofNullable(ipv4Address);
    }

    /**
     * @param ipv4Address the IPv4 address, or null if the interface has none
     */
    public void setIPv4Address(final Inet4Address ipv4Address) {
        this.ipv4Address = ipv4Address;
    }

    /**
     * @return true while the interface is up
     */
    public BooleanProperty availableProperty() {
        return available;
    }

    /**
     * Reads the property's current value once; to be told of changes, listen on availableProperty
     * instead.
     */
    public boolean isAvailable() {
        return available.get();
    }
}
