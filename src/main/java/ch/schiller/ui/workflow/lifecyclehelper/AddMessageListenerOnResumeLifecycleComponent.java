package ch.schiller.ui.workflow.lifecyclehelper;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.services.messaging.IMessageListener;
import ch.schiller.services.messaging.IMessageService;
import ch.schiller.ui.workflow.ILifecycleComponent;

import java.util.Objects;

/**
 * @param <T> The Type of the messages the IMessageListener receives
 */
final class AddMessageListenerOnResumeLifecycleComponent<T> implements ILifecycleComponent {

    /**
     * Equality and hash depend only on this listener, so wrapping the same listener twice gives
     * equal components and the helper rejects the second registration.
     */
    private final IMessageListener<T> listener;

    /**
     * @param listener IMessageListener to add
     */
    public AddMessageListenerOnResumeLifecycleComponent(IMessageListener<T> listener) {
        this.listener = listener;
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        // TODO: lookup im c'tor und zu feld replacen, um die annahme aufzuheben, dass lookup schnell ist!
        ServiceLookup.lookup(IMessageService.class).addListener(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void onPause() {
        // TODO: lookup im c'tor und zu feld replacen, um die annahme aufzuheben, dass lookup schnell ist!
        ServiceLookup.lookup(IMessageService.class).removeListener(listener);
    }

    /**
     * Example: for a listener whose hashCode is 5 the hash is 37 * 7 + 5 = 264; a null listener
     * gives 259.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 37 * hash + Objects.hashCode(this.listener);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final AddMessageListenerOnResumeLifecycleComponent<?> other = (AddMessageListenerOnResumeLifecycleComponent<?>) obj;
        if (!Objects.equals(this.listener, other.listener)) {
            return false;
        }
        return true;
    }

}
