/*
 * Request data for loading the local glossary dialog: the id of the glossary to look up and the
 * dialog's InitDialogData. QtLoadModifyLocalGlossaryController requires both to be non-null.
 */
package org.brarimex.editor.quicktools.glossary.modify;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class QtLoadModifyLocalGlossaryParameter extends AbstractWuiControllerParameter {

    /**
     * May be empty, because the controller rejects only null.
     */
    private String _glossaryId;

    private InitDialogData _initDialogData;

    public String getGlossaryId() {
        return _glossaryId;
    }

    public InitDialogData getInitDialogData() {
        return _initDialogData;
    }

    public void setGlossaryId(String glossaryId) {
        _glossaryId = glossaryId;
    }

    public void setInitDialogData(InitDialogData initDialogData) {
        _initDialogData = initDialogData;
    }
}
