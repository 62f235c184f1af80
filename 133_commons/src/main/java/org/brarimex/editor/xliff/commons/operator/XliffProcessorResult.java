/*
 * Immutable outcome of a processor's paragraphFinished: whether the paragraph needs update() and
 * whether the document changed. The constructor takes the update flag first, the reverse of the
 * field order.
 */
package org.brarimex.editor.xliff.commons.operator;

public class XliffProcessorResult {
    private boolean _documentChanged;
    private boolean _neededParagraphUpdate;

    public XliffProcessorResult(boolean neededParagraphUpdate, boolean documentChanged) {
        setNeededParagraphUpdate(neededParagraphUpdate);
        setDocumentChanged(documentChanged);
    }

    public boolean isDocumentChanged() {
        return _documentChanged;
    }

    public boolean isNeededParagraphUpdate() {
        return _neededParagraphUpdate;
    }

    private void setDocumentChanged(boolean documentChanged) {
        this._documentChanged = documentChanged;
    }

    private void setNeededParagraphUpdate(boolean neededParagraphUpdate) {
        this._neededParagraphUpdate = neededParagraphUpdate;
    }

}
