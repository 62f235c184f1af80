/*
 * Holds the default punctuation strings that PunctuationConfiguration copies into each new
 * instance; the private constructor keeps the class from being instantiated.
 */
package org.brarimex.editor.xliff.services.punctuations;

public class DefaultPunctuationMarks {

	private DefaultPunctuationMarks() {

	}

	public static final String COLON = ":";

	public static final String COMMA = ",";

	/**
	 * DASH, HYPHEN and SLASH are written as Unicode escapes, so they are not the ASCII '-' and '/'
	 * characters and compare unequal to them.
	 */
	public static final String DASH = "\u2013";

	public static final String DOLLAR = "$";

	public static final String DOUBLE_CLOSING_QUOTE = "\u201d";

	public static final String DOUBLE_OPENING_QUOTE = "\u201c";

	public static final String ELLIPSIS = "\u2026";

	public static final String EURO = "\u20ac";

	public static final String EXCLAMATION = "!";

	/**
	 * Same string as EXCLAMATION; QUESTION_WS likewise equals QUESTION.
	 */
	public static final String EXCLAMATION_WS = "!";

	public static final String FULL_STOP = ".";

	public static final String HASHTAG = "#";

	public static final String HYPHEN = "\u2010";

	public static final String PERCENTAGE = "%";

	public static final String QUESTION = "?";

	public static final String QUESTION_WS = "?";

	public static final String SEMICOLON = ";";

	public static final String SINGLE_CLOSING_QUOTE = "\u2019";

	public static final String SINGLE_OPENING_QUOTE = "\u2018";

	public static final String SLASH = "\u2044";
}
