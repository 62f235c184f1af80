/*
 * Mutable holder passed to an update action, carrying the initial dialog data and the ids of the
 * update packages to apply, besides the inherited parameter state.
 */
package org.brarimex.editor.update.actions.parameters;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class ConfirmUpdateApplicationActionParameter extends AbstractProgressActionParameter {

    private InitDialogData _initDialogData;
    /**
     * The setter keeps the caller's array reference and the getter returns it as is, so changes
     * made by either side are seen by both; null until set.
     */
    private String[] _updatePackageIds;

    public ConfirmUpdateApplicationActionParameter() {

    }

    public InitDialogData getInitDialogData() {
        return _initDialogData;
    }

    public String[] getUpdatePackageIds() {
        return _updatePackageIds;
    }

    public void setInitDialogData(InitDialogData initDialogData) {
        _initDialogData = initDialogData;
    }

    public void setUpdatePackageIds(String[] updatePackageIds) {
        _updatePackageIds = updatePackageIds;
    }
}
