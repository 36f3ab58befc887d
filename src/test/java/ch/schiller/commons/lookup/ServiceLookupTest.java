/*
 * Exercises the global ServiceLookup registry: adding instances, looking them up singly and all
 * together, and notifying lookup listeners. At the end the listener and both instances are
 * removed, which leaves IService empty again for any later test.
 */
package ch.schiller.commons.lookup;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.openide.util.LookupListener;

class ServiceLookupTest {

    interface IService {
    }

    @Test
    void addedInstancesAreFoundAndListenersTold() {
        final List<Integer> seen = new ArrayList<>();
        // Each call records how many IService instances the listener can see at that moment.
        final LookupListener listener = event -> seen.add(ServiceLookup.lookupAll(IService.class).size());
        final IService first = new IService() { };
        final IService second = new IService() { };

        assertFalse(ServiceLookup.lookupOptional(IService.class).isPresent());
        // Registering notifies the listener at once with none present, which gives the leading 0;
        // each later add notifies again, giving 1 and then 2.
        ServiceLookup.addAndNotifyLookupListener(IService.class, listener);
        ServiceLookup.add(first);
        ServiceLookup.add(second);
        // lookup returns the first instance added, and lookupAll keeps the order in which
        // instances were added.
        assertAll(
                () -> assertSame(first, ServiceLookup.lookup(IService.class)),
                () -> assertEquals(List.of(first, second), new ArrayList<>(ServiceLookup.lookupAll(IService.class))),
                () -> assertEquals(List.of(0, 1, 2), seen));

        // The listener is removed before the instances, so the removals add nothing to seen.
        ServiceLookup.removeLookupListener(IService.class, listener);
        ServiceLookup.remove(first);
        ServiceLookup.remove(second);
        assertAll(
                () -> assertNull(ServiceLookup.lookup(IService.class)),
                () -> assertEquals(List.of(0, 1, 2), seen));
    }
}
