/*
 * Maps each role name string to its enum constant, using a lookup table built once from all
 * constants, so a stored name can be turned back into a role.
 */
package org.brarimex.editor.context.authorisation;

import java.util.HashMap;
import java.util.Map;

public enum UserRole {

    ACCESS_SENSITIVE_CONTENT("access-sensitive-content");

    /**
     * Declared after the constants, so values() is ready when the static block fills the table.
     */
    private final static Map<String, UserRole> map = new HashMap<String, UserRole>();
    static {
        for (UserRole val : values()) {
            map.put(val.getRoleName(), val);
        }
    }

    /**
     * Returns null for any name not in the table: "access-sensitive-content" gives
     * ACCESS_SENSITIVE_CONTENT, while "admin" or null gives null.
     */
    public static UserRole parse(String val) {
        return map.get(val);
    }

    private final String _roleName;

    private UserRole(String roleName) {
        _roleName = roleName;
    }

    public String getRoleName() {
        return _roleName;
    }
}
