/*
 * Maps the report location strings "custom" and "original" to constants through a lookup table
 * filled once from values() in the static block. isValid answers without throwing, while parse
 * throws IllegalArgumentException for unknown text. toString gives back the stored string, so
 * parse(option.toString()) returns the same constant.
 */
package org.brarimex.editor.quicktools.action;

import java.util.HashMap;
import java.util.Map;

public enum QtReportLocationUIType {
    CUSTOM("custom"), NEXT_TO_ORIGINAL("original");

    private static final Map<String, QtReportLocationUIType> map = new HashMap<>();

    static {
        for (QtReportLocationUIType option : QtReportLocationUIType.values()) {
            map.put(option.getReportLocationOption(), option);
        }
    }

    public static boolean isValid(String reportLocationOption) {
        return map.containsKey(reportLocationOption);
    }

    /**
     * Matching is exact: parse("original") gives NEXT_TO_ORIGINAL, while "Original" or null has no
     * entry and throws.
     */
    public static QtReportLocationUIType parse(String reportLocationOption) {
        final QtReportLocationUIType option = map.get(reportLocationOption);

        if (option == null) {
            throw new IllegalArgumentException(
                    "option is null for QtReportLocationUIType value: " + reportLocationOption);
        }

        return option;
    }

    private final String _reportLocationOption;

    private QtReportLocationUIType(String reportLocationOption) {
        this._reportLocationOption = reportLocationOption;
    }

    public String getReportLocationOption() {
        return _reportLocationOption;
    }

    @Override
    public String toString() {
        return _reportLocationOption;
    }

}
