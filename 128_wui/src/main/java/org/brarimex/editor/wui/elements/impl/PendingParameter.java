/*
 * Holds shared state-map key strings as constants. The class cannot be instantiated.
 */
package org.brarimex.editor.wui.elements.impl;

public class PendingParameter {

    public static final String STATE_CALL_TYPE = "requestType";

    public static final String STATE_PENDING_ID = "pendingId";

    private PendingParameter() {

        throw new IllegalStateException("Utility class");
    }
}
