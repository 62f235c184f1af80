/*
 * Carries the per-slide entries produced by a PowerPoint live preview run, as returned by
 * createPowerPointPreviewHtml.
 */
package org.brarimex.editor.preview.services;

import java.util.List;

public class LiveHtmlPowerPointCreationResult {

    private final List<SlideInfo> _createdHtmls;

    public LiveHtmlPowerPointCreationResult(List<SlideInfo> createdHtmls) {
        _createdHtmls = createdHtmls;
    }

    public List<SlideInfo> getCreatedHtmls() {
        return _createdHtmls;
    }
}
