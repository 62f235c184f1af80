/*
 * Client operating system families, each keyed by a short lowercase UI id; a static map built from
 * values() resolves ids back to constants.
 */
package org.brarimex.editor.layout.services;

import java.util.HashMap;
import java.util.Map;

public enum ClientPlatformType {

    MAC("mac"), UNIX("unix"), WIN("win");

    /**
     * Filled once in the static block; the ids are distinct, so each one maps to exactly one
     * constant, e.g. "win" to WIN.
     */
    private static final Map<String, ClientPlatformType> map = new HashMap<>();
    static {
        for (ClientPlatformType type : ClientPlatformType.values()) {
            map.put(type.getUiId(), type);
        }
    }

    public static boolean isValid(String uiId) {
        return map.get(uiId) != null;
    }

    /**
     * Unlike isValid, an unknown or null id throws IllegalArgumentException naming the value.
     */
    public static ClientPlatformType parse(String uiId) {
        ClientPlatformType preferencesType = map.get(uiId);
        if (preferencesType == null) {
            throw new IllegalArgumentException(
                    "clientPlatformType is null for uiId value: " + uiId);
        }
        return preferencesType;
    }

    private final String _uiId;

    private ClientPlatformType(String uiId) {
        _uiId = uiId;
    }

    public String getUiId() {
        return _uiId;
    }
}
