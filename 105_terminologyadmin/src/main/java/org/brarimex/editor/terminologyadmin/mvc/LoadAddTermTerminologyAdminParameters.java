/*
 * Request parameters for the add-term dialog: the glossary whose terminology is shown and the data
 * used to open the dialog. The controller rejects a request when the dialog data is null or the id
 * is empty.
 */
package org.brarimex.editor.terminologyadmin.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class LoadAddTermTerminologyAdminParameters
                extends AbstractWuiControllerParameter {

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
