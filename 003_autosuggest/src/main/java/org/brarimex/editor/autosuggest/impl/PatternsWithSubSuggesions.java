package org.brarimex.editor.autosuggest.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brarimex.editor.autosuggest.services.AutoSuggestionType;
import org.brarimex.editor.autosuggest.services.SuggestionData;

/**
 * Finds code-like tokens in the source and suggests shorter prefixes of them.
 */
public class PatternsWithSubSuggesions {

	private static Map<String, Pattern> _reqex = new HashMap<>();

	/**
	 * Matches the longest prefix that precedes a final separator-plus-alphanumeric tail, an
	 * ordinal "th" tail, or an "x" dimension tail.
	 */
	private static final Pattern REGEX_SUBSUGGESTIONS = Pattern.compile(
			// AUTOSUGGEST one or more alphanumeric, hyphen, plus, underscore, period,
			// comma, colon, whitespace or paren characters at the start
			"^[\\p{Alnum}-\\+_\\.,:\\s()]+"
					/*
					 * followed by any one of the following patterns
					 **/
					+ "((?="
					// hyphen, equals, plus, underscore, period, comma, colon or whitespace
					// followed by alphanumeric characters to the end of the string
					+ "[-=\\+_\\.,:\\s][\\p{Alnum}]+\\Z)"
					// or a position in the string preceded by digits at the start of
					// the string followed by the string 'th' to the end
					+ "|((?<=^[\\p{Digit}]+)(?=th\\Z))"
					// or a position in the string preceded by a digit followed by the letter 'x' or
					// 'X' 
					// followed by alphanumeric characters to the end of the string
					+ "|((?<=\\p{Digit})(?=[x|X][\\p{Alnum}]+\\Z))"
					// or a position in the string preceded by any alphanumeric character followed by
					// the letter 'x' or 'X' 
					// followed by digits to the end of the string
					+ "|((?<=\\p{Alnum})(?=[x|X][\\p{Digit}]+\\Z)))",
			Pattern.UNICODE_CHARACTER_CLASS);

	private static final Pattern REGEX1 = Pattern.compile(
			// AUTOSUGGEST
			// Starts at the beginning of the string or after whitespace, unless followed by
			// one of the excluded sign characters, or directly after one of those sign characters;
			// then any number of lowercase or uppercase letters or digits followed by
			// one or more uppercase letter, digit or punctuation characters
			// followed by any number of letters, digits or punctuation characters,
			// ending with an alphanumeric character
			"((^(?![\\+\\-\\u00b1~#=\\p{Sc}\\/\\(\\)]))|((?<=[\\s])(?![\\+\\-\\u00b1~#=\\p{Sc}\\/\\(\\)]))|(?<=[\\+\\-\\u00b1~#=\\p{Sc}\\/]))[\\p{javaLowerCase}\\p{javaUpperCase}\\p{Digit}]*[\\p{javaUpperCase}\\p{Digit}[!\\\\\"#%&'()*\\+,-\\./:;<=>?@\\[\\]^_`{|}~\\u2019]]+[\\p{javaLowerCase}\\p{javaUpperCase}\\p{Digit}[!\\\\\"#%&'\\(\\)\\*\\+,-\\./:;<=>?@\\[\\]^_`{|}~\\u2019]]*(?<=[\\p{Alnum}])",
			Pattern.UNICODE_CHARACTER_CLASS);


	/* private constructor to prevent instantiation */
	private PatternsWithSubSuggesions() {
		throw new IllegalStateException("Utility class");
	}

	static {
		setReqex(putAllRegex());
	}

	private static Map<String, Pattern> getReqex() {
		return _reqex;
	}

	public static Set<SuggestionData> getSuggestions(String source) {
		Set<SuggestionData> autoSuggestion = new HashSet<>();
		for (Pattern pattern : getReqex().values()) {
			String text = source;
			// These matches use no timeout, unlike PatternsWithSubGrouping.
			while (text != null) {
				Matcher matcher = pattern.matcher(text);
				if (matcher.find()){
					String match = matcher.group(0);
					SuggestionData suggestionData = new SuggestionData(match, match, AutoSuggestionType.SOURCE);
					autoSuggestion.add(suggestionData);
					text = text.substring(matcher.end());
				} else {
					text = null;
				}
			}
		}

		if (!autoSuggestion.isEmpty()) {
			Set<SuggestionData> subSuggestions = new HashSet<>();
			for (SuggestionData suggestionData : autoSuggestion) {
				subSuggestions.addAll(getSubSuggestions(suggestionData));
			}
			autoSuggestion.addAll(subSuggestions);
		}

		return autoSuggestion;
	}


	private static Set<SuggestionData> getSubSuggestions(SuggestionData suggestionData) {
		String suggestion = suggestionData.getSuggestedText();
		Set<SuggestionData> subSuggestions = new HashSet<>();
		Matcher matcher = REGEX_SUBSUGGESTIONS.matcher(suggestion);
		// Each match is trimmed again, so "A-B-C" yields "A-B" and then "A". The loop ends when no
		// such tail is left.
		while (matcher.find()) {
			String match = matcher.group(0);
			subSuggestions.add(new SuggestionData(match, match, AutoSuggestionType.SOURCE));
			suggestion = match;
			matcher = REGEX_SUBSUGGESTIONS.matcher(suggestion);
		}
		return subSuggestions;
	}

	private static Map<String, Pattern> putAllRegex() {
		Map<String, Pattern> map = new HashMap<>();
		map.put("REGEX1", REGEX1);
		return map;
	}

	private static void setReqex(Map<String, Pattern> reqex) {
		_reqex = reqex;
	}

}
