/*
 * Parameter base whose ML project id AbstractProjectAction checks against the opened project
 * before any subclass validation runs.
 */
package org.brarimex.editor.project.actions.commons;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public abstract class AbstractProjectActionParameter extends AbstractProgressActionParameter {

    private String _mlProjectId;

    public String getMlProjectId() {
        return _mlProjectId;
    }

    public void setMlProjectId(String mlProjectId) {
        _mlProjectId = mlProjectId;
    }
}
