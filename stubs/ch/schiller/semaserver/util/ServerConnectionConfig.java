package ch.schiller.semaserver.util;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Stand-in for the host device's server address configuration: protocol, host, port and the
 * server path, parsed from an address such as {@code http://127.0.0.1:8080/server}.
 */
public class ServerConnectionConfig {

    private final String protocol;
    private final String host;
    private final int port;
    private final String server;

    /**
     * @param address the server address; text that is no URI gives an invalid configuration
     */
    public ServerConnectionConfig(final String address) {
        URI uri;
        try {
            uri = new URI(address);
        } catch (URISyntaxException ex) {
            uri = URI.create("");
        }
        protocol = uri.getScheme();
        host = uri.getHost();
        port = uri.getPort();
        server = uri.getPath();
    }

    public String getProtocol() {
        return protocol;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getServer() {
        return server;
    }

    /**
     * @return true if protocol, host and port are given
     */
    public boolean isValid() {
        return protocol != null && host != null && port > 0;
    }

    /**
     * @return the address as URI
     * @throws URISyntaxException if the parts give no URI
     */
    public URI getServerURI() throws URISyntaxException {
        return new URI(protocol, null, host, port, server, null, null);
    }
}
