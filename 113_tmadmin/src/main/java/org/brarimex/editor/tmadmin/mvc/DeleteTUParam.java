/*
 * Carries the id of the translation unit to delete and a flag that stays false until the
 * confirmation dialog's Yes answer sets it, which makes DeleteTUController perform the deletion.
 */
package org.brarimex.editor.tmadmin.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class DeleteTUParam extends AbstractWuiControllerParameter {
    private boolean _forceDeleteTu;

    private String _tuId;

    public String getTuId() {
        return _tuId;
    }

    public boolean isForceDeleteTu() {
        return _forceDeleteTu;
    }

    public void setForceDeleteTu(boolean forceDeleteTu) {
        _forceDeleteTu = forceDeleteTu;
    }

    public void setTuId(String tuId) {
        _tuId = tuId;
    }
}
