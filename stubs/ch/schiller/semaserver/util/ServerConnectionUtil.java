package ch.schiller.semaserver.util;

import ch.schiller.services.settings.SettingsPropertyBase;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javafx.util.converter.DefaultStringConverter;

/**
 * Stand-in for the host device's server connection utility: the server address comes from the
 * setting {@link #SERVER_ADDRESS}, and reachability is a TCP connect to its host and port.
 */
public final class ServerConnectionUtil {

    /**
     * The server address, e.g. {@code http://127.0.0.1:8080/server}; empty while none is set.
     */
    public static final SettingsPropertyBase<String> SERVER_ADDRESS = new SettingsPropertyBase<>(
            "semaserver.address", "Server", "", new DefaultStringConverter());

    private static final int CONNECT_TIMEOUT_MILLIS = 1000;

    /**
     * Reads the setting on every call, so a changed address applies at once.
     */
    private static final IServerConnection CONNECTION = new IServerConnection() {
        @Override
        public ServerConnectionConfig getServerConnectionConfig() {
            return new ServerConnectionConfig(SERVER_ADDRESS.get());
        }

        @Override
        public boolean isServerReachable() {
            final ServerConnectionConfig config = getServerConnectionConfig();
            if (!config.isValid()) {
                return false;
            }
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(config.getHost(), config.getPort()), CONNECT_TIMEOUT_MILLIS);
                return true;
            } catch (IOException ex) {
                return false;
            }
        }
    };

    private ServerConnectionUtil() {
    }

    /**
     * @return the connection to the address that the setting holds
     */
    public static IServerConnection getServerConnection() {
        return CONNECTION;
    }
}
