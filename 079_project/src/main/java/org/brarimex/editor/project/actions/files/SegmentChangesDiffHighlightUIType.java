/*
 * Maps the UI strings "diffCharacters" and "diffWords" to the two highlight modes. The static
 * block fills the lookup map once the constants exist. isValid tests membership, and parse throws
 * IllegalArgumentException for any other string, null included.
 */
package org.brarimex.editor.project.actions.files;

import java.util.HashMap;
import java.util.Map;

public enum SegmentChangesDiffHighlightUIType {
	CHARACTER_BASED("diffCharacters"), WORD_BASED("diffWords");

	/**
	 * Declared before the static block, so the map already exists when the block fills it.
	 */
	private static final Map<String, SegmentChangesDiffHighlightUIType> map = new HashMap<>();

	public static boolean isValid(String diffHighlightOption) {
		return map.containsKey(diffHighlightOption);
	}

	public static SegmentChangesDiffHighlightUIType parse(
			String diffHighlightOptionString) {
		SegmentChangesDiffHighlightUIType diffHighlightOption = map
				.get(diffHighlightOptionString);
		if (diffHighlightOption == null) {
			throw new IllegalArgumentException(
					"diffHighlightOption is null for value: " + diffHighlightOptionString);
		}
		return diffHighlightOption;
	}

	static {
		for (SegmentChangesDiffHighlightUIType diffHighlightOption : SegmentChangesDiffHighlightUIType
				.values()) {
			map.put(diffHighlightOption.getValue(), diffHighlightOption);
		}
	}

	private final String _value;

	private SegmentChangesDiffHighlightUIType(String value) {
		_value = value;
	}

	public String getValue() {
		return _value;
	}
}
