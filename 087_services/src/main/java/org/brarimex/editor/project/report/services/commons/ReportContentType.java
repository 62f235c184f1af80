/*
 * Identifies whether a report holds analysis or cleanup content, keyed by a lowercase name. A
 * static map built once from values() backs both lookups. isValid checks a key without failing,
 * while parse throws IllegalArgumentException for unknown keys, so callers can check isValid
 * first.
 */
package org.brarimex.editor.project.report.services.commons;

import java.util.HashMap;
import java.util.Map;

public enum ReportContentType {

    // @formatter:off
    ANALYZE("analyze"),CLEANUP("cleanup");
    // @formatter:on

    private static Map<String, ReportContentType> map = new HashMap<String, ReportContentType>();

    static {
        for (ReportContentType e : ReportContentType.values()) {
            map.put(e.getName(), e);
        }
    }

    public static boolean isValid(String value) {
        return map.containsKey(value);
    }

    public static ReportContentType parse(String name) {
        ReportContentType e = map.get(name);
        if (e == null) {
            // A null name also ends here, since no null key is ever stored in the map.
            throw new IllegalArgumentException("Enum is null for value: " + name);
        }
        return e;
    }

    private final String _name;

    private ReportContentType(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    @Override
    public String toString() {
        return _name;
    }
}
