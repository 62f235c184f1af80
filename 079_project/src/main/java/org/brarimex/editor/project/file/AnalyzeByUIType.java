/*
 * Two UI choices for the unit of analysis, each pairing a string value with a localized
 * description read once when the enum is initialized. A static map from value to constant, filled
 * in the static block, backs isValid and parse.
 */
package org.brarimex.editor.project.file;

import java.util.HashMap;
import java.util.Map;

public enum AnalyzeByUIType {

    SEGMENTS("segments", Messages.getString("AnalyzeByUIType.0")),
    WORDS("words", Messages.getString("AnalyzeByUIType.1"));

    private final static Map<String, AnalyzeByUIType> map = new HashMap<String, AnalyzeByUIType>();

    public static boolean isValid(String analyzeByOptionString) {
        return map.containsKey(analyzeByOptionString);
    }

    /**
     * Exact, case-sensitive lookup: parse("words") returns WORDS, while "Words" or null finds no
     * entry and throws IllegalArgumentException.
     */
    public static AnalyzeByUIType parse(String analyzeByOptionString) {
        
        AnalyzeByUIType analyzeByOption = map.get(analyzeByOptionString);
        
        if (analyzeByOption == null) {
            throw new IllegalArgumentException("analyzeByOptionUIType is null for value: " + analyzeByOptionString);
        }
        
        return analyzeByOption;
    }

    static {
        // Runs after the constants and the map are created, because static initializers run in
        // textual order.
        for (AnalyzeByUIType analyzeByOption : values()) {
            map.put(analyzeByOption.getValue(), analyzeByOption);
        }
    }

    private final String _value;

    private final String _description;

    AnalyzeByUIType(String value, String description) {
        this._value = value;
        this._description = description;
    };
    
    public String getDescription() {
        return this._description;
    }

    public String getValue() {
        return this._value;
    }
    
}
