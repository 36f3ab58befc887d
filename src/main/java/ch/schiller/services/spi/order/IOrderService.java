package ch.schiller.services.spi.order;

import javafx.beans.property.ReadOnlyObjectProperty;

/**
 * Recording orders that reach the device, provided by the host.
 */
public interface IOrderService {

    /**
     * @return the identifier of the order waiting to be recorded, or null if none waits
     */
    ReadOnlyObjectProperty<String> waitingOrderProperty();

    /**
     * Starts the recording of the waiting order.
     */
    void startOrderedRecording();
}
