package org.brarimex.editor.autosuggest.impl;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.brarimex.editor.autosuggest.services.AutoSuggestionType;
import org.brarimex.editor.autosuggest.services.CurrencySymbols;
import org.brarimex.editor.autosuggest.services.SuggestionData;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.preferences.services.items.EditorLayoutConfigurationItem;
import org.brarimex.editor.preferences.services.items.GroupingSeparator;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.foundation.locale.Locale;

/**
 * Provides autosuggestions for numbers found in the source text, converted
 * from the source locale format to the target locale format.
 */
class NumberSuggestionProvider {

	/**
	 * Numbers with exactly this many digits get the special four-digit grouping rules when custom
	 * separators are active.
	 */
	private static final int MAX_NUM_OF_DIGITS_WITHOUT_GROUPING = 4;

	// Utility class
	private NumberSuggestionProvider() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Scans the source for numbers in the source locale and suggests each one both as found and as
	 * formatted for the target locale.
	 */
	public static Set<SuggestionData> getSuggestions(String source, BlProject blProject) {

		Locale sourceLocale = blProject.getSourceLanguage();
		Locale targetLocale = blProject.getTargetLanguage();

		EditorLayoutConfigurationItem editorLayoutConfigItem = blProject.getMlProject().getProjectConfigurationItem(EditorLayoutConfigurationItem.class);

		Set<SuggestionData> results = new HashSet<>();

		DecimalFormat inputFormatter = (DecimalFormat) NumberFormat.getNumberInstance(sourceLocale.getJdkLocale());
		// Parsing to BigDecimal keeps every fraction digit of the source text without double
		// rounding.
		inputFormatter.setParseBigDecimal(true);

		DecimalFormat outputFormatter = (DecimalFormat) NumberFormat.getNumberInstance(targetLocale.getJdkLocale());

		// check for user defined decimal separator and grouping separator
		if (editorLayoutConfigItem.isCustomLocalizedSeparators()) {
			// Only the output formatter gets the custom symbols; parsing always follows the source
			// locale.
			setDecimalFormatSymbols(editorLayoutConfigItem, outputFormatter);
		}

		boolean groupingUsed = outputFormatter.isGroupingUsed();
		int index = 0;
		int length = source.length();
		ParsePosition parsePosition = new ParsePosition(index);
		int numberOrdinal = 1;
		while (index < length) {
			Number number = inputFormatter.parse(source, parsePosition);
			// An error at the current index means no number starts here, so scanning moves on by
			// one character.
			if (parsePosition.getErrorIndex() == index) {
				index++;
				parsePosition.setIndex(index);
				continue;
			}
			// parsedText is a number form the source string that is a candidate for autocomplete
			String parsedText = source.substring(index, parsePosition.getIndex());


			if (editorLayoutConfigItem.isCustomLocalizedSeparators()) {
				// Derived from the integer part. For example, 1001 gives log10 ≈ 3.0004, so 4
				// digits. Values below 1 give zero or fewer digits and never match.
				int numberOfDigits = (int) Math.log10(number.doubleValue()) + 1;
				outputFormatter.setGroupingUsed(groupingUsed);
						// Check if we need grouping separator for on / off for 4-digit numbers
				if (numberOfDigits == MAX_NUM_OF_DIGITS_WITHOUT_GROUPING) {
					// If group separator would be a blank
					// and auto-complete option for 4-digit group separation has been selected,
					// the grouping separators should be set to false
					// so that no reverse transformation from e.g. 1001 to 1 001
					if (editorLayoutConfigItem.isAutoCompleteGroupFourDigitNumbers() && editorLayoutConfigItem.getAutoCompleteGroupSeparator().equals(GroupingSeparator.BLANK)) {
						// Grouping is turned off on the shared formatter for this number only.
						outputFormatter.setGroupingUsed(false);
					} else {
						outputFormatter.setGroupingUsed(editorLayoutConfigItem.isAutoCompleteGroupFourDigitNumbers());
					}
				}
			}

			int numberOfFractionDigits = findNumberOfFractionDigits(parsedText, inputFormatter);
			// Keeps trailing zeros from the source. For example, "2.50" has 2 fraction digits, so
			// the output shows 2 decimals, not "2.5".
			outputFormatter.setMinimumFractionDigits(numberOfFractionDigits);
			String convertedValue = outputFormatter.format(number);

			// Formatted values of a single character are not suggested, and they do not advance
			// the ordinal.
			if (StringUtils.isNotEmpty(convertedValue) && convertedValue.length() > 1) {

				// suggestedValue is number from the suggestion list fromLocale localized source locale to target locale
				SuggestionData converted = SuggestionData.getSuggesionDataForNumberSuggestions(
						convertedValue,
						convertedValue,
						AutoSuggestionType.SOURCE,
						targetLocale,
						numberOrdinal,
						targetLocale);
				results.add(converted);

				// suggestedValue is number from the suggestion list fromLocale localized source locale to source locale.
				SuggestionData original = SuggestionData.getSuggesionDataForNumberSuggestions(parsedText,
						convertedValue,
						AutoSuggestionType.SOURCE,
						sourceLocale,
						numberOrdinal,
						targetLocale);
				results.add(original);

				Collection<SuggestionData> additionalSuggestions = createAdditionalSuggestions(source,
						parsedText,
						convertedValue,
						index,
						parsePosition.getIndex());
				results.addAll(additionalSuggestions);
				numberOrdinal++;
			}
			// Continues the scan directly after the parsed number.
			index = parsePosition.getIndex();
			parsePosition.setIndex(index);
		}

		return results;
	}

	/**
	 * Adds currency-decorated variants when a currency symbol directly precedes or follows the
	 * number. The symbol is tried on both sides of the converted value.
	 */
	private static Collection<SuggestionData> createAdditionalSuggestions(String text,
			String parsedText,
			String convertedValue,
			int index,
			int end) {
		int length = text.length();
		Collection<SuggestionData> results = new HashSet<>();

		if (index > 0) {
			Character c = text.charAt(index - 1);
			if (CurrencySymbols.isValid(c)) {
				results.add(new SuggestionData(parsedText, c + convertedValue, AutoSuggestionType.SOURCE));
				results.add(new SuggestionData(c + convertedValue, c + convertedValue, AutoSuggestionType.SOURCE));
				results.add(new SuggestionData(parsedText, convertedValue + c, AutoSuggestionType.SOURCE));
				results.add(new SuggestionData(convertedValue + c, convertedValue + c, AutoSuggestionType.SOURCE));
			}
		}

		if (end < length) {
			Character c = text.charAt(end);
			if (CurrencySymbols.isValid(c)) {
				results.add(new SuggestionData(parsedText, c + convertedValue, AutoSuggestionType.SOURCE));
				results.add(new SuggestionData(c + convertedValue, c + convertedValue, AutoSuggestionType.SOURCE));
				results.add(new SuggestionData(parsedText, convertedValue + c, AutoSuggestionType.SOURCE));
				results.add(new SuggestionData(convertedValue + c, convertedValue + c, AutoSuggestionType.SOURCE));
			}
		}

		return results;
	}

	/**
	 * finds number of digits after the decimal separator
	 *
	 * @param parsedText
	 * @param formatter
	 * @return the number of digits after the decimal separator
	 */
	private static int findNumberOfFractionDigits(String parsedText, DecimalFormat formatter) {
		if (StringUtils.isEmpty(parsedText)) {
			return 0;
		}
		int len = parsedText.length();

		int index = len - 1;
		char decimalSeparator = formatter.getDecimalFormatSymbols().getDecimalSeparator();

		for (; index >= 0; index--) {
			if (parsedText.charAt(index) == decimalSeparator) {
				break;
			}
		}

		// Returns 0 when no separator is found, and also when the separator is the first
		// character.
		if (index <= 0) {
			return 0;
		}

		// Example: "1,25" with a comma separator has the separator at index 1, so 4 - 1 - 1 = 2
		// fraction digits.
		return len - index - 1;
	}

	/**
	 * sets custom decimal format symbols
	 *
	 * @param editorLayoutConfigItem
	 * @param outputFormatter
	 */
	private static void setDecimalFormatSymbols(EditorLayoutConfigurationItem editorLayoutConfigItem,
			DecimalFormat outputFormatter) {
		// New symbols start from the default locale, so any symbol not set here comes from there,
		// not from the target locale.
		DecimalFormatSymbols userSymbols = new DecimalFormatSymbols();
		userSymbols.setDecimalSeparator(editorLayoutConfigItem.getAutoCompleteDecimalSeparator().getValue());

		GroupingSeparator groupSeparator = editorLayoutConfigItem.getAutoCompleteGroupSeparator();

		// A blank separator has no grouping character, so grouping is turned off instead.
		if (groupSeparator != GroupingSeparator.BLANK) {
			userSymbols.setGroupingSeparator(groupSeparator.getValue());
		}
		else {
			outputFormatter.setGroupingUsed(false);
		}
		outputFormatter.setDecimalFormatSymbols(userSymbols);
	}
}
