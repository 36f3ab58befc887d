/*
 * Resolves services by type from one static ProxyLookup: an InstanceContent for objects added at
 * run time, then the default lookup of registered providers. Additions and removals go through
 * CONTENT and fire the lookup results that listeners hold in RESULTS.
 */
package ch.schiller.commons.lookup;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.ProxyLookup;

/**
 * Finds the services of the program: the instances added at run time with {@link #add(Object)}
 * first, then the providers registered in {@code META-INF/services} ({@link Lookup#getDefault()}).
 */
public final class ServiceLookup {
    /**
     * Changes here reach every result of LOOKUP, and its listeners hear of them.
     */
    private static final InstanceContent CONTENT = new InstanceContent();
    /**
     * The order of the two lookups puts added instances ahead of providers in lookup and
     * lookupAll.
     */
    private static final Lookup LOOKUP = new ProxyLookup(new AbstractLookup(CONTENT), Lookup.getDefault());
    /**
     * Results that have listeners are kept here, because the lookup holds them only weakly.
     */
    private static final Map<Class<?>, Lookup.Result<?>> RESULTS = new ConcurrentHashMap<>();

    private ServiceLookup() {
    }

    /**
     * @return the first service of the type, or {@code null} if there is none
     */
    public static <T> T lookup(final Class<T> type) {
        // Searches added instances first, so an added object hides a provider of the same type.
        return LOOKUP.lookup(type);
    }

    /**
     * @return the first service of the type, if there is one
     */
    public static <T> Optional<T> lookupOptional(final Class<T> type) {
        return Optional.ofNullable(lookup(type));
    }

    /**
     * @return all services of the type, added ones first
     */
    public static <T> Collection<? extends T> lookupAll(final Class<T> type) {
        // Added instances come first, in the order they were added.
        return LOOKUP.lookupAll(type);
    }

    /**
     * Adds a service instance; listeners of its types are told.
     */
    public static void add(final Object instance) {
        // Each instance is found under its class and every supertype and interface, so one object
        // can serve several service types.
        CONTENT.add(instance);
    }

    /**
     * Removes a service instance added before; listeners of its types are told.
     */
    public static void remove(final Object instance) {
        // Has no effect on providers from META-INF/services.
        CONTENT.remove(instance);
    }

    /**
     * Adds a listener told whenever the services of the type change, and tells it once at once.
     */
    public static void addAndNotifyLookupListener(final Class<?> type, final LookupListener listener) {
        // computeIfAbsent keeps a single result per type even when callers race.
        final Lookup.Result<?> result = RESULTS.computeIfAbsent(type, LOOKUP::lookupResult);
        result.addLookupListener(listener);
        // A result fires changes only after it has been asked for its instances.
        result.allInstances();
        // This first call runs on the caller's thread, so the listener sees the current services
        // before any change arrives.
        listener.resultChanged(new LookupEvent(result));
    }

    /**
     * Removes a listener added with {@link #addAndNotifyLookupListener(Class, LookupListener)}.
     */
    public static void removeLookupListener(final Class<?> type, final LookupListener listener) {
        // For a type that never had a listener there is no result, so nothing happens.
        final Lookup.Result<?> result = RESULTS.get(type);
        if (result != null) {
            result.removeLookupListener(listener);
        }
    }
}
