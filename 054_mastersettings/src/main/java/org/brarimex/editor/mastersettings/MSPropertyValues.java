/*
 * Names the three attributes a master-setting entry can carry as the suffix after the last dot of
 * its properties key, and maps each suffix text back to its constant.
 */
package org.brarimex.editor.mastersettings;

import java.util.HashMap;
import java.util.Map;

public enum MSPropertyValues {

    CHANGEABLE("changeable"),
    TYPE("type"),
    VALUE("value");

    private final String _propertyName;

    private static final Map<String, MSPropertyValues> map = new HashMap<String, MSPropertyValues>();

    static {
        for (MSPropertyValues type : MSPropertyValues.values()) {
            map.put(type.getPropertyName(), type);
        }
    }

    /**
     * Matches the suffix text exactly and case-sensitively, so "Type" or an unknown suffix throws
     * IllegalArgumentException.
     */
    public static MSPropertyValues parse(String value) {
        MSPropertyValues result = map.get(value);
        if (result == null) {
            throw new IllegalArgumentException("MSPropertyValues is null for value: " + value);
        }
        return result;
    }

    private MSPropertyValues(String name) {
        this._propertyName = name;
    }

    public String getPropertyName() {
        return this._propertyName;
    }

}
