/*
 * Request parameters for copying into a segment's target: the copy type as a
 * CopySourceUIActionType constant name and a flag that bypasses the replace-content warnings; the
 * segment's index ordinal comes from the base class.
 */
package org.brarimex.editor.xliff.mvc;

import org.brarimex.editor.xliff.commons.mvc.AbstactXliffSegmentControllerParameters;

@SuppressWarnings("serial")
public class CopySourceParameters extends AbstactXliffSegmentControllerParameters {

    /**
     * Set by the request itself, by prepareDoNotWarnMeAgain, or by a Yes answer in the warning
     * dialog.
     */
    private boolean _overwrite;

    private String _typeOfCopying;

    public String getTypeOfCopying() {
        return _typeOfCopying;
    }

    public boolean isOverwrite() {
        return _overwrite;
    }

    public void setOverwrite(boolean overwrite) {
        _overwrite = overwrite;
    }

    public void setTypeOfCopying(String typeOfCopying) {
        _typeOfCopying = typeOfCopying;
    }
}
