package org.brarimex.editor.preview.services;

/**
 * An interface of HTML previewer service to show and manage HTML previews.
 */
public interface HtmlPreviewer {

    /**
     * Shows the HTML preview for the given target document file.
     * 
     * @param targetDocumentFilePath
     *            the target document file path
     * @param config
     *            the HTML previewer configuration
     * 
     * @throws PreviewException
     *             if anything goes wrong
     */
    void previewHtmlFile(String targetDocumentFilePath, Object config)
            throws PreviewException;

    /**
     * Shows and keeps the HTML preview for the given target document file.
     * 
     * @param filePath
     *            the HTML file path
     * @param fileName
     *            the file name the preview is kept under
     * @param config
     *            the HTML previewer configuration
     * 
     * @throws PreviewException
     *             if anything goes wrong
     */
    void persistedHtmlPreview(String filePath,
            String fileName, Object config)
            throws PreviewException;

}
