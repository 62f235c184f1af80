/*
 * Carries the document id that AnalyzeDocumentAction uses to fetch the document and its project
 * from the XLIFF registry.
 */
package org.brarimex.editor.xliff.actions;

import org.brarimex.editor.xliff.commons.actions.AbstractXliffActionParameter;

public class AnalyzeDocumentActionParameter extends AbstractXliffActionParameter {

    private String _docId;

    public String getDocId() {
        return _docId;
    }

    public void setDocId(String docId) {
        _docId = docId;
    }

}
