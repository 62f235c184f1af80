/*
 * Cleanup-card remote-TM connect parameter; declares nothing beyond its base except a work group
 * id, held as a plain string with no checks in its getter or setter.
 */
package org.brarimex.editor.quicktools.tm.cleanup;

import org.brarimex.editor.quicktools.tm.AbstractConnectToRemoteTmParameter;

public class QtCleanupConnectToRemoteTmParameter extends AbstractConnectToRemoteTmParameter {

    private String _workGroupId;

    public String getWorkGroupId() {
        return _workGroupId;
    }

    public void setWorkGroupId(String workGroupId) {
        _workGroupId = workGroupId;
    }

}
