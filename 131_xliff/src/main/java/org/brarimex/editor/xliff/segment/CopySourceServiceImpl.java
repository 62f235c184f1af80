/*
 * Builds the initial target content for a segment from its source, as chosen by a copy-source
 * option. Plain options copy text, placeables, or both in one pass over the source text holders.
 * Glossary options go further. They map the source into character-offset-keyed text parts,
 * placeables and term hits, merge these by walking every offset, and then replay the merged order
 * into a content builder. In that replay, glossary suggestions replace or follow the words they
 * match. Number conversion between the source and target locale formats is applied to copied
 * source text when the layout settings enable it. The glossary service reference is injected and
 * read through synchronized accessors.
 */
package org.brarimex.editor.xliff.segment;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.autosuggest.services.CurrencySymbols;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.glossary.services.GlossaryOptionsConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.preferences.services.items.EditorLayoutConfigurationItem;
import org.brarimex.editor.preferences.services.items.GroupingSeparator;
import org.brarimex.editor.xliff.services.CopySourceService;
import org.brarimex.editor.xliff.services.CopySourceServiceType;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterException;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.placeables.PlaceableTagName;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContent;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContentType;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.differences.Range;
import org.brarimex.foundation3.xliff.model.AbstractXliffContent;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSource;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.foundation3.xliff.placeables.XliffTranslatableContentBuilder;
import org.brarimex.foundation3.xliff.placeables.XliffTranslatableContentException;
import org.brarimex.tm3.api.glossary.SegmentTermHit;
import org.brarimex.tm3.api.glossary.Term;

public class CopySourceServiceImpl implements CopySourceService {

	/**
	 * One entry of the merged output order. Position is the character offset used as the key into
	 * whichever map segmentPartType selects: placeables, textParts, termsData or textRests.
	 */
	private class SegmentPart {
		private Integer position;
		private SegmentPartType segmentPartType;
	}

	/**
	 * TEXT_REST marks text stored in textRests: the remainder of a word after a replaced term, or
	 * the hyphen pieces that follow it.
	 */
	private static enum SegmentPartType {
		PLACEABLE, TERM, TEXT, TEXT_REST
	}

	/**
	 * termSourceLength is how many source characters the first hit at an offset covers;
	 * termSuggestions is the joined target text emitted for it.
	 */
	private class TermData {
		private int termSourceLength;
		private String termSuggestions;
	}

	/**
	 * Numbers with exactly this many integer digits get their grouping decided by the autocomplete
	 * settings rather than the locale default.
	 */
	private static final int MAX_NUM_OF_DIGITS_WITHOUT_GROUPING = 4;

	/**
	 * Escaped because String.split takes a regular expression, in which a bare parenthesis is a
	 * group opener.
	 */
	private static final String OPEN_BRACKET = "\\(";

	private static final String SPACE = " ";

	private GlossaryService _glossaryService;

	/**
	 * Returns null for any option not listed in the switch, so callers must handle a missing
	 * result.
	 */
	@Override
	public TranslatableContent getTranslatableContent(GlossaryProjectConfigurationItem glossaryItem,
			GlossaryOptionsConfigurationItem optionsItem, CopySourceServiceType copySourceOption, XliffSegment segment,
			EditorLayoutConfigurationItem editorLayoutConfigItem) {
		XliffSource source = segment.getSource();
		XliffTarget target = segment.getTarget();
		Locale sourceLocale = segment.getSourceLocale();
		Locale targetLocale = segment.getTargetLocale();
		TranslatableContent translatableContent = null;

		switch (copySourceOption) {

		case TEXT_PLAC:
		case TEXT:
		case PLAC:
			translatableContent = simpleCopying(source, target, copySourceOption, sourceLocale, targetLocale,
					editorLayoutConfigItem);
			break;
		case TEXT_PLAC_TERM_REPL:
		case TEXT_PLAC_TERM_INCL:
		case TEXT_TERM_REPL:
		case TEXT_TERM_INCL:
			translatableContent = copyingIncludingTerms(glossaryItem, optionsItem, copySourceOption, segment,
					sourceLocale, targetLocale, editorLayoutConfigItem);
			break;
		default:
			break;
		}

		return translatableContent;
	}

	/**
	 * Synchronized together with getGlossaryService so reads and writes of the reference share one
	 * monitor.
	 */
	public synchronized void setGlossaryService(GlossaryService glossaryService) {
		_glossaryService = glossaryService;
	}

	/**
	 * Placeables take no width, so the returned index equals the one passed in and the following
	 * text keeps the same offset. Several placeables at one offset keep their input order.
	 */
	private Integer addPlaceable(Map<Integer, List<TypedPlaceable>> placeables, Integer placeableIndex,
			TypedPlaceable placeable) {
		List<TypedPlaceable> placeablesAtSamePosition = placeables.computeIfAbsent(placeableIndex,
				k -> new ArrayList<>());
		placeablesAtSamePosition.add(placeable);
		return placeableIndex;
	}

	/**
	 * Splits text into word, space and "(" entries keyed by their offset and returns the offset
	 * after the text. For example, "ab (cd) e" from 0 gives 0:"ab", 2:" ", 3:"(", 4:"cd)", 7:" ",
	 * 8:"e" and returns 9, so keys line up with the term hit offsets.
	 */
	private Integer addTextParts(Map<Integer, String> textParts, Integer initialTextIndex, String text) {
		String[] textSegmentParts = text.split(SPACE);
		int i = 1;
		int numberOfSegParts = textSegmentParts.length;
		for (String textSegmentPart : textSegmentParts) {
			boolean isTheLast = i++ == numberOfSegParts;
			if (isTheLast) {
				// The last piece is stored whole, with no "(" split and no space after it, because
				// split drops trailing empty strings; a trailing space is restored below.
				textParts.put(initialTextIndex, textSegmentPart);
				initialTextIndex += textSegmentPart.length();
			} else {
				// An empty non-last piece comes from a leading or doubled space and stands for one
				// space character.
				if ("".equals(textSegmentPart)) {
					textSegmentPart = SPACE;
					textParts.put(initialTextIndex, textSegmentPart);
					initialTextIndex += textSegmentPart.length();
				} else {
					// The -1 limit keeps empty strings, so a word starting or ending with "("
					// still yields the bracket entries between them.
					String[] wordParts = textSegmentPart.split(OPEN_BRACKET, -1);

					for (int j = 0; j < wordParts.length; j++) {
						if (j > 0) {
							textParts.put(initialTextIndex, "(");
							initialTextIndex++;
						}
						if (!"".equals(wordParts[j])) {
							textParts.put(initialTextIndex, wordParts[j]);
							initialTextIndex += wordParts[j].length();
						}
					}
					textParts.put(initialTextIndex, SPACE);
					initialTextIndex++;
				}
			}
		}
		// Re-adds the single trailing space that split(" ") discarded.
		if (text.endsWith(SPACE)) {
			textParts.put(initialTextIndex, SPACE);
			initialTextIndex++;
		}
		return initialTextIndex;
	}

	/**
	 * Scans the text for numbers in the source locale format and rewrites each one in the target
	 * format. For example, from German to English, "Preis 1.234,50 EUR" parses 1234.50 at offset
	 * 6, ending at 14, and becomes "Preis 1,234.50 EUR". Parts failing isConvertable, such as
	 * digits inside a word, are stepped over one character at a time.
	 */
	private String convertNumbersInText(String source, Locale sourceLocale, Locale targetLocale,
			EditorLayoutConfigurationItem editorLayoutConfigItem) {
		DecimalFormat inputFormatter = (DecimalFormat) NumberFormat.getNumberInstance(sourceLocale.getJdkLocale());
		// BigDecimal keeps the parsed digits exactly, avoiding double rounding before
		// reformatting.
		inputFormatter.setParseBigDecimal(true); // parse as BigDecimal

		DecimalFormat outputFormatter = (DecimalFormat) NumberFormat.getNumberInstance(targetLocale.getJdkLocale());
		if (editorLayoutConfigItem.isCustomLocalizedSeparators()) {
			setDecimalFormatSymbols(editorLayoutConfigItem, outputFormatter);
		}

		int index = 0;
		int length = source.length();

		ParsePosition parsePosition = new ParsePosition(index);
		while (index < length) {
			Number number = inputFormatter.parse(source, parsePosition);
			// DecimalFormat sets the error index to the start offset when nothing parses there, so
			// inequality means a number was read.
			if (parsePosition.getErrorIndex() != index
					&& isConvertable(source, index, parsePosition.getIndex(), length)) {
				String parsedText = source.substring(index, parsePosition.getIndex());
				if (number != null && editorLayoutConfigItem.isCustomLocalizedSeparators()) {
					// Counts integer digits; for example, 1234.5 gives floor(3.09)+1 = 4, so only
					// values from 1000 up to below 10000 reach the grouping choice.
					int numberOfDigits = (int) Math.log10(number.doubleValue()) + 1;
					if (numberOfDigits == CopySourceServiceImpl.MAX_NUM_OF_DIGITS_WITHOUT_GROUPING) {
						if (editorLayoutConfigItem.getAutoCompleteGroupSeparator().equals(GroupingSeparator.BLANK)) {
							outputFormatter.setGroupingUsed(false);
						} else {
							outputFormatter
									.setGroupingUsed(editorLayoutConfigItem.isAutoCompleteGroupFourDigitNumbers());
						}
					}
				}
				// Keeps the source's count of decimals, so "2,50" still shows two fraction digits
				// after formatting.
				int numberOfFractionDigits = findNumberOfFractionDigits(parsedText, inputFormatter);
				outputFormatter.setMinimumFractionDigits(numberOfFractionDigits);

				String convertedValue = outputFormatter.format(number);
				// Results of a single character are not substituted, so one-digit numbers stay
				// exactly as in the source.
				if (StringUtils.isNotEmpty(convertedValue) && convertedValue.length() > 1) {
					String beforeNumber = source.substring(0, index);
					String afterNumber = source.substring(parsePosition.getIndex());

					source = beforeNumber + convertedValue + afterNumber;
					length = source.length();
				}
				index = parsePosition.getIndex();
				parsePosition.setIndex(index);
			} else {
				// No convertible number starts here; try parsing from the next character.
				parsePosition.setIndex(++index);
			}
		}
		return source;
	}

	/**
	 * Requires a glossary service to be set, since getSegmentTerms calls it directly. The four
	 * maps built here are all keyed by character offset in the source, so they can be merged by
	 * position.
	 */
	private TranslatableContent copyingIncludingTerms(GlossaryProjectConfigurationItem glossaryItem,
			GlossaryOptionsConfigurationItem optionsItem, CopySourceServiceType copySourceOption, XliffSegment segment,
			Locale sourceLocale, Locale targetLocale, EditorLayoutConfigurationItem editorLayoutConfigItem) {
		XliffTranslatableContentBuilder builder = new XliffTranslatableContentBuilder(
				TranslatableContentType.SEGMENT);
		boolean replaceTextWithTerms = CopySourceServiceType.TEXT_PLAC_TERM_REPL == copySourceOption
				|| CopySourceServiceType.TEXT_TERM_REPL == copySourceOption;

		// terms
		List<SegmentTermHit> termsForSegment = getSegmentTerms(segment, glossaryItem, optionsItem);
		Map<Integer, TermData> termsData = new LinkedHashMap<>();
		provideTermData(termsData, termsForSegment, replaceTextWithTerms);

		// segment: text parts and placeables
		Map<Integer, String> textParts = new LinkedHashMap<>();
		Map<Integer, List<TypedPlaceable>> placeables = new LinkedHashMap<>();
		boolean includePlaceables = CopySourceServiceType.TEXT_PLAC_TERM_INCL == copySourceOption
				|| CopySourceServiceType.TEXT_PLAC_TERM_REPL == copySourceOption;
		provideSegmentParts(segment, textParts, placeables, includePlaceables);

		// merge
		List<SegmentPart> mergedList = new ArrayList<>();
		// Upper bound for the merge walk, which visits every offset up to and including this
		// length.
		int sizeOfText = segment.getSource().getTextWithWhite().length();
		Map<Integer, String> textRests = new LinkedHashMap<>();
		mergeSegmentPartsAndTerms(mergedList, placeables, textParts, termsData, textRests, sizeOfText,
				replaceTextWithTerms);

		// fill builder
		fillBuilder(builder, mergedList, placeables, textParts, termsData, textRests, sourceLocale, targetLocale,
				editorLayoutConfigItem);

		return builder.getTranslatableContent();
	}

	/**
	 * Replays the merged list in order, looking up each part's content by its position in the map
	 * its type selects.
	 */
	private void fillBuilder(XliffTranslatableContentBuilder builder, List<SegmentPart> mergedList,
			Map<Integer, List<TypedPlaceable>> placeables, Map<Integer, String> textParts,
			Map<Integer, TermData> termsData, Map<Integer, String> textRests, Locale sourceLocale, Locale targetLocale,
			EditorLayoutConfigurationItem editorLayoutConfigItem) {
		for (SegmentPart element : mergedList) {
			switch (element.segmentPartType) {
			case PLACEABLE:
				List<TypedPlaceable> placeablesAtSamePosition = placeables.get(element.position);
				for (TypedPlaceable placeable : placeablesAtSamePosition) {
					try {
						// Placeables whose tag is "it" go in as isolated placeables, the others as
						// regular ones, the same split as in simpleCopying.
						if (PlaceableTagName.IT.tagName().equals(placeable.getTagName())) {
							builder.addIsolatedPlaceable(placeable);
						} else {
							builder.addPlaceable(placeable);
						}
					} catch (XliffTranslatableContentException e) {
						throw new SegmentUpdaterException(e);
					}
				}
				break;
			case TERM:
				TermData termHit = termsData.get(element.position);
				builder.addText(termHit.termSuggestions);
				break;
			case TEXT:
				String text = textParts.get(element.position);
				// Conversion runs per text part, and parts are split at spaces, so each number is
				// checked against the edges of its own word.
				if (editorLayoutConfigItem.isCopySourceNumberConversions()) {
					builder.addText(convertNumbersInText(text, sourceLocale, targetLocale, editorLayoutConfigItem));
				} else {
					builder.addText(text);
				}
				break;
			case TEXT_REST:
				String textRest = textRests.get(element.position);
				builder.addText(textRest);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Counts the characters after the last decimal separator. For example, "12,345" with a comma
	 * separator has length 6 and the separator at 2, giving 3.
	 */
	private int findNumberOfFractionDigits(String parsedText, DecimalFormat formatter) {
		int numberOfDigits = 0;
		if (!StringUtils.isEmpty(parsedText)) {
			int len = parsedText.length();
			int index = len - 1; // set to last index
			char decimalSeparator = formatter.getDecimalFormatSymbols().getDecimalSeparator();

			while (index >= 0 && parsedText.charAt(index) != decimalSeparator) {
				index--;
			}

			// A separator found at index 0, or not found, yields zero fraction digits.
			if (index > 0) {
				numberOfDigits = len - index - 1;
			}
		}
		return numberOfDigits;
	}

	private synchronized GlossaryService getGlossaryService() {
		return _glossaryService;
	}

	/**
	 * A null result from the glossary search becomes an empty list, so the later steps simply find
	 * no terms.
	 */
	private List<SegmentTermHit> getSegmentTerms(XliffSegment segment,
			GlossaryProjectConfigurationItem glossaryItem, GlossaryOptionsConfigurationItem optionsConfigurationItem) {
		List<SegmentTermHit> glossHits = getGlossaryService()
				.search(glossaryItem, optionsConfigurationItem, segment).getResult();
		if (glossHits == null) {
			glossHits = new ArrayList<SegmentTermHit>();
		}

		return glossHits;
	}

	/**
	 * A number counts only when it stands alone. The character before must be the text start, a
	 * space or a currency symbol. The character after must be the end, a space, a currency symbol,
	 * '.' or ','; the last two allow sentence punctuation.
	 */
	private boolean isConvertable(String source, int index, int ppindex, int length) {
		boolean isConvertable = true;

		if ((index > 0 && source.charAt(index - 1) != ' ' && !CurrencySymbols.isValid(source.charAt(index - 1)))
				|| ppindex < length && source.charAt(ppindex) != ' '
						&& !CurrencySymbols.isValid(source.charAt(ppindex)) && source.charAt(ppindex) != '.'
						&& source.charAt(ppindex) != ',') {
			isConvertable = false;
		}
		return isConvertable;
	}

	/**
	 * Walks every offset and appends the parts starting there in output order. textPostion tracks
	 * where the next unconsumed text part begins. In replace mode, with {0:"ab",2:" ",3:"cd"} and
	 * a two-character term "X" at 0, the list is TERM 0, TEXT 2, TEXT 3, giving "X cd". In include
	 * mode the same input gives TEXT 0, TERM 0, TEXT 2, TEXT 3, giving "ab X cd".
	 */
	private void mergeSegmentPartsAndTerms(List<SegmentPart> mergedList, Map<Integer, List<TypedPlaceable>> placeables,
			Map<Integer, String> textParts, Map<Integer, TermData> termsData, Map<Integer, String> textRests,
			int sizeOfText, boolean replaceTextWithTerms) {

		int textPostion = 0;
		int currentPosition = 0;

		while (currentPosition <= sizeOfText) {
			/* place holder */
			List<TypedPlaceable> placeablesAtSamePosition = placeables.get(currentPosition);
			// Placeables are emitted before any text or term at the same offset.
			if (placeablesAtSamePosition != null && !placeablesAtSamePosition.isEmpty()) {
				SegmentPart segmentPart = new SegmentPart();
				segmentPart.position = currentPosition;
				segmentPart.segmentPartType = SegmentPartType.PLACEABLE;
				mergedList.add(segmentPart);
			}

			TermData termHit = termsData.get(currentPosition);
			if (termHit == null) {
				// Offsets inside an already emitted text part differ from textPostion and add
				// nothing.
				if (currentPosition == textPostion) {
					/* simple text */
					String textPart = textParts.get(currentPosition);

					if (textPart != null) {
						SegmentPart segmentPart = new SegmentPart();
						segmentPart.position = currentPosition;
						segmentPart.segmentPartType = SegmentPartType.TEXT;
						mergedList.add(segmentPart);
						textPostion += textPart.length();
					} else {
						textPostion++;
					}
				}
			} else if (replaceTextWithTerms) {
				/* term */
				SegmentPart segmentPart = new SegmentPart();
				segmentPart.position = currentPosition;
				segmentPart.segmentPartType = SegmentPartType.TERM;
				mergedList.add(segmentPart);

				if (currentPosition == textPostion) {
					/* text after term */
					String textPart = textParts.get(currentPosition);
					if (textPart != null) {
						// The word is longer than the matched source, as in "books" against
						// "book", so the leftover characters still need emitting.
						if (textPart.length() > termHit.termSourceLength) {
							currentPosition = processTextAfterTerm(termHit, textPart, currentPosition, mergedList,
									textRests, termsData);
							textPostion += textPart.length();
						} else {
							// When the term covers the whole word, the word text is dropped. The
							// part position moves past the whole term source, so words the term
							// spans are not emitted again.
							textPostion += termHit.termSourceLength;
						}
					}
				} else {
					// A term starting inside a text part still emits its suggestions, while the
					// part's own text is left out.
					textPostion++;
				}
			} else {
				// Include mode emits the word starting at the term offset first and then the
				// suggestions, so for a multi-word term they follow its first word.
				if (currentPosition == textPostion) {
					/* text */
					String textPart = textParts.get(currentPosition);
					if (textPart != null) {
						SegmentPart segmentPart = new SegmentPart();
						segmentPart.position = currentPosition;
						segmentPart.segmentPartType = SegmentPartType.TEXT;
						mergedList.add(segmentPart);
						textPostion += textPart.length();
					} else {
						textPostion++;
					}
				}

				/* term */
				SegmentPart segmentPart = new SegmentPart();
				segmentPart.position = currentPosition;
				segmentPart.segmentPartType = SegmentPartType.TERM;
				mergedList.add(segmentPart);
			}
			currentPosition++;
		}
	}

	/**
	 * Emits what a word holds past its term's source length. Without a hyphen, the rest goes to
	 * textRests at the term offset. With one, each piece gets a "-" entry, then its own text or
	 * the suggestions of a term starting there. For "ab-cd", "X" at 0 and "Y" at 3, this emits "-"
	 * at 2 and "Y" at 3, giving "X-Y".
	 */
	private int processTextAfterTerm(TermData termHit, String textPart, int currentPosition,
			List<SegmentPart> mergedList, Map<Integer, String> textRests, Map<Integer, TermData> termsData) {
		String afterTerm = textPart.substring(termHit.termSourceLength);
		if (!afterTerm.startsWith("-")) {
			textRests.put(currentPosition, afterTerm);
			SegmentPart segmentPart = new SegmentPart();
			segmentPart.position = currentPosition;
			segmentPart.segmentPartType = SegmentPartType.TEXT_REST;
			mergedList.add(segmentPart);
		} else {
			// The leading "-" makes the first split element empty, which the length check below
			// skips.
			String[] multipleWord = afterTerm.split("-");

			int position = currentPosition + termHit.termSourceLength;
			for (int i = 0; i < multipleWord.length; i++) {
				if (multipleWord[i].length() > 0) {
					SegmentPart segmentPart = new SegmentPart();
					segmentPart.position = position;
					segmentPart.segmentPartType = SegmentPartType.TEXT_REST;
					mergedList.add(segmentPart);
					textRests.put(position, "-");
					position++;

					segmentPart = new SegmentPart();
					segmentPart.position = position;
					segmentPart.segmentPartType = SegmentPartType.TEXT_REST;
					mergedList.add(segmentPart);
					termHit = termsData.get(position);
					String text = termHit == null ? multipleWord[i] : termHit.termSuggestions;
					textRests.put(position, text);
					position += multipleWord[i].length();
				}
			}

			// Returns one before the next offset, since the caller increments; offsets consumed
			// here, including terms already emitted, are not visited again.
			currentPosition = position - 1;
		}

		return currentPosition;
	}

	/**
	 * Offsets accumulate across all text holders of the source, so placeables and text parts share
	 * one coordinate system with the term ranges.
	 */
	private void provideSegmentParts(XliffSegment segment, Map<Integer, String> textParts,
			Map<Integer, List<TypedPlaceable>> placeables, boolean includePlaceables) {
		XliffSource content = segment.getSource();

		AbstractXliffContent.TextHolderIterator it = content.getTextHolderIterator();
		Integer positionInSegment = 0;
		String text = null;
		while (it.hasNext()) {
			TextHolder th = it.next();

			if (th instanceof TypedPlaceable) {
				TypedPlaceable placeable = (TypedPlaceable) th;
				if (includePlaceables) {
					// When placeables are not included they are skipped entirely and add no
					// offset.
					positionInSegment = addPlaceable(placeables, positionInSegment, placeable);
				}
			} else {
				text = th.getText();
				if (text != null) {
					positionInSegment = addTextParts(textParts, positionInSegment, text);
				}
			}
		}
	}

	/**
	 * Joins each hit's target texts. Replace mode separates them with single spaces, "A B";
	 * include mode prefixes every one with a space, " A B", so they sit apart from the source
	 * word. Hits with no text are dropped.
	 */
	private void provideTermData(Map<Integer, TermData> termsData, List<SegmentTermHit> termsForSegment,
			boolean replaceTextWithTerms) {
		for (SegmentTermHit termHit : termsForSegment) {
			Range range = termHit.getRange();
			int offset = range.getOffset();
			int termSourceLength = range.getLength();
			Term[] terms = termHit.getSuggestions();
			String termSuggestions = "";
			boolean isFirstTerm = true;
			for (Term term : terms) {
				String termText = term.getTarget();
				String textForAdding = null;
				if (replaceTextWithTerms) {
					if (isFirstTerm) {
						textForAdding = termText;
						isFirstTerm = false;
					} else {
						textForAdding = SPACE + termText;
					}
				} else {
					textForAdding = SPACE + termText;
				}
				termSuggestions = termSuggestions.concat(textForAdding);
			}

			if (StringUtils.isNotEmpty(termSuggestions)) {
				TermData previousTermData = termsData.get(offset);
				// A second hit at the same offset is appended to the first, which keeps its source
				// length.
				if (previousTermData != null) {
					String previousTermSuggestions = previousTermData.termSuggestions;
					previousTermData.termSuggestions = previousTermSuggestions + SPACE + termSuggestions;
					termsData.put(offset, previousTermData);
				} else {
					TermData termData = new TermData();
					termData.termSuggestions = termSuggestions;
					termData.termSourceLength = termSourceLength;
					termsData.put(offset, termData);
				}
			}
		}
	}

	/**
	 * new DecimalFormatSymbols() starts from the JVM default locale, so only the decimal and
	 * grouping separators come from the settings. A BLANK grouping separator turns grouping off
	 * instead of setting a character.
	 */
	private void setDecimalFormatSymbols(EditorLayoutConfigurationItem editorLayoutConfigItem,
			DecimalFormat outputFormatter) {
		DecimalFormatSymbols userSymbols = new DecimalFormatSymbols(); // using default symbols
		userSymbols.setDecimalSeparator(editorLayoutConfigItem.getAutoCompleteDecimalSeparator().getValue());
		GroupingSeparator groupSeparator = editorLayoutConfigItem.getAutoCompleteGroupSeparator();
		if (groupSeparator != GroupingSeparator.BLANK) {
			userSymbols.setGroupingSeparator(groupSeparator.getValue());
		} else {
			outputFormatter.setGroupingUsed(false);
		}
		outputFormatter.setDecimalFormatSymbols(userSymbols);
	}

	/**
	 * PLAC builds the result from the existing target's text, without its placeables, followed by
	 * the source placeables. TEXT and TEXT_PLAC copy from the source only.
	 */
	private TranslatableContent simpleCopying(AbstractXliffContent source, AbstractXliffContent target,
			CopySourceServiceType copySourceOption, Locale sourceLocale, Locale targetLocale,
			EditorLayoutConfigurationItem editorLayoutConfigItem) {
		XliffTranslatableContentBuilder builder = new XliffTranslatableContentBuilder(
				TranslatableContentType.SEGMENT);

		if (copySourceOption == CopySourceServiceType.PLAC && target != null) {
			simpleCopying(target, CopySourceServiceType.TEXT, builder, sourceLocale, targetLocale,
					editorLayoutConfigItem);
		}

		simpleCopying(source, copySourceOption, builder, sourceLocale, targetLocale, editorLayoutConfigItem);
		return builder.getTranslatableContent();
	}

	/**
	 * TEXT drops placeables and PLAC drops text; any other option keeps both. Failures from the
	 * builder are rethrown as SegmentUpdaterException.
	 */
	private void simpleCopying(AbstractXliffContent content, CopySourceServiceType copySourceOption,
			XliffTranslatableContentBuilder builder, Locale sourceLocale, Locale targetLocale,
			EditorLayoutConfigurationItem editorLayoutConfigItem) {
		AbstractXliffContent.TextHolderIterator it = content.getTextHolderIterator();
		while (it.hasNext()) {
			TextHolder th = it.next();

			if (th instanceof TypedPlaceable) {
				TypedPlaceable placeable = (TypedPlaceable) th;
				if (copySourceOption != CopySourceServiceType.TEXT) {
					try {
						if (PlaceableTagName.IT.tagName().equals(placeable.getTagName())) {
							builder.addIsolatedPlaceable(placeable);
						} else {
							builder.addPlaceable(placeable);
						}
					} catch (Exception e) {
						throw new SegmentUpdaterException(e);
					}
				}
			} else {
				if (copySourceOption != CopySourceServiceType.PLAC) {
					String text = th.getText();
					if (text != null) {
						// Text copied from the target is already in target form, so it is never
						// number-converted.
						if (editorLayoutConfigItem.isCopySourceNumberConversions() && !(content instanceof XliffTarget)) {
							builder.addText(convertNumbersInText(text, sourceLocale, targetLocale, editorLayoutConfigItem));
						} else {
							builder.addText(text);
						}
					}
				}
			}
		}
	}

	/**
	 * {@link GlossaryService} add.
	 * 
	 * @param service
	 *            The {@link GlossaryService} to add
	 */
	protected void addGlossaryService(GlossaryService service) {
		setGlossaryService(service);
	}

	/**
	 * {@link GlossaryService} remove.
	 * 
	 * @param service
	 *            The {@link GlossaryService} to remove
	 */
	protected void removeGlossaryService(GlossaryService service) {
		// Clears the reference only when the service being removed is the one in use, so removing
		// a different instance leaves the current one in place.
		if (service.equals(getGlossaryService())) {
			setGlossaryService(null);
		}
	}
}
