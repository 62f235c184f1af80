/*
 * Base for open-location requests: it carries the project id that AbstractOpenLocationController
 * rejects when empty and then uses to look up the project.
 */
package org.brarimex.editor.project.desktop.openlocation;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public abstract class AbstractOpenLocationParameter extends AbstractWuiControllerParameter {

    private String _mlProjectId;

    public String getMlProjectId() {
        return _mlProjectId;
    }

    public void setMlProjectId(String mlProjectId) {
        _mlProjectId = mlProjectId;
    }

}
