package org.brarimex.editor.commons.utils;

import java.util.HashSet;
import java.util.Set;

/**
 * Set helpers; results are new HashSets except findDifferences, which edits its arguments.
 */
public class SetUtils {

	/**
	 * @return difference between first and second sets. Element in first set will
	 *         exist in result set if appropriate element doesn't exist in second
	 *         set.
	 */
	public static <T> Set<T> findDifference(Set<T> first, Set<T> second) {
		Set<T> diff = new HashSet<>();

		// A null set on either side gives an empty result, not the elements of first.
		if ((first == null) || (second == null)) {
			return diff;
		}

		for (T elemenent : first) {
			if (!second.contains(elemenent)) {
				diff.add(elemenent);
			}
		}

		return diff;
	}

	/**
	 * Removes the elements common to both sets from each of them, so that only
	 * the differing elements remain in the input sets.
	 */
	public static <T> void findDifferences(Set<T> first, Set<T> second) {
		// Matches are collected and removed afterwards, since removing from first while iterating
		// it would throw ConcurrentModificationException. Neither set may be null.
		Set<T> removedItems = new HashSet<>();

		for (T el : first) {
			boolean removed = second.remove(el);
			if (removed) {
				removedItems.add(el);
			}
		}

		if (!removedItems.isEmpty()) {
			for (T r : removedItems) {
				first.remove(r);
			}
		}
	}

	/**
	 * @return intersection between first and second sets. Element in first set will
	 *         exist in result set if appropriate element exist in second set.
	 */
	public static <T> Set<T> findIntersection(Set<T> first, Set<T> second) {

		Set<T> intersection = new HashSet<>();

		if ((first == null) || (second == null)) {
			return intersection;
		}

		// Iterates the larger set and probes the smaller; with equal sizes larger is second.
		Set<T> larger = first.size() > second.size() ? first : second;
		Set<T> smaller = larger == second ? first : second;

		for (T t : larger) {
			if (smaller.contains(t)) {
				intersection.add(t);
			}
		}

		return intersection;
	}

	private SetUtils() {
		throw new IllegalStateException("Utility class");
	}
}
