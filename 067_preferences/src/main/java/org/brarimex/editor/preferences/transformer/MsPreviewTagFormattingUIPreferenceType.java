/*
 * Enum of the three tag-formatting choices offered in the preferences UI, each with an option key,
 * a localized display name and a sort position. A static block runs once at class load and builds
 * two things: a lookup from option key to constant, and a copy of the constants sorted by
 * position. isValid and parse query the lookup, and sortedValues returns the sorted copy.
 */
package org.brarimex.editor.preferences.transformer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public enum MsPreviewTagFormattingUIPreferenceType {
    /**
     * Wysiwyg - transforms html tags to rendered representation
     */
    WYSIWYG("wysiwyg", Messages.getString("MsPreviewTagFormattingUIPreferenceType.0"), 0),

    /**
     * Placeholder - replace html tags with placeholder
     */
    PLACEHOLDER("placeholder", Messages.getString("MsPreviewTagFormattingUIPreferenceType.1"), 1),

    /**
     * NoTag - strip the HTML tags
     */
    NO_TAG("noTag", Messages.getString("MsPreviewTagFormattingUIPreferenceType.2"), 2);

    /**
     * Constants ordered by _orderOrdinal rather than by declaration order.
     */
    private static final MsPreviewTagFormattingUIPreferenceType[] sortedValues;

    /**
     * Keyed by the option string, so "noTag" maps to NO_TAG; HashMap lookup is case-sensitive.
     */
    private static final Map<String, MsPreviewTagFormattingUIPreferenceType> map;

    static {
        map = new HashMap<>();
        for (MsPreviewTagFormattingUIPreferenceType formatTagType : values()) {
            map.put(formatTagType.getOption(), formatTagType);
        }

        MsPreviewTagFormattingUIPreferenceType[] allOptions = MsPreviewTagFormattingUIPreferenceType.values();
        // Sorting a copy leaves the order returned by values() unchanged.
        sortedValues = Arrays.copyOf(allOptions, allOptions.length);
        // Sorts ascending by position. For example, WYSIWYG (0) against NO_TAG (2) gives 0 - 2 =
        // -2, so WYSIWYG comes first; with the current positions the result matches declaration
        // order.
        Arrays.sort(sortedValues, (option1, option2) -> option1.getOrderOrdinal() - option2.getOrderOrdinal());
    }

    public static boolean isValid(String value) {
        // Returns false for null or for any unknown key, for example "NoTag" with a capital N.
        return map.containsKey(value);
    }

    public static MsPreviewTagFormattingUIPreferenceType parse(String value) {
        MsPreviewTagFormattingUIPreferenceType formatTagType = map.get(value);
        // Also reached for null, because the map holds no null key.
        if (formatTagType == null) {
            throw new IllegalArgumentException("MS Preview Tag formatting type is null for value: " + value);
        }

        return formatTagType;
    }

    public static MsPreviewTagFormattingUIPreferenceType[] sortedValues() {
        return sortedValues;
    }

    private final String _option;

    private final String _displayName;

    private final int _orderOrdinal;

    private MsPreviewTagFormattingUIPreferenceType(String option,
                                                  String displayName,
                                                  int orderOrdinal) {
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
