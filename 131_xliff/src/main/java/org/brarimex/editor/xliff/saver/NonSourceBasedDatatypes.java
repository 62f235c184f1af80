/*
 * Lists datatype strings such as "html" or "x-json", and answers whether a given string is one of
 * them.
 */
package org.brarimex.editor.xliff.saver;

import java.util.HashMap;
import java.util.Map;

public enum NonSourceBasedDatatypes {
    GENERIC_PROP("x-generic-prop"),
    HTML("html"),
    JSON("x-json"),
    PO("po"),
    REGEXP("x-regexp"),
    TXML("x-txml"),
    XML("xml");

    /**
     * Keyed by each constant's datatype string and filled once when the enum class loads.
     */
    private static final Map<String, NonSourceBasedDatatypes> map = new HashMap<>();

    static {
        for (NonSourceBasedDatatypes datatype : values()) {
            map.put(datatype.getDatatype(), datatype);
        }
    }

    /**
     * Scans the entries with equalsIgnoreCase rather than calling map.get, so "HTML" matches
     * "html". A null argument matches nothing and returns false.
     */
    public static boolean contains(String datatype) {
        boolean result = false;
        for (Map.Entry<String, NonSourceBasedDatatypes> entry : map.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(datatype)) {
                result = true;
                break;
            }
        }
        return result;
    }

    private final String _datatype;

    private NonSourceBasedDatatypes(String datatype) {
        _datatype = datatype;
    }

    public String getDatatype() {
        return _datatype;
    }

}
