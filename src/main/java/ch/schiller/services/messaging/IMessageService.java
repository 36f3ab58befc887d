package ch.schiller.services.messaging;

/**
 * Delivers messages of the host to registered listeners.
 */
public interface IMessageService {

    /**
     * @param listener the listener to deliver messages to
     */
    void addListener(IMessageListener<?> listener);

    /**
     * @param listener the listener to deliver no more messages to
     */
    void removeListener(IMessageListener<?> listener);
}
