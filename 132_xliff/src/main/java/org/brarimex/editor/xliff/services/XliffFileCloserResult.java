/*
 * Mutable output of XliffFileCloser.close. It returns the files that were closed apart from the
 * dirty ones; both lists stay null until set.
 */
package org.brarimex.editor.xliff.services;

import java.util.List;

public class XliffFileCloserResult {

    private List<XliffDocumentHolder> _closedFiles;

    private List<XliffDocumentHolder> _dirtyFiles;

    public List<XliffDocumentHolder> getClosedFiles() {
        return _closedFiles;
    }

    public List<XliffDocumentHolder> getDirtyFiles() {
        return _dirtyFiles;
    }

    public void setClosedFiles(List<XliffDocumentHolder> closedFiles) {
        _closedFiles = closedFiles;
    }

    public void setDirtyFiles(List<XliffDocumentHolder> dirtyFiles) {
        _dirtyFiles = dirtyFiles;
    }
}
