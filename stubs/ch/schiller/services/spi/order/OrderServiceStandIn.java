package ch.schiller.services.spi.order;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the host device's order service: it holds the waiting order that the caller sets;
 * starting the ordered recording logs it and clears the order. Use it on the FX application
 * thread.
 */
public class OrderServiceStandIn implements IOrderService {

    private static final Logger LOG = LoggerFactory.getLogger(OrderServiceStandIn.class);

    private final ReadOnlyObjectWrapper<String> waitingOrder = new ReadOnlyObjectWrapper<>(this, "waitingOrder");

    /**
     * @param orderId the identifier of the waiting order, or null for none
     */
    public void setWaitingOrder(final String orderId) {
        waitingOrder.set(orderId);
    }

    @Override
    public ReadOnlyObjectProperty<String> waitingOrderProperty() {
        return waitingOrder.getReadOnlyProperty();
    }

    @Override
    public void startOrderedRecording() {
        LOG.info("Starting the recording of order {}", waitingOrder.get());
        waitingOrder.set(null);
    }
}
