/*
 * Parameter holder adding only a project id to AbstractWuiControllerParameter; the cleanup
 * dialog's parameter class declares its own id field instead of extending this.
 */
package org.brarimex.editor.project.edit;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class ProjEditAbstractControllerParameter extends AbstractWuiControllerParameter {

    private String _mlProjectId;

    /**
     * @return mlProjectId
     */
    public String getMlProjectId() {
        return _mlProjectId;
    }

    /**
     * @param mlProjectId
     *            mlProjectId to set
     */
    public void setMlProjectId(String mlProjectId) {
        _mlProjectId = mlProjectId;
    }

}
