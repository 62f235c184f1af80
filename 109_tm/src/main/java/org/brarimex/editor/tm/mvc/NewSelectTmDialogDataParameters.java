/*
 * Carries the id of an opened document and the dialog init data for the select TM dialog; the
 * controller rejects a null or empty docId.
 */
package org.brarimex.editor.tm.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class NewSelectTmDialogDataParameters extends
        AbstractWuiControllerParameter {

    /**
     * Id passed to the opened-XLIFF registry to find the document's BlProject.
     */
    private String _docId;

    private InitDialogData _initDialogData;

    public String getDocId() {
        return _docId;
    }

    public InitDialogData getInitDialogData() {
        return _initDialogData;
    }

    public void setDocId(final String docId) {
        _docId = docId;
    }

    public void setInitDialogData(final InitDialogData initDialogData) {
        _initDialogData = initDialogData;
    }
}
