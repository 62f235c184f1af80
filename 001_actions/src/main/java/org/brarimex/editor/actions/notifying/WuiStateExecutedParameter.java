/*
 * Carries the single id that WuiStateExecutedController forwards to the nonlinear queue as the
 * executed state; it is 0 when never set.
 */
package org.brarimex.editor.actions.notifying;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class WuiStateExecutedParameter extends AbstractWuiControllerParameter {

    private long _executedStateId;

    public long getExecutedStateId() {
        return _executedStateId;
    }

    public void setExecutedStateId(long executedStateId) {
        _executedStateId = executedStateId;
    }
}
