/*
 * Carries the connector id of the TM to close; CloseTmAdminAction rejects an empty value and uses
 * it as the registry key.
 */
package org.brarimex.editor.tmadmin.action;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class CloseTmAdminParameter extends AbstractProgressActionParameter {

    private String _tmId;

    public String getTmId() {
        return _tmId;
    }

    public void setTmId(final String tmId) {
        this._tmId = tmId;
    }
}
