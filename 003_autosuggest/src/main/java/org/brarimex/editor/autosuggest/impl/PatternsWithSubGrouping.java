/*
 * Finds runs of two or more whitespace-separated tokens in source text, where each token contains
 * a capital, digit, punctuation or symbol character, and adds every consecutive grouping of those
 * tokens as a further suggestion. getSuggestions runs each registered pattern through
 * provideSuggestionsData, which scans with a time-limited matcher. It then passes each match to
 * getGroupedSuggestions, which re-applies the same pattern to split the match into tokens. The
 * pattern map is built once in the static initializer and only read afterwards.
 */
package org.brarimex.editor.autosuggest.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brarimex.editor.autosuggest.services.AutoSuggestionType;
import org.brarimex.editor.autosuggest.services.SuggestionData;
import org.brarimex.editor.commons.utils.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PatternsWithSubGrouping {

	/**
	 * Holds the patterns that getSuggestions iterates; the static initializer replaces it with a
	 * map containing only REGEX1 under the key "REGEX1".
	 */
	private static Map<String, Pattern> _reqex = new HashMap<>();
	/**
	 * Passed together with REGEX_TIMEOUT to RegularExpressionUtils.createInterruptibleMatcher at
	 * each scan step.
	 */
	private static final int CHECK_INTERVAL = 10;
	private static final Logger LOG = LoggerFactory.getLogger(PatternsWithSubGrouping.class);
	// Matching timeout in milliseconds
	private static final int REGEX_TIMEOUT = 2000;

	/**
	 * 1st Regex for areas with subgrouping
	 */
	private static final Pattern REGEX1 = Pattern.compile(
			// AUTOSUGGEST start of the source string or preceded by whitespace
			"((^|(?<=\\s))([\\s]*[\\p{Alnum}\\p{Punct}\\p{S}\\p{Sc}]*[\\p{Upper}\\p{Digit}\\p{Punct}\\p{S}\\p{Sc}]+[\\p{Alnum}\\p{Punct}\\p{S}\\p{Sc}]*))"
					/*
					 * First alpha-numeric or punctuation or symbol or currency character sequence
					 * containing a capital, digit, punctuation or symbol character.
					 **/
					+ "((?<![.?!,\\)\\u201d>])[\\s]+[\\p{Alnum}\\p{Punct}\\p{S}\\p{Sc}]*[\\p{Upper}\\p{Digit}\\p{Punct}\\p{S}\\p{Sc}]+[\\p{Alnum}\\p{Punct}\\p{S}\\p{Sc}]*)+"
					/*
					 * Trailing whitespace followed by alpha-numeric or punctuation or symbol or
					 * currency character sequences containing a capital, digit, punctuation or symbol character.
					 **/
					+ "(?<![.?!,\\)\\u201d>])((?=[\\s\\.\\?\\!,])|(\\Z))",
			Pattern.UNICODE_CHARACTER_CLASS);

	static {
		// This block must come after REGEX1 is assigned, because static initializers run in
		// textual order; placed above the REGEX1 field, it would put a null pattern into the map.
		setReqex(putAllRegex());
	}

	/* private constructor to prevent instantiation */
	private PatternsWithSubGrouping() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Returns the pattern matches found in the source together with their grouped sub-suggestions.
	 */
	public static Set<SuggestionData> getSuggestions(String source) {

		Set<SuggestionData> autoSuggestion = new HashSet<>();
		for (Pattern pattern : getReqex().values()) {
			Set<SuggestionData> singlePatternSuggestions = provideSuggestionsData(source, pattern);
			if (!singlePatternSuggestions.isEmpty()) {
				autoSuggestion.addAll(singlePatternSuggestions);
				// add grouping suggestions
				for (SuggestionData suggestionData : singlePatternSuggestions) {
					// Grouping reuses the pattern that produced the match, so the tokens are split
					// by the same rule that found them.
					Set<SuggestionData> subSuggestions = getGroupedSuggestions(suggestionData, pattern);
					autoSuggestion.addAll(subSuggestions);
				}
			}
		}

		return autoSuggestion;
	}

	/**
	 * Splits the suggestion into single parts and builds all consecutive groupings of them.
	 */
	private static Set<SuggestionData> getGroupedSuggestions(SuggestionData suggestionData, Pattern pattern) {
		String suggestion = suggestionData.getSuggestedText();
		ArrayList<String> groupedSuggestions = new ArrayList<>();
		ArrayList<String> singleSuggestions = new ArrayList<>();
		Matcher matcher = pattern.matcher(suggestion);
		// Each round takes group 1, the first token of the run, cuts the text just past it and
		// matches again. A remainder holding a single token no longer matches, since the pattern
		// needs at least two. For "ABC DEF GHI" this collects "ABC" and " DEF" and leaves " GHI".
		while (matcher.find()) {
			String match = matcher.group(1);
			if (match == null) {
				break;
			}
			singleSuggestions.add(match);
			suggestion = suggestion.substring(suggestion.indexOf(match) + match.length());
			matcher = pattern.matcher(suggestion);
		}
		// The leftover last token is kept only when at least one token was split off before it.
		if (StringUtils.isNotEmpty(suggestion) && !singleSuggestions.isEmpty()) {
			singleSuggestions.add(suggestion);
		}

		if (!singleSuggestions.isEmpty()) {
			// For each start token except the last, leading spaces are stripped and the token is
			// extended one token at a time. With ["ABC", " DEF", " GHI"] this gives ABC, ABC DEF,
			// ABC DEF GHI, DEF and DEF GHI; the last token never stands alone.
			for (int i = 0; i < singleSuggestions.size() - 1; i++) {
				String firstOne = singleSuggestions.get(i);
				while (firstOne.startsWith(" ")) {
					firstOne = firstOne.substring(1);
				}
				groupedSuggestions.add(firstOne);
				for (int j = i + 1; j < singleSuggestions.size(); j++) {
					// Appends the next token, which keeps its leading whitespace, to the previous
					// grouping, so each grouping stays a space-separated run.
					groupedSuggestions.add(groupedSuggestions.get(groupedSuggestions.size() - 1) + singleSuggestions.get(j));
				}
			}
		}
		Set<SuggestionData> result = new HashSet<>();
		for (int index = 0; index < groupedSuggestions.size(); index++) {
			result.add(new SuggestionData(groupedSuggestions.get(index), groupedSuggestions.get(index), AutoSuggestionType.SOURCE));
		}
		return result;
	}

	private static Map<String, Pattern> getReqex() {
		return _reqex;
	}

	private static Set<SuggestionData> provideSuggestionsData(String source, Pattern pattern) {
		Set<SuggestionData> singlePatternSuggestions = new HashSet<>();
		String text = source;
		// Scans by cutting the text after each match and searching again, so the next match may
		// anchor at the start of the remainder.
		while (text != null) {
			try {
				Matcher matcher = RegularExpressionUtils.createInterruptibleMatcher(text, REGEX_TIMEOUT, pattern, CHECK_INTERVAL);
				if (matcher.find()) {
					String match = matcher.group(0);
					SuggestionData suggestionData = new SuggestionData(match, match, AutoSuggestionType.SOURCE);
					singlePatternSuggestions.add(suggestionData);
					text = text.substring(matcher.end());
				} else {
					text = null;
				}
			} catch (Exception e) {
				LOG.error(e.getLocalizedMessage(), e.getCause());
				text = null;
			}
		}
		return singlePatternSuggestions;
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
