/*
 * Carries the per-sheet entries produced by an Excel live preview run, as returned by
 * createExcelPreviewHtml.
 */
package org.brarimex.editor.preview.services;

import java.util.List;

public class LiveHtmlExcelCreationResult {

    private final List<SheetInfo> _createdHtmls;

    public LiveHtmlExcelCreationResult(List<SheetInfo> createdHtmls) {
        _createdHtmls = createdHtmls;
    }

    public List<SheetInfo> getCreatedHtmls() {
        return _createdHtmls;
    }
}
