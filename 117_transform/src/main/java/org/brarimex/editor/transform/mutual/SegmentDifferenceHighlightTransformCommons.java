/*
 * Builds a flat list of maps that shows one XLIFF content against a referent content, where each
 * map is a text run or a tag marked "added", "removed" or "none". combineAndHighlight resets the
 * shared result list. If there is no referent, it marks everything in the content as added.
 * Otherwise it turns each content into a string in which every tag is one converted character,
 * diffs the referent string against the content string, and hands each diff to processDiff.
 * processDiff splits the diff text at those characters and appends text and tag entries in order,
 * looking up each placeable in the character map built during conversion.
 */
package org.brarimex.editor.transform.mutual;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.transform.commons.DisplayTagIdCalculator;
import org.brarimex.editor.transform.services.DifferenceHighlightTransformType;
import org.brarimex.foundation3.core.diff.DiffMatchPatch2;
import org.brarimex.foundation3.placeables.PlaceableClosingType;
import org.brarimex.foundation3.placeables.PlaceableContentBuilder;
import org.brarimex.foundation3.placeables.PlaceableTypeHolder;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.model.AbstractXliffContent;

public class SegmentDifferenceHighlightTransformCommons {
	/**
	 * Keys and values of the entry maps: TYPE is TEXT or TAG, VALUE holds a text run, and
	 * HIGHLIGHT holds added, removed or none.
	 */
	public static final String HIGHLIGHT = "highlight";
	public static final String TAG = "tag";
	public static final String TEXT = "text";
	public static final String TYPE = "type";
	public static final String VALUE = "value";

	/**
	 * What String.indexOf returns when the character is absent.
	 */
	private final static int INVALID_INDEX = -1;
	/**
	 * Output of the call in progress. It is replaced at the start of every combineAndHighlight and
	 * returned as is, so one instance serves one call at a time.
	 */
	private List<Object> _combinedAndHighlightedContent;

	private final DiffMatchPatch2 _diffMatchPatch2 = new DiffMatchPatch2();

	public List<Object> combineAndHighlight(AbstractXliffContent content, AbstractXliffContent referentContent,
			DifferenceHighlightTransformType differenceHighlightOption) {
		setCombinedAndHighlightedContent(new ArrayList<Object>());

		DisplayTagIdCalculator tagCalculator = new DisplayTagIdCalculator();

		boolean processed = processIfNothingToCompare(content, referentContent, tagCalculator);

		if (!processed) {
			DiffMatchPatch2 diffMatchPatch2 = getDiffMatchPatch2();

			// Tag conversion:
			TagConverter tagConverter = new TagConverter();
			Map<Character, TypedPlaceable> mappedTags = new HashMap<Character, TypedPlaceable>();

			// Display ids are computed against the referent content here, but against the content
			// itself when there is no referent.
			tagCalculator.initialize(referentContent);

			// Both conversions fill one shared map, and content is converted first. If the
			// converter yields the same character for a tag in both, the later put keeps the
			// referent's placeable.
			String contentText = combineTextAndConvertedTags(content, tagConverter, mappedTags);
			String referentContentText = combineTextAndConvertedTags(referentContent, tagConverter, mappedTags);

			List<DiffMatchPatch2.Diff> differences = null;
			// The referent is the first argument, so INSERT means text found only in content.
			// WORDS diffs at word level. CHARACTERS diffs per character and then runs semantic
			// cleanup, which merges small scattered edits into larger runs. Any other option
			// throws.
			switch (differenceHighlightOption) {
			case WORDS:
				differences = diffMatchPatch2.diffMainAtWordLevel(referentContentText, contentText);
				break;
			case CHARACTERS:
				differences = diffMatchPatch2.diffMain(referentContentText, contentText, false);
				diffMatchPatch2.diffCleanupSemantic(differences);
				break;
			default:
				throw new IllegalArgumentException(String.format("Option: %s is not valid.", differenceHighlightOption));
			}

			// Diffs arrive in text order, so entries are appended in reading order.
			for (DiffMatchPatch2.Diff diff : differences) {
				DiffMatchPatch2.DiffOperation diffOperation = diff.getOperation();
				switch (diffOperation) {
				case INSERT:
					processDiff(mappedTags, tagCalculator, diff, "added");
					break;
				case DELETE:
					processDiff(mappedTags, tagCalculator, diff, "removed");
					break;
				case EQUAL:
					processDiff(mappedTags, tagCalculator, diff, "none");
					break;
				default:
					throw new IllegalArgumentException(String.format("Difference-operation: %s is not valid.", diffOperation));
				}
			}
		}

		return getCombinedAndHighlightedContent();
	}

	private void addTagAndHighlight(DisplayTagIdCalculator displayTagIdCalculator, TextHolder textHolder,
			String highlightUI) {
		TypedPlaceable tag = (TypedPlaceable) textHolder;
		String displayId = displayTagIdCalculator.provideDisplayId(tag);
		Map<String, Object> tagInfoMap = provideTagInformation(tag, displayId);

		tagInfoMap.put(TYPE, TAG);
		tagInfoMap.put(HIGHLIGHT, highlightUI);

		getCombinedAndHighlightedContent().add(tagInfoMap);
	}

	private void addTextAndHighlight(String textPart, String highlightTypeUI) {
		// Parts that isNotBlank rejects, such as the empty string between two adjacent tags, add
		// no entry.
		if (StringUtils.isNotBlank(textPart)) {
			Map<String, Object> map = new HashMap<String, Object>();

			map.put(VALUE, textPart);
			map.put(TYPE, TEXT);
			map.put(HIGHLIGHT, highlightTypeUI);

			getCombinedAndHighlightedContent().add(map);
		}
	}

	private String combineTextAndConvertedTags(AbstractXliffContent newXliffContent, TagConverter tagConverter,
			Map<Character, TypedPlaceable> mappedTags) {
		StringBuffer buffer = new StringBuffer();

		// A null content converts to an empty string, so a null content against a referent shows
		// the whole referent as removed.
		if (null == newXliffContent) {
			return buffer.toString();
		}

		for (TextHolder textHolder : newXliffContent.getTextHolderIterator()) {
			if (textHolder instanceof TypedPlaceable) {
				TypedPlaceable tag = (TypedPlaceable) textHolder;
				// The tag index must parse as an integer; otherwise a NumberFormatException ends
				// the whole call.
				int tagId = Integer.parseInt(tag.getIndex());

				Character convertedTag = tagConverter.convertToTag(tagId);
				mappedTags.put(convertedTag, tag);
				buffer.append(convertedTag);
			} else {
				buffer.append(textHolder.getText());

			}
		}

		return buffer.toString();
	}

	private String extractTagText(TypedPlaceable tag) {
		PlaceableContentBuilder.PlaceableContent placableContent = tag.getContent();
		ListIterator<TextHolder> contentIterator = placableContent.contentIterator();
		StringBuilder text = new StringBuilder();
		while (contentIterator.hasNext()) {
			TextHolder textHolder = contentIterator.next();
			text.append(textHolder.getText());
		}

		return text.toString();
	}

	/**
	 * Scans the text once per mapped character and collects every position where that character
	 * appears. Positions come out grouped by character, not by place in the text.
	 */
	private List<Integer> findTagsIndexs(String text, Map<Character, TypedPlaceable> mappedTags) {
		List<Integer> tagIndexs = new ArrayList<Integer>();

		Set<Character> convertedTags = mappedTags.keySet();

		for (Character convertedTag : convertedTags) {
			int tagIndex = text.indexOf(convertedTag);

			while (INVALID_INDEX != tagIndex) {
				tagIndexs.add(tagIndex);
				tagIndex = text.indexOf(convertedTag, tagIndex + 1);
			}
		}

		return tagIndexs;
	}

	private List<Object> getCombinedAndHighlightedContent() {
		return _combinedAndHighlightedContent;
	}

	private DiffMatchPatch2 getDiffMatchPatch2() {
		return _diffMatchPatch2;
	}

	private void processDiff(Map<Character, TypedPlaceable> mappedTags, DisplayTagIdCalculator tagCalculator,
			DiffMatchPatch2.Diff diff, String highlightTypeUI) {
		int offSets = 0;
		String text = diff.getText();

		List<Integer> tagIndexs = findTagsIndexs(text, mappedTags);
		// Sorting restores text order, so substring(offSets, tagIndex) always moves forward.
		Collections.sort(tagIndexs);

		// For "ab#cd", where # at index 2 maps to a tag, the loop adds text "ab" and then the tag,
		// offSets becomes 3, and the trailing substring adds "cd". Adjacent tags at 0 and 1
		// produce empty parts, which are dropped.
		for (Integer tagIndex : tagIndexs) {
			// this is a simple string
			String textPart = text.substring(offSets, tagIndex);
			offSets = tagIndex + 1;
			// the placeable that the converted character stands for
			Character convertedChar = text.charAt(tagIndex);
			TypedPlaceable tag = mappedTags.get(convertedChar);

			addTextAndHighlight(textPart, highlightTypeUI);
			addTagAndHighlight(tagCalculator, tag, highlightTypeUI);
		}

		// Text after the last tag, or the whole diff text when it holds no tag.
		String textPart = text.substring(offSets);
		addTextAndHighlight(textPart, highlightTypeUI);
	}

	private boolean processIfNothingToCompare(AbstractXliffContent content, AbstractXliffContent referentContent,
			DisplayTagIdCalculator tagCalculator) {
		// Returns true only when referentContent is null, after adding every text holder of
		// content as added. Otherwise it adds nothing and the caller runs the diff.
		boolean processed = false;
		if (null == referentContent) {
			tagCalculator.initialize(content);

			for (TextHolder textHolder : content.getTextHolderIterator()) {
				if (textHolder instanceof TypedPlaceable)
					addTagAndHighlight(tagCalculator, textHolder, "added");
				else {
					String text = textHolder.getText();
					addTextAndHighlight(text, "added");
				}
			}
			processed = true;
		}
		return processed;
	}

	private Map<String, Object> provideTagInformation(TypedPlaceable tag, String displayId) {
		Map<String, Object> tagInfoMap = new HashMap<String, Object>();
		// Optional properties are added only when present: closingType as the enum name, index as
		// an Integer parsed from its string, and ctype from the type holder.
		PlaceableClosingType placeableClosingType = tag.getClosingType();
		if (null != placeableClosingType) {
			tagInfoMap.put("closingType", placeableClosingType.name());
		}

		tagInfoMap.put("displayId", displayId);
		String tagIndex = tag.getIndex();
		if (StringUtils.isNotEmpty(tagIndex)) {
			tagInfoMap.put("index", Integer.valueOf(tagIndex));
		}

		PlaceableTypeHolder type = tag.getType();
		if (null != type) {
			tagInfoMap.put("ctype", type.getType());
		}

		String displayText = tag.getDisplayText();
		TransformUtil.addStringToMap(tagInfoMap, "displayText", displayText);
		// tagText is the concatenated text of every holder inside the placeable's content.
		String text = extractTagText(tag);
		TransformUtil.addStringToMap(tagInfoMap, "tagText", text);

		String equivText = tag.getEquivText();
		TransformUtil.addStringToMap(tagInfoMap, "equivText", equivText);

		return tagInfoMap;
	}

	private void setCombinedAndHighlightedContent(List<Object> combinedAndHighlightedContent) {
		_combinedAndHighlightedContent = combinedAndHighlightedContent;
	}

}
