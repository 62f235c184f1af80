/*
 * Holds shared string constants and small helpers, most of which accept null. The helpers test
 * emptiness and blankness, compare with null-safe equality, join while skipping empty items,
 * split, strip whitespace runs and compute a byte checksum. Other helpers in this package use
 * EMPTY_STRING, SPACE and APOSTROPHE from here.
 */
package org.brarimex.editor.commons.utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.brarimex.editor.commons.string.FileNameString;

public class StringUtils {

	public static final String AMPERSAND = "&";

	public static final String APOSTROPHE = "'";

	public static final String ASTERISK = "*";

	public static final String AT_SIGN = "@";

	public static final String CARRIAGE_RETURN = "\r";

	public static final String CLOSED_BRACKET = ")";

	public static final String CLOSED_CURLY_BRACKET = "}";

	public static final String COLON = ":";

	public static final String COMMA = ",";

	public static final String DOT = ".";

	public static final String EMPTY_STRING = "";

	public static final String EQUAL_SIGN = "=";

	public static final String EXCLAMATION_MARK = "!";

	public static final String FALSE = "false";

	public static final String HTML_EXTENSION = "html";

	public static final String MINUS = "-";

	public static final String NEWLINE = "\n";

	public static final String NON_BRAKING_SPACE = "\u00A0";

	public static final String NOT_APPLICABLE = "N/A";

	public static final String OBFUSCATED_STRING = "*****";

	public static final String OPENED_BRACKET = "(";

	public static final String OPENED_CURLY_BRACKET = "{";

	public static final String PERCENTAGE_MARK = "%";

	public static final String PIPE = "|";

	/**
	 * Built with %n, so it holds the running platform's line separator rather than a fixed "\n".
	 */
	public static final String PLATFORM_NEWLINE = String.format("%n");

	public static final String PLUS = "+";

	public static final String QUESTION_MARK = "?";

	public static final String REPORT_EXTENSION = "rpt";

	public static final String SEMICOLON = ";";

	public static final String SLASH = "/";

	public static final String SPACE = " ";

	public static final String TAB = "\t";

	public static final String TRUE = "true";

	public static final String UI_NEWLINE = "<br/>";

	public static final String UNDERLINE = "_";

	/**
	 * Matches runs of newlines, carriage returns and tabs; plain spaces are not included.
	 */
	private static final String EXTRA_LINES_AND_SPACES = "[\n\r\t]+";

	private StringUtils() {
		throw new IllegalStateException("Utility class");
	}

	public static int checkSum(String string) {
		int sum = 0;
		// Sum of the UTF-8 bytes of the string
		byte[] bytes = string.getBytes(StandardCharsets.UTF_8);

		for (byte b : bytes) {
			// Bytes are signed, so non-ASCII characters subtract: "ab" gives 97 + 98 = 195, while
			// "é" (UTF-8 0xC3 0xA9) gives -61 + -87 = -148.
			sum += b;
		}

		return sum;
	}

	public static boolean isBlank(String value) {
		// trim strips only characters up to U+0020, so a string made of NON_BRAKING_SPACE is not
		// blank.
		return value != null ? isEmpty(value.trim()) : true;
	}

	public static boolean isEmpty(FileNameString fileName) {
		return (fileName == null) || fileName.toString().isEmpty();
	}

	public static boolean isEmpty(String string) {
		return string == null || string.isEmpty();
	}

	public static boolean isEquals(String string1, String string2) {
		boolean result;

		if (string1 == null) {
			result = string2 == null;
		} else {
			result = string1.equals(string2);
		}

		return result;
	}

	/**
	 * Unlike isEquals, this treats null and "" as equal; "a" and null still differ.
	 */
	public static boolean isEquivalent(String string1, String string2) {
		boolean result;

		if (isEmpty(string1)) {
			result = isEmpty(string2);
		} else {
			result = string1.equals(string2);
		}

		return result;
	}

	public static boolean isNotBlank(String value) {
		return !isBlank(value);
	}

	public static boolean isNotEmpty(FileNameString fileName) {
		return !isEmpty(fileName);
	}

	public static boolean isNotEmpty(String string) {
		return !isEmpty(string);
	}

	public static String join(Collection<String> strings, String delimiter) {
		if ((strings == null) || strings.isEmpty()) {
			return StringUtils.EMPTY_STRING;
		}

		StringBuilder builder = new StringBuilder();
		boolean firstElementAdded = false;

		for (String nextElement : strings) {
			// Null and empty elements are skipped along with their delimiter, e.g. ["a", "", "b"]
			// with "," gives "a,b".
			if (StringUtils.isNotEmpty(nextElement)) {
				if (!firstElementAdded) {
					firstElementAdded = true;
				} else {
					builder.append(delimiter);
				}

				builder.append(nextElement);
			}
		}

		return builder.toString();
	}

	public static String reduceWhitespaces(String text) {
		// Matches are removed rather than replaced by a space, so "a\n\tb" becomes "ab" while "a
		// b" stays unchanged.
		return text.replaceAll(EXTRA_LINES_AND_SPACES, StringUtils.EMPTY_STRING);
	}

	public static List<String> split(String string, String delimiter) {
		if (isEmpty(string)) {
			return new ArrayList<>();
		}
		// The delimiter is a regular expression, and trailing empty parts are dropped: "a,b,,"
		// gives [a, b]. The returned list is fixed-size, unlike the empty ArrayList returned
		// above.
		return Arrays.asList(string.split(delimiter));
	}

}
