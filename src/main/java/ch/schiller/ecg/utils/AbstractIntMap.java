/*
 * Keeps int keys in a sorted array and finds them by binary search. Subclasses store their values
 * in a parallel array and keep it aligned through the growValues and shiftValues callbacks, which
 * insertKey calls before it writes the key. A subclass's put looks up the index, inserts the key
 * when it is missing, and then writes the value at that index. The key iterators walk index ranges
 * split at the first non-negative key.
 */
package ch.schiller.ecg.utils;

import java.util.Arrays;
import java.util.NoSuchElementException;

/**
 * The keys of a map with int keys, held sorted in ascending order without boxing. Subclasses hold
 * the values at the same indexes as the keys.
 */
public abstract class AbstractIntMap {

	/** The keys in ascending order; the first size entries are used. */
	private int[] keys;
	private int size;

	protected AbstractIntMap(final int initialCapacity) {
		// The capacity is at least 1 so that doubling in insertKey always grows the array; from 0
		// it would stay at 0.
		this.keys = new int[Math.max(1, initialCapacity)];
	}

	public boolean isEmpty() {
		return size == 0;
	}

	public boolean containsKey(final int key) {
		return indexOf(key) >= 0;
	}

	/**
	 * @return a copy of the keys in ascending order
	 */
	public int[] getKeys() {
		return Arrays.copyOf(keys, size);
	}

	/**
	 * @return the keys below 0, in ascending order
	 */
	public KeyIterator negativeKeyIterator() {
		return new KeyIterator(0, firstIndexAtLeast(0));
	}

	/**
	 * @return the keys 0 and above, in ascending order
	 */
	public KeyIterator nonNegativeKeyIterator() {
		return new KeyIterator(firstIndexAtLeast(0), size);
	}

	/**
	 * @return the index of the key, or (-(insertion index) - 1) if it is not in the map
	 */
	protected final int indexOf(final int key) {
		// Searches only the first size entries; the spare capacity beyond them holds stale keys or
		// zeros that would mislead the search.
		return Arrays.binarySearch(keys, 0, size, key);
	}

	/**
	 * Inserts the key, which is not in the map, at its index and opens the value slot there.
	 *
	 * @return the index of the key
	 */
	protected final int insertKey(final int key) {
		// The key must not be in the map yet. For keys [2, 5, 9] and key 6, binarySearch returns
		// -3, so the index is 2.
		final int index = -indexOf(key) - 1;
		if (size == keys.length) {
			keys = Arrays.copyOf(keys, size * 2);
			// Runs after the keys grow, so the values get the same capacity before the shift below
			// writes into them.
			growValues(keys.length);
		}
		System.arraycopy(keys, index, keys, index + 1, size - index);
		// Shifts the values over the same range as the keys, so each value stays at its key's
		// index.
		shiftValues(index, size - index);
		keys[index] = key;
		size++;
		return index;
	}

	/**
	 * Gives the value storage the new capacity.
	 */
	protected abstract void growValues(int capacity);

	/**
	 * Moves the values from index on, count values, one slot up.
	 */
	protected abstract void shiftValues(int index, int count);

	private int firstIndexAtLeast(final int key) {
		final int index = indexOf(key);
		// Turns a miss into the insertion point. For keys [-4, -1, 3], searching 0 returns -3,
		// giving index 2, where the non-negative keys begin.
		return index >= 0 ? index : -index - 1;
	}

	/**
	 * Iterates keys of the map, in ascending order, without boxing.
	 */
	public final class KeyIterator {

		private int index;
		private final int end;

		KeyIterator(final int start, final int end) {
			this.index = start;
			this.end = end;
		}

		public boolean hasNext() {
			return index < end;
		}

		public int next() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			// Reads the live keys array, while end is fixed when the iterator is created, so an
			// insert during iteration shifts entries under the iterator.
			return keys[index++];
		}
	}
}
