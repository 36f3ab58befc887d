package ch.schiller.services.messaging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the host device's message service: it keeps the registered listeners.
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
}
