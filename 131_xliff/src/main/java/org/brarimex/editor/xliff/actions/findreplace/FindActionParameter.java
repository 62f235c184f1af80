/*
 * Parameter for a find request, adding the client's active document ordinal, which may be null, to
 * the shared find/replace fields.
 */
package org.brarimex.editor.xliff.actions.findreplace;

public class FindActionParameter extends AbstractPartialFRActionParameter {

    private Integer _activeDocumentOrdinal;

    public Integer getActiveDocumentOrdinal() {
        return _activeDocumentOrdinal;
    }

    public void setActiveDocumentOrdinal(Integer activeDocumentOrdinal) {
        _activeDocumentOrdinal = activeDocumentOrdinal;
    }

}
