/*
 * Carries the input of the project removal action: the selected ML project ids, the dialog init
 * data whose id is used to close the dialog, the confirmation flag that picks between the dialog
 * pass and the removal pass, and the archive choice.
 */
package org.brarimex.editor.project.actions;

import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;

public class RemoveProjectActionParameter extends AbstractProjectActionParameter {

    /**
     * Read only in the confirmed pass, where true moves project files to the archive folder.
     */
    private boolean _archiveFiles;
    private InitDialogData _initDialogData;
    private String[] _mlProjectIds;
    /**
     * False on the first request, which opens the confirmation dialog; true on the request that
     * performs removal.
     */
    private boolean _removeConfirmed;

    public InitDialogData getInitDialogData() {
        return _initDialogData;
    }

    public String[] getMlProjectIds() {
        return _mlProjectIds;
    }

    public boolean isArchiveFiles() {
        return _archiveFiles;
    }

    public boolean isRemoveConfirmed() {
        return _removeConfirmed;
    }

    public void setArchiveFiles(boolean archiveFiles) {
        this._archiveFiles = archiveFiles;
    }

    public void setInitDialogData(InitDialogData initDialogData) {
        this._initDialogData = initDialogData;
    }

    public void setMlProjectIds(String[] mlProjectIds) {
        this._mlProjectIds = mlProjectIds;
    }

    public void setRemoveConfirmed(boolean removeConfirmed) {
        this._removeConfirmed = removeConfirmed;
    }
}
