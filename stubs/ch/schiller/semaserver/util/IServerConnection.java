package ch.schiller.semaserver.util;

/**
 * Stand-in for the host device's connection to its server: the configured address and whether
 * the server answers there.
 */
public interface IServerConnection {

    /**
     * @return the configured server address
     */
    ServerConnectionConfig getServerConnectionConfig();

    /**
     * @return true if the server accepts a connection at the configured address
     */
    boolean isServerReachable();
}
