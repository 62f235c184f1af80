/*
 * Carries the id of the editor document whose XLIFF source files the action opens.
 */
package org.brarimex.editor.xliff.desktop.actions;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class OpenSourceFilesFromEditorParameter extends AbstractProgressActionParameter {

    private String _docId;

    public String getDocId() {
        return _docId;
    }

    public void setDocId(String docId) {
        _docId = docId;
    }

}
