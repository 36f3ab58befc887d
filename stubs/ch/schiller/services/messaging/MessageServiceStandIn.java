package ch.schiller.services.messaging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the host device's message service: it delivers each published message to every
 * registered listener that accepts its type.
 */
public class MessageServiceStandIn implements IMessageService {

    private final List<IMessageListener<?>> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void addListener(final IMessageListener<?> listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(final IMessageListener<?> listener) {
        listeners.remove(listener);
    }

    /**
     * Delivers the message; a listener for another message type skips it.
     *
     * @param message the message
     */
    @SuppressWarnings("unchecked")
    public void publish(final Object message) {
        for (final IMessageListener<?> listener : listeners) {
            try {
                ((IMessageListener<Object>) listener).onMessage(message);
            } catch (ClassCastException ex) {
                // The listener takes messages of another type.
            }
        }
    }
}
