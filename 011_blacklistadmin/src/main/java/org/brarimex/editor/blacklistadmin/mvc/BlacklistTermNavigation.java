/*
 * Defines the navigation choices for blacklist terms, each with its own sort position, and serves
 * them in that order rather than declaration order.
 */
package org.brarimex.editor.blacklistadmin.mvc;

import java.util.Arrays;

public enum BlacklistTermNavigation
{
	EXIT(1), JUMP(4), NEXT(2), PREVIOUS(3), STAY(0);

	private static final BlacklistTermNavigation[] sortedValues;

	static
	{
		BlacklistTermNavigation[] values = values();
		sortedValues = Arrays.copyOf(values, values.length);
		// Sorted by ascending ordinal: STAY(0), EXIT(1), NEXT(2), PREVIOUS(3), JUMP(4); values
		// this small keep the subtraction from overflowing.
		Arrays.sort(sortedValues, (
				BlacklistTermNavigation o1,
				BlacklistTermNavigation o2) -> o1.getOrderOrdinal() - o2.getOrderOrdinal());
	}

	public static BlacklistTermNavigation[] sortedValues()
	{
		return sortedValues;
	}

	private final int _orderOrdinal;

	/**
	 * @param orderOrdinal
	 *            position used when sorting the navigations
	 */
	BlacklistTermNavigation(int orderOrdinal)
	{
		_orderOrdinal = orderOrdinal;
	}

	/**
	 * @return the _orderOrdinal
	 */
	public int getOrderOrdinal()
	{
		return _orderOrdinal;
	}

	@Override
	public String toString()
	{
		return name();
	}
}
