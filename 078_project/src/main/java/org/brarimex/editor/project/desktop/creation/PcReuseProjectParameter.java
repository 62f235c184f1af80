/*
 * Request object for PcReuseProjectController. It carries the id of the project to reuse and two
 * flags that ClearPcRegistryPreprocessor sets from the warning dialog's answer.
 */
package org.brarimex.editor.project.desktop.creation;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class PcReuseProjectParameter extends AbstractWuiControllerParameter { //NOSONAR

    /**
     * When true, internalHandle resets the dialog instead of reusing; checked before the force
     * flag.
     */
    private boolean _cancelReuseProject;

    /**
     * When true, reuse proceeds without showing the warning.
     */
    private boolean _forceReuseProject;

    private String _mlProjectId;

    public String getMlProjectId() {
        return _mlProjectId;
    }

    public boolean isCancelReuseProject() {
        return _cancelReuseProject;
    }

    public boolean isForceReuseProject() {
        return _forceReuseProject;
    }

    public void setCancelReuseProject(boolean cancelReuseProject) {
        this._cancelReuseProject = cancelReuseProject;
    }

    public void setForceReuseProject(boolean forceReuseProject) {
        this._forceReuseProject = forceReuseProject;
    }

    public void setMlProjectId(String mlProjectId) {
        this._mlProjectId = mlProjectId;
    }

}
