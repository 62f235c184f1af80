/*
 * Compares epoch-millisecond timestamps either exactly with Long.compare or at whole-second
 * precision, where both values are formatted with a seconds-only pattern and the strings compared.
 * The boolean helpers are thin wrappers over these two comparisons.
 */
package org.brarimex.editor.commons.utils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class TimestampUtils {

	public static final String COMPRESSED_FORMAT_WITH_MILLISECONDS = "yyyyMMdd'T'HHmmssSSS'Z'";

	public static final String FORMAT_WITH_MILLISECONDS = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

	private static final String FORMAT_COMPRESSED = "yyyyMMdd'T'HHmmss'Z'";

	public static boolean areEqualsWithIgnoredMs(long firstTime, long secondTime) {
		return compareIgnoringMs(firstTime, secondTime) == 0;
	}

	public static int compare(long firstTime, long secondTime) {
		return Long.compare(firstTime, secondTime);
	}

	/**
	 * Equal values return 0 without formatting. Otherwise each value is truncated to its second,
	 * so 1000 and 1999 give 0, while 1999 and 2000, one millisecond apart, give a negative result.
	 * String order of the fixed-width text matches time order for four-digit years; both values
	 * use the default time zone.
	 */
	public static int compareIgnoringMs(long firstTime, long secondTime) {
		int compareTo = 0;

		if (compare(firstTime, secondTime) != 0) {
			Date date = new Date(firstTime);
			Date dateToCompareTo = new Date(secondTime);

			SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_COMPRESSED, Locale.US);

			String formatedDate = sdf.format(date);
			String formatedDateToComapreTo = sdf.format(dateToCompareTo);

			compareTo = formatedDate.compareTo(formatedDateToComapreTo);
		}

		return compareTo;
	}

	/**
	 * Signed difference in milliseconds, positive when firstTime is later.
	 */
	public static long diff(long firstTime, long secondTime) {
		return firstTime - secondTime;
	}

	public static boolean equals(long firstTime, long secondTime) {
		return compare(firstTime, secondTime) == 0;
	}

	public static boolean isAfter(long firstTime, long secondTime) {
		return compare(firstTime, secondTime) > 0;
	}

	public static boolean isAfterWithIgnoredMs(long firstTime, long secondTime) {
		return compareIgnoringMs(firstTime, secondTime) > 0;
	}

	public static boolean isBefore(long firstTime, long secondTime) {
		return compare(firstTime, secondTime) < 0;
	}

	public static boolean isBeforeWithIgnoredMs(long firstTime, long secondTime) {
		return compareIgnoringMs(firstTime, secondTime) < 0;
	}

	private TimestampUtils() {
	}
}
