/*
 * Represents one suggestion entry: the typed and suggested text, its source type, and a display
 * string derived from them. Number suggestions also carry a locale, an ordinal and a target
 * locale. Equality and hashing use only the text and type fields, while the natural ordering is
 * driven by the locale data and falls back to the suggested text when neither side has a locale.
 */
package org.brarimex.editor.autosuggest.services;

import org.brarimex.foundation.locale.Locale;

public class SuggestionData implements Comparable<SuggestionData> {

	private String _displayText;
	private AutoSuggestionType _suggestionType;
	private String _suggestedText;
	private String _typedText;
	
	// Following fields are used when we process number suggestions with locale-ordinals
	private Locale _locale;
	private int _numberOrdinal;
	private Locale _targetLocale;

	/**
	 * The display text is computed once, here, from the other three values; none of them has a
	 * setter, so the display text stays consistent with them.
	 */
	public SuggestionData(String suggestedText, String typedText,
			AutoSuggestionType suggestionType) {
		this._typedText = typedText;
		this._suggestionType = suggestionType;
		this._suggestedText = suggestedText;
		this._displayText = createDisplayText(this._typedText,
				this._suggestedText, this._suggestionType);
	}

	/**
	 * Builds a plain entry and then attaches the locale, ordinal and target locale, which only
	 * compareTo reads.
	 */
	public static SuggestionData getSuggesionDataForNumberSuggestions(
			String suggestedText, String typedText,
			AutoSuggestionType suggestionType, Locale locale, int numberOrdinal, Locale targetLocale) {

		SuggestionData numberSuggestion = new SuggestionData(suggestedText,
				typedText, suggestionType);
		numberSuggestion.setLocale(locale);
		numberSuggestion.setNumberOrdinal(numberOrdinal);
		numberSuggestion.setTargetLocale(targetLocale);
		return numberSuggestion;
	}

	/**
	 * Entries with a locale sort before entries without one. Two entries without a locale are
	 * ordered by suggested text. Otherwise the ordinals decide, except that between different
	 * locales an entry whose locale is its own target comes first; for example, ordinal 5 with
	 * locale equal to target sorts before ordinal 1 whose locale differs from its target.
	 */
	@Override
	public int compareTo(SuggestionData numberSugestion) {

		if (this.getLocale() == null && numberSugestion.getLocale() != null) {
			return 1;
		}
		if (this.getLocale() != null && numberSugestion.getLocale() == null) {
			return -1;
		}
		if (this.getLocale() == null && numberSugestion.getLocale() == null) {
			return getSuggestedText().compareTo(numberSugestion.getSuggestedText());
		}

		// Locales are compared by reference, so equal but distinct Locale instances take the
		// different-locale branch.
		if (this.getLocale() == numberSugestion.getLocale()) {
			// For the same locale, order is by ordinal; equal ordinals compare as equal.
			return Integer.compare(this.getNumberOrdinal(), numberSugestion.getNumberOrdinal());
		} else {
			boolean thisOwnTarget = this.getLocale() == this.getTargetLocale();
			boolean otherOwnTarget = numberSugestion.getLocale() == numberSugestion.getTargetLocale();
			if (thisOwnTarget != otherOwnTarget) {
				return thisOwnTarget ? -1 : 1;
			}
			return Integer.compare(this.getNumberOrdinal(), numberSugestion.getNumberOrdinal());
		}
	}

	/**
	 * Locale, ordinal and target locale are ignored here, so number suggestions that differ only
	 * in those fields are equal and collapse to a single element in a hash set.
	 */
	@Override
    public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		SuggestionData other = (SuggestionData) obj;
		if (_suggestedText == null) {
			if (other._suggestedText != null) {
				return false;
			}
		} else if (!_suggestedText.equals(other._suggestedText)) {
			return false;
		}
		if (_displayText == null) {
			if (other._displayText != null) {
				return false;
			}
		} else if (!_displayText.equals(other._displayText)) {
			return false;
		}
		if (_suggestionType != other._suggestionType) {
			return false;
		}
		if (_typedText == null) {
			if (other._typedText != null) {
				return false;
			}
		} else if (!_typedText.equals(other._typedText)) {
			return false;
		}
		return true;
	}

	public String getDisplayText() {
		return _displayText;
	}

	public String getSuggestedText() {
		return _suggestedText;
	}

	public AutoSuggestionType getSuggestionType() {
		return _suggestionType;
	}

	public String getTypedText() {
		return _typedText;
	}

	/**
	 * Hashes exactly the four fields that equals compares, which keeps the two methods consistent.
	 */
	@Override
    public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((_suggestedText == null) ? 0 : _suggestedText.hashCode());
		result = prime * result
				+ ((_displayText == null) ? 0 : _displayText.hashCode());
		result = prime * result
				+ ((_suggestionType == null) ? 0 : _suggestionType.hashCode());
		result = prime * result
				+ ((_typedText == null) ? 0 : _typedText.hashCode());
		return result;
	}

	/**
	 * Glossary entries show the typed and suggested text joined by an arrow; for example, typed
	 * "hou" and suggested "house" give "hou->house". Every other type shows the suggested text
	 * alone.
	 */
	private String createDisplayText(String typedText, String suggestedText,
			AutoSuggestionType suggestionType) {
		if (AutoSuggestionType.GLOSSARY == suggestionType) {
			return typedText + "->" + suggestedText;
		} else {
			return suggestedText;
		}
	}

	public Locale getLocale() {
		return _locale;
	}

	public void setLocale(Locale locale) {
		this._locale = locale;
	}

	public int getNumberOrdinal() {
		return _numberOrdinal;
	}

	public void setNumberOrdinal(int numberOrdinal) {
		this._numberOrdinal = numberOrdinal;
	}

	public Locale getTargetLocale() {
		return _targetLocale;
	}

	public void setTargetLocale(Locale targetLocale) {
		this._targetLocale = targetLocale;
	}
	
	
}
