/*
 * Holds the docId that AbstractXliffController uses to find the registered document; a null or
 * empty id makes that lookup fail.
 */
package org.brarimex.editor.xliff.commons.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class AbstractXliffControllerParameters extends AbstractWuiControllerParameter {
    private String _docId;

    public String getDocId() {
        return _docId;
    }

    public void setDocId(String docId) {
        this._docId = docId;
    }

}
