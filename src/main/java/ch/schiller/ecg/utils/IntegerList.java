/*
 * Appends ints to an array that starts with 8 slots and doubles when full, without ever boxing
 * them.
 */
package ch.schiller.ecg.utils;

import java.util.Arrays;

/**
 * A growing list of int values without boxing.
 */
public final class IntegerList {

	private int[] values = new int[8];
	private int size;

	public void add(final int value) {
		if (size == values.length) {
			values = Arrays.copyOf(values, size * 2);
		}
		values[size++] = value;
	}

	public int get(final int index) {
		// The check is against size, not capacity, so the unused slots are never read; a negative
		// index reaches the array access and throws ArrayIndexOutOfBoundsException there.
		if (index >= size) {
			throw new IndexOutOfBoundsException("Index " + index + ", size " + size);
		}
		return values[index];
	}
}
