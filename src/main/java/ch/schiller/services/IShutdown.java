package ch.schiller.services;

/**
 * Shuts the device down; provided by the host.
 */
public interface IShutdown {

    /**
     * Shuts the device down.
     *
     * @param immediately true to shut down at once, false after the user confirmed a shutdown
     */
    void shutdown(boolean immediately);
}
