/*
 * Lists the tabs, each with a lowercase name, and resolves names back to constants through a map
 * filled once at class load.
 */
package org.brarimex.editor.quicktools.commons;

import java.util.HashMap;
import java.util.Map;

public enum QuickToolsTab {
    ANALYZE("analysis"),
    BILINGUAL_EXPORT("bilingualexport"),
    BILINGUAL_IMPORT("bilingualimport"),
    CLEANUP("cleanup"),
    PSEUDOTRANSLATION("pseudotranslation");

    private final String _name;

    QuickToolsTab(final String name) {
        _name = name;
    }

    public String getTabName() {
        return _name;
    }

    private static final Map<String, QuickToolsTab> map = new HashMap<>();

    static {
        // This block runs after the constants exist, so values() is complete here.
        for (QuickToolsTab name : QuickToolsTab.values()) {
            map.put(name.getTabName(), name);
        }
    }

    public static boolean isValid(final String value) {
        return map.containsKey(value);
    }

    /**
     * Lookup is exact and case-sensitive: parse("cleanup") gives CLEANUP, while "Cleanup" or null
     * throws IllegalArgumentException.
     */
    public static QuickToolsTab parse(final String value) {
        QuickToolsTab name = map.get(value);
        if (name == null) {
            throw new IllegalArgumentException(
                    "QuickToolsTab is null for value: " + value);
        }

        return name;
    }
}
