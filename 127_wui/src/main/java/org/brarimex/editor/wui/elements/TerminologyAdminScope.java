/*
 * Names term fields, each with an order ordinal; sortedValues lists them by that ordinal, and only
 * SOURCE, TARGET and DESCRIPTION are not read-only.
 */
package org.brarimex.editor.wui.elements;

import java.util.Arrays;

public enum TerminologyAdminScope {
    CREATIONDATE(5), CREATIONUSER(4), DESCRIPTION(3), INDEX(0), MODIFICATIONDATE(7), MODIFICATIONUSER(6), SOURCE(1), TARGET(2);

    private static final TerminologyAdminScope[] sortedValues = Arrays.copyOf(values(), values().length);

    static {
        // Runs after the field initializer above, so the copy exists; sorting gives INDEX, SOURCE,
        // TARGET, DESCRIPTION, CREATIONUSER, CREATIONDATE, MODIFICATIONUSER, MODIFICATIONDATE.
        Arrays.sort(sortedValues, (o1, o2) -> o1.getOrderOrdinal() - o2.getOrderOrdinal());
    }

    public static boolean isReadOnlyField(TerminologyAdminScope scope) {
        // A null scope skips the switch and stays read-only.
        boolean result = true;

        if (scope != null) {
            switch (scope) {
            case SOURCE:
            case TARGET:
            case DESCRIPTION:
                result = false;
                break;
            default:
                break;
            }
        }
        return result;
    }

    public static TerminologyAdminScope[] sortedValues() {
        return sortedValues;
    }

    private final int _orderOrdinal;

    private TerminologyAdminScope(int orderOrdinal) {
        _orderOrdinal = orderOrdinal;
    }

    public int getOrderOrdinal() {
        return _orderOrdinal;
    }

    @Override
    public String toString() {
        return name();
    }
}
