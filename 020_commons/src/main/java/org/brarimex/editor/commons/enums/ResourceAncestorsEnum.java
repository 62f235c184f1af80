/*
 * Two resource ancestor kinds, each with a string name, and a lookup from a name back to its
 * constant.
 */
package org.brarimex.editor.commons.enums;

import java.util.HashMap;
import java.util.Map;

public enum ResourceAncestorsEnum {

    QUICKTOOLS("quicktools"), PROJECT("project");

    /**
     * This is filled once at class initialisation with each constant's name as it was at that
     * moment.
     */
    private static final Map<String, ResourceAncestorsEnum> map = new HashMap<String, ResourceAncestorsEnum>();

    static {
        for (ResourceAncestorsEnum option : values()) {
            map.put(option.getName(), option);
        }
    }

    /**
     * The lookup is exact and case-sensitive; an unknown or null string throws
     * IllegalArgumentException instead of returning null.
     */
    public static ResourceAncestorsEnum parse(String tmAncestorTypeString) {

        ResourceAncestorsEnum tmAncestorType = map.get(tmAncestorTypeString);

        if (tmAncestorType == null) {
            throw new IllegalArgumentException("TmAncestorType is null for value: " + tmAncestorTypeString);
        }

        return tmAncestorType;
    }

    private String _name;

    private ResourceAncestorsEnum(String name) {
        setName(name);
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }
}
