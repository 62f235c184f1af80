/*
 * Plain mutable bean holding a segment's edit status and its locked and unconfirmed flags; until
 * set, the status is null and both flags are false.
 */
package org.brarimex.editor.xliff.segment;

import org.brarimex.foundation3.xliff.model.XliffSegmentEditStatus;

public class SegmentAttributes{
    
    private XliffSegmentEditStatus _editStatus;

    private boolean _locked;

    private boolean _unconfirmed;
    
    public SegmentAttributes() {
    }
    
    public XliffSegmentEditStatus getEditStatus() {
        return _editStatus;
    }

    public boolean isLocked() {
        return _locked;
    }

    public boolean isUnconfirmed() {
        return _unconfirmed;
    }

    public void setEditStatus(XliffSegmentEditStatus editStatus) {
        this._editStatus = editStatus;
    }

    public void setLocked(boolean locked) {
        this._locked = locked;
    }

    public void setUnconfirmed(boolean unconfirmed) {
        this._unconfirmed = unconfirmed;
    }
}
