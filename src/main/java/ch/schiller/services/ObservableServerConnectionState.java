package ch.schiller.services;

import javafx.beans.property.ReadOnlyBooleanProperty;

/**
 * The state of the connection to the server, provided by the host.
 */
public interface ObservableServerConnectionState {

    /**
     * @return true while the server cannot be reached
     */
    ReadOnlyBooleanProperty serverUnavailableProperty();
}
