package org.brarimex.editor.preview.services;

import java.io.File;

/**
 * Entry point for static HTML previews; the live, per-format previews are produced by
 * LiveHtmlPreviewService instead.
 */
public interface HtmlPreviewService {

    /**
     * Generates HTML file to show document content.
     * 
     * @return File with generated HTML
     */
    File createHtmlDocument(String reportLocationFolder,
            String reportName);

    /**
     * Provides HTML previewer service to provide direct access to HTML previews.
     * 
     * @return HTML previewer
     */
    HtmlPreviewer provideHtmlPreviewer();

}
