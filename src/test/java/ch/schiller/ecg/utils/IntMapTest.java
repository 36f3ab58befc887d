/*
 * Checks that IntMap returns its int keys in ascending order, splits iteration into negative and
 * non-negative keys, and replaces the value when a key is put again.
 */
package ch.schiller.ecg.utils;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class IntMapTest {

	@Test
	void keysIterateInAscendingOrderSplitAtZero() {
		final IntMap<String> map = new IntMap<>(2);
		// The six keys go in unsorted and include negative keys and zero; the map is built with 2.
		for (final int key : new int[] { 30, -5, 0, 100, -200, 7 }) {
			map.put(key, "v" + key);
		}
		// Putting 7 again replaces "v7" without adding a key, so getKeys still returns six
		// entries.
		map.put(7, "seven");
		final StringBuilder negative = new StringBuilder();
		final AbstractIntMap.KeyIterator below = map.negativeKeyIterator();
		while (below.hasNext()) {
			negative.append(below.next()).append(' ');
		}
		final StringBuilder nonNegative = new StringBuilder();
		// Zero belongs to the non-negative side, so this iterator starts at 0.
		final AbstractIntMap.KeyIterator above = map.nonNegativeKeyIterator();
		while (above.hasNext()) {
			nonNegative.append(map.get(above.next())).append(' ');
		}
		assertAll(
				() -> assertArrayEquals(new int[] { -200, -5, 0, 7, 30, 100 }, map.getKeys()),
				() -> assertEquals("-200 -5 ", negative.toString()),
				() -> assertEquals("v0 seven v30 v100 ", nonNegative.toString()),
				() -> assertNull(map.get(8)),
				() -> assertFalse(new IntMap<String>(1).nonNegativeKeyIterator().hasNext()));
	}
}
