package ch.schiller.services.messaging;

/**
 * Receives the messages that the {@link IMessageService} delivers.
 *
 * @param <T> the type of the messages
 */
public interface IMessageListener<T> {

    /**
     * @param message the delivered message
     */
    void onMessage(T message);
}
