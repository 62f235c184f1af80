/*
 * Base parameter for blacklist actions. It carries the ML project id, which
 * AbstractBlacklistAction.checkMlProject can fill from the opened project when it is empty, along
 * with the inherited progress-action data.
 */
package org.brarimex.editor.blacklist.action;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class AbstractBlacklistActionParameter extends
        AbstractProgressActionParameter {

    private String _mlProjectId;

    public String getMlProjectId() {
        return _mlProjectId;
    }

    public void setMlProjectId(String mlProjectId) {
        _mlProjectId = mlProjectId;
    }

}
