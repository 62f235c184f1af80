/*
 * Three blacklist scopes whose display order comes from an explicit ordinal, not declaration
 * order; sortedValues yields INDEX, FORBIDDEN, SUGGESTED.
 */
package org.brarimex.editor.wui.elements;

import java.util.Arrays;

public enum BlacklistAdminScope {

    FORBIDDEN(1), INDEX(0), SUGGESTED(2);

    private static final BlacklistAdminScope[] sortedValues;

    /**
     * Only INDEX is read-only; null and the other scopes give false.
     */
    public static boolean isReadOnlyField(BlacklistAdminScope scope) {
        boolean readOnly = false;

        if ((scope != null) && (scope == BlacklistAdminScope.INDEX)) {
            readOnly = true;
        }

        return readOnly;
    }

    public static BlacklistAdminScope[] sortedValues() {
        return sortedValues;
    }

    static {
        // Runs after the constants are built, so their ordinals are already set; subtracting
        // ordinals 0 to 2 cannot overflow.
        BlacklistAdminScope[] allScopes = values();
        sortedValues = Arrays.copyOf(allScopes, allScopes.length);

        Arrays.sort(sortedValues, (scope1, scope2) -> {
            return scope1.getOrderOrdinal() - scope2.getOrderOrdinal();
        });
    }

    private final int _orderOrdinal;

    BlacklistAdminScope(int orderOrdinal) {
        this._orderOrdinal = orderOrdinal;
    }

    public int getOrderOrdinal() {
        return _orderOrdinal;
    }

    @Override
    public String toString() {
        return name();
    }
}
