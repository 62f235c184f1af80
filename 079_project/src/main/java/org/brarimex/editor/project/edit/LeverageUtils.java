/*
 * Holds only the localized leverage report name as a constant, and its private constructor throws
 * so no instance is made.
 */
package org.brarimex.editor.project.edit;

public class LeverageUtils {

    public static final String LEVERAGE_RPT_NAME = Messages.getString("LeverageUtils.0"); //$NON-NLS-1$

    private LeverageUtils() {
        throw new IllegalStateException("Utility class"); //$NON-NLS-1$
    }

}
