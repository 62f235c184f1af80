package org.brarimex.editor.tm.services;

/**
 * Converts between the priority text the dialogs send ("primary" or "secondary") and the primary
 * flag of a TM descriptor.
 */
public final class TmPriorityProvider {

    public static final String PRIMARY = "primary"; //$NON-NLS-1$

    public static final String SECONDARY = "secondary"; //$NON-NLS-1$

    private TmPriorityProvider() {
    }

    /**
     * Only "primary", in any case, gives true; any other text, null included, gives false.
     */
    public static boolean convertToBooleanValue(String priority) {
        return PRIMARY.equalsIgnoreCase(priority);
    }

    public static String convertToStringValue(boolean primary) {
        return primary ? PRIMARY : SECONDARY;
    }
}
