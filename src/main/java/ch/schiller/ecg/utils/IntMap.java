/*
 * Stores values of type V in an Object array kept parallel to the sorted keys of AbstractIntMap,
 * which calls growValues and shiftValues as it inserts keys.
 */
package ch.schiller.ecg.utils;

import java.util.Arrays;

/**
 * A map with int keys that iterates its keys in ascending order.
 *
 * @param <V> the type of the values
 */
public class IntMap<V> extends AbstractIntMap {

	private Object[] values;

	public IntMap(final int initialCapacity) {
		super(initialCapacity);
		// Uses the same minimum capacity as the keys, so both arrays start at the same length and
		// grow together.
		values = new Object[Math.max(1, initialCapacity)];
	}

	/**
	 * @return the value of the key, null if the key is not in the map
	 */
	@SuppressWarnings("unchecked")
	public V get(final int key) {
		final int index = indexOf(key);
		// A null result can also mean the key is mapped to null; containsKey tells the two cases
		// apart.
		return index >= 0 ? (V) values[index] : null;
	}

	/**
	 * Sets the value of the key.
	 */
	public void put(final int key, final V value) {
		final int found = indexOf(key);
		// the index comes first: inserting may replace the values array
		final int index = found >= 0 ? found : insertKey(key);
		// Putting null keeps the key in the map.
		values[index] = value;
	}

	@Override
	protected void growValues(final int capacity) {
		values = Arrays.copyOf(values, capacity);
	}

	@Override
	protected void shiftValues(final int index, final int count) {
		System.arraycopy(values, index, values, index + 1, count);
	}
}
