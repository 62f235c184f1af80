/*
 * Lists three preview tag formatting options, each with a stored option string, a localized
 * display name and a sort position. A static block builds a lookup map from option string to
 * constant, which isValid and parse use. It also builds a copy of values() sorted by order
 * ordinal, which sortedValues returns. Display names are resolved once, when the enum class is
 * initialized.
 */
package org.brarimex.editor.preferences.services.items;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public enum MsPreviewTagFormattingTypePreferences {

	WYSIWYG("wysiwyg", Messages.getString("MsPreviewTagFormattingTypePreferences.0"), 0), //$NON-NLS-1$ $NON-NLS-2$
	PLACEHOLDER("placeholder", Messages.getString("MsPreviewTagFormattingTypePreferences.1"), 1), //$NON-NLS-1$ $NON-NLS-2$
	NO_TAG("noTag", Messages.getString("MsPreviewTagFormattingTypePreferences.2"), 2); //$NON-NLS-1$ $NON-NLS-2$

	private static final MsPreviewTagFormattingTypePreferences[] sortedValues;

	private static final Map<String, MsPreviewTagFormattingTypePreferences> map;

	static {

		// The map is keyed by the option string, not by the constant name, so "noTag" is a valid
		// key but "NO_TAG" is not.
		map = new HashMap<String, MsPreviewTagFormattingTypePreferences>();
		for (final MsPreviewTagFormattingTypePreferences formatTagType : values()) {
			map.put(formatTagType.getOption(), formatTagType);
		}

		final MsPreviewTagFormattingTypePreferences[] allOptions = values();
		sortedValues = Arrays.copyOf(allOptions, allOptions.length);
		// Subtracting ordinals is enough for the small values 0 to 2 used here. The sorted copy
		// currently matches declaration order.
		Arrays.sort(sortedValues, (option1, option2) -> option1.getOrderOrdinal() - option2.getOrderOrdinal());
	}

	public static boolean isValid(final String value) {
		return map.containsKey(value);
	}

	public static MsPreviewTagFormattingTypePreferences parse(final String value) {

		// The lookup is case-sensitive: "noTag" matches, while "notag" or null finds nothing and
		// throws below.
		final MsPreviewTagFormattingTypePreferences formatTagType = map.get(value);
		if (formatTagType == null) {
			throw new IllegalArgumentException("MS Preview Tag formatting type is null for value: " + value);
		}

		return formatTagType;

	}

	/**
	 * Returns the shared array itself, not a copy, so any change a caller makes to it is seen by
	 * later callers.
	 */
	public static MsPreviewTagFormattingTypePreferences[] sortedValues() {
		return sortedValues;
	}

	private final String _option;

	private final String _displayName;

	private final int _orderOrdinal;

	MsPreviewTagFormattingTypePreferences(final String option, final String displayName, final int orderOrdinal) {
		_option = option;
		_displayName = displayName;
		_orderOrdinal = orderOrdinal;
	}

	public String getDisplay() {
		return _displayName;
	}

	public String getOption() {
		return _option;
	}

	public int getOrderOrdinal() {
		return _orderOrdinal;
	}
}
