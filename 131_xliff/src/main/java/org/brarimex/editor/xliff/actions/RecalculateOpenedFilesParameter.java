/*
 * Carries the single doc id that RecalculateOpenedFilesAction validates and then uses to find the
 * opened document in the registry.
 */
package org.brarimex.editor.xliff.actions;

import org.brarimex.editor.xliff.commons.actions.AbstractXliffActionParameter;

public class RecalculateOpenedFilesParameter extends AbstractXliffActionParameter {
    private String _docId;

    public String getDocId() {
        return _docId;
    }

    public void setDocId(String docId) {
        _docId = docId;
    }
}
