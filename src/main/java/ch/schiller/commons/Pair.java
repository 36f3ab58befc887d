/*
 * A fixed pair of two values, either of which may be null.
 */
package ch.schiller.commons;

/**
 * Two values kept together.
 *
 * @param <K> the type of the first value
 * @param <V> the type of the second value
 */
public class Pair<K, V> {
    private final K key;
    private final V value;

    public Pair(final K key, final V value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Lets the types be inferred at the call site.
     */
    public static <K, V> Pair<K, V> of(final K key, final V value) {
        return new Pair<>(key, value);
    }

    /**
     * Neither equals nor hashCode is overridden, so two pairs with the same values are different
     * keys in a map.
     */
    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}
