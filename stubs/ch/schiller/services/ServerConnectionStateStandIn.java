package ch.schiller.services;

import ch.schiller.semaserver.util.ServerConnectionUtil;

import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;

/**
 * Stand-in for the host device's server connection monitor: it holds whether the server is
 * unavailable, as the caller sets it or as {@link #checkEvery(long)} finds by connecting to the
 * server that the address setting names. Set it on the FX application thread.
 */
public class ServerConnectionStateStandIn implements ObservableServerConnectionState {

    private final ReadOnlyBooleanWrapper serverUnavailable = new ReadOnlyBooleanWrapper(this, "serverUnavailable", true);

    /**
     * @param unavailable true while the server cannot be reached
     */
    public void setServerUnavailable(final boolean unavailable) {
        serverUnavailable.set(unavailable);
    }

    /**
     * Checks the server now and then each time the interval has passed.
     *
     * @param seconds the interval
     */
    public void checkEvery(final long seconds) {
        TaskScheduler.getInstance().scheduleWithFixedDelay(() -> {
            final boolean unavailable = !ServerConnectionUtil.getServerConnection().isServerReachable();
            Platform.runLater(() -> serverUnavailable.set(unavailable));
        }, 0, seconds, TimeUnit.SECONDS);
    }

    @Override
    public ReadOnlyBooleanProperty serverUnavailableProperty() {
        return serverUnavailable.getReadOnlyProperty();
    }
}
