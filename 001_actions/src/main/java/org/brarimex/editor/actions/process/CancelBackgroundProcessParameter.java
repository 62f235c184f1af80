/*
 * Request parameter holding the id of the process to cancel; the controller, not this class,
 * rejects an empty id.
 */
package org.brarimex.editor.actions.process;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class CancelBackgroundProcessParameter extends AbstractWuiControllerParameter {

    private String _processId;

    public String getProcessId() {
        return _processId;
    }

    public void setProcessId(String processId) {
        _processId = processId;
    }
}
