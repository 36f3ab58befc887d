package ch.schiller.services.messaging;

/**
 * Stand-in for the host device's message service: it accepts listeners and sends no messages.
 */
public class MessageServiceStandIn implements IMessageService {

    @Override
    public void addListener(final IMessageListener<?> listener) {
    }

    @Override
    public void removeListener(final IMessageListener<?> listener) {
    }
}
