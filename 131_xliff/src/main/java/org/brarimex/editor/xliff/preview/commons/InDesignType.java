/*
 * Holds the data-type strings x-idml and x-inx in a map built once at class load, so supports can
 * test a data type by exact key lookup.
 */
package org.brarimex.editor.xliff.preview.commons;

import java.util.HashMap;
import java.util.Map;

public enum InDesignType {

    IDML_TYPE("x-idml"),

    INX_TYPE("x-inx");

    private static final Map<String, InDesignType> map;

    static {
        map = new HashMap<String, InDesignType>();
        for (InDesignType value : values()) {
            map.put(value.getDataType(), value);
        }
    }

    /**
     * Null or differently cased values give false.
     */
    public static boolean supports(String dataType) {
        return map.containsKey(dataType);
    }

    private String _dataType;

    private InDesignType(String dataType) {
        _dataType = dataType;
    }

    private String getDataType() {
        return _dataType;
    }
}
