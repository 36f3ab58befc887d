package ch.schiller.services;

import javafx.application.Platform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the host device's shutdown: it logs the request and ends the JavaFX platform
 * instead of powering the device off.
 */
public class ShutdownStandIn implements IShutdown {

    private static final Logger LOG = LoggerFactory.getLogger(ShutdownStandIn.class);

    @Override
    public void shutdown(final boolean immediately) {
        LOG.info("Shutdown requested (immediately: {})", immediately);
        Platform.exit();
    }
}
