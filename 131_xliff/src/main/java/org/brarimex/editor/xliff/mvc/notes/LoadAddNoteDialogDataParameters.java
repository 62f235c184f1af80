/*
 * Request parameters for loading the add-note dialog: the inherited segment index plus dialog init
 * data, which the controller's checkParam requires to be non-null.
 */
package org.brarimex.editor.xliff.mvc.notes;

import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.xliff.commons.mvc.AbstactXliffSegmentControllerParameters;

public class LoadAddNoteDialogDataParameters extends AbstactXliffSegmentControllerParameters {

    private InitDialogData _initDialogData;

    public InitDialogData getInitDialogData() {
        return _initDialogData;
    }

    public void setInitDialogData(InitDialogData initDialogData) {
        this._initDialogData = initDialogData;
    }
}
