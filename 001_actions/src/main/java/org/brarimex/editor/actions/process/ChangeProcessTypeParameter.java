/*
 * Request parameter carrying the id of the process to change and the AllwaysRunInBackground flag,
 * which the controller saves as the preference for starting actions in background; the flag
 * defaults to false.
 */
package org.brarimex.editor.actions.process;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class ChangeProcessTypeParameter extends AbstractWuiControllerParameter {

    private String _processId;
    private boolean _allwaysRunInBackground;

    public String getProcessId() {
        return _processId;
    }

    public boolean isAllwaysRunInBackground() {
        return _allwaysRunInBackground;
    }

    public void setAllwaysRunInBackground(boolean allwaysRunInBackground) {
        _allwaysRunInBackground = allwaysRunInBackground;
    }

    public void setProcessId(String processId) {
        _processId = processId;
    }

}
